/*
 * Shows a fixed list of eight group colors, marks the color passed in through the intent parameter
 * as selected, and returns the tapped color's code to the caller. onCreate must read the parameter
 * before building the items, because each item's selected flag compares its code against
 * param.groupColor. A tap puts a Result parcel under Result's canonical class name, sets RESULT_OK
 * and finishes at once. onResume sends a screen event that depends on where the parameter says the
 * request came from.
 */
package jp.co.solnevan.shiftboard.activity.grouplist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.grouplist.adapter.GroupColorAdapter;
import jp.co.solnevan.shiftboard.activity.grouplist.adapter.GroupColorAdapter.GroupColorItem;
import jp.co.solnevan.shiftboard.dto.param.grouplist.GroupColorSelectionParamDto;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.ShiftColor;

public class GroupColorSelectionActivity extends BaseTabFragmentActivity
        implements AdapterView.OnItemClickListener {

    private GroupColorSelectionParamDto param;

    private GroupColorAdapter colorAdapter;

    /**
     * Builds the rows in a fixed order: green, light green, orange, brown, pink, blue, violet,
     * black. Each row is selected only when its code equals param.groupColor, except green, which
     * also covers the unset cases.
     */
    private List<GroupColorItem> buildColorItems() {
        List<GroupColorItem> colorItems = new ArrayList<>();
        GroupColorItem green = new GroupColorItem();
        green.code = ShiftColor.SHIFT_COLOR_GREEN.getCode();
        green.label = getString(R.string.group_color_green);
        // Green is the default. It is also selected when the group color is null or the not-set
        // code, so a group with no color opens with green checked and every other row unchecked.
        green.selected = (
                green.code.equals(param.groupColor)
                        || ShiftColor.SHIFT_COLOR_NOT_SET.getCode().equals(param.groupColor)
                        || null == param.groupColor
        );
        colorItems.add(green);
        GroupColorItem lightGreen = new GroupColorItem();
        lightGreen.code = ShiftColor.SHIFT_COLOR_LIGHT_GREEN.getCode();
        lightGreen.label = getString(R.string.group_color_light_green);
        lightGreen.selected = (
                lightGreen.code.equals(param.groupColor)
        );
        colorItems.add(lightGreen);
        GroupColorItem orange = new GroupColorItem();
        orange.code = ShiftColor.SHIFT_COLOR_ORANGE.getCode();
        orange.label = getString(R.string.group_color_orange);
        orange.selected = (
                orange.code.equals(param.groupColor)
        );
        colorItems.add(orange);
        GroupColorItem brown = new GroupColorItem();
        brown.code = ShiftColor.SHIFT_COLOR_BROWN.getCode();
        brown.label = getString(R.string.group_color_brown);
        brown.selected = (
                brown.code.equals(param.groupColor)
        );
        colorItems.add(brown);
        GroupColorItem pink = new GroupColorItem();
        pink.code = ShiftColor.SHIFT_COLOR_PINK.getCode();
        pink.label = getString(R.string.group_color_pink);
        pink.selected = (
                pink.code.equals(param.groupColor)
        );
        colorItems.add(pink);
        GroupColorItem blue = new GroupColorItem();
        blue.code = ShiftColor.SHIFT_COLOR_BLUE.getCode();
        blue.label = getString(R.string.group_color_blue);
        blue.selected = (
                blue.code.equals(param.groupColor)
        );
        colorItems.add(blue);
        GroupColorItem violet = new GroupColorItem();
        violet.code = ShiftColor.SHIFT_COLOR_VIOLET.getCode();
        violet.label = getString(R.string.group_color_violet);
        violet.selected = (
                violet.code.equals(param.groupColor)
        );
        colorItems.add(violet);
        GroupColorItem black = new GroupColorItem();
        black.code = ShiftColor.SHIFT_COLOR_BLACK.getCode();
        black.label = getString(R.string.group_color_black);
        black.selected = (
                black.code.equals(param.groupColor)
        );
        colorItems.add(black);
        return colorItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_color_selection);
        refreshOnResume = true;
        ListView activityGroupColorSelection = (ListView) findViewById(R.id.activity_group_color_selection);
        activityGroupColorSelection.setOnItemClickListener(this);
        // The parameter is stored under its own canonical class name. It must be read before
        // buildColorItems and before onResume, since both read its fields.
        param = (GroupColorSelectionParamDto) getIntent()
                .getParcelableExtra(GroupColorSelectionParamDto.class.getCanonicalName());
        colorAdapter = new GroupColorAdapter(this, R.layout.adapter_group_color_selection_item);
        colorAdapter.addAll(buildColorItems());
        activityGroupColorSelection.setAdapter(colorAdapter);
    }

    /**
     * Carries the chosen color code back to the caller in the result intent. The parcel holds just
     * this one string, so the Parcel constructor reads exactly what writeToParcel writes.
     */
    public static class Result implements Parcelable {
        public String color;

        public Result(Parcel from) {
            color = from.readString();
        }

        public Result(String code) {
            color = code;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(color);
        }

        /**
         * The Parcelable creator lets the receiving activity rebuild Result from the intent extra.
         */
        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = new Intent();
        GroupColorItem item = colorAdapter.getItem(position);
        // A null item falls back to the green code, which matches green's role as the default
        // selection.
        if (null == item) {
            intent.putExtra(Result.class.getCanonicalName(), new Result(ShiftColor.SHIFT_COLOR_GREEN.getCode()));
        } else {
            // The caller reads the result with Result.class.getCanonicalName() as the key.
            intent.putExtra(Result.class.getCanonicalName(), new Result(item.code));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the SHOP and ONE_SHOT sources send a screen event; any other source sends none.
        GroupColorSelectionParamDto.ColorSource source = param.from;
        if (source == GroupColorSelectionParamDto.ColorSource.SHOP) {
            AnalyticsTracker2.sendScreenWithMap(ScreenCode.SB_SET_053.getLabel(), null);
        } else if (source == GroupColorSelectionParamDto.ColorSource.ONE_SHOT) {
            AnalyticsTracker2.sendScreenWithMap(ScreenCode.SB_SFT_060.getLabel(), null);
        }
    }
}
