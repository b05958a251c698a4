/*
 * Shows a shift's store name, an editable title and a color row, and passes taps on the color row
 * to a listener the host registers. The host fills the view through one of the two bind methods
 * and setColorValue. It then reads the edited title and the shown store name back through the
 * getters. The store row, the title field and the color row's visibility are exposed so the host
 * can attach handlers or hide parts.
 */
package jp.co.solnevan.shiftboard.activity.shift.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.ShiftColor;
import jp.co.solnevan.shiftboard.view.SBShiftIconView;

/**
 * Shop name and Title with color show/edit view.
 */
public final class ShiftShopAndTitleAndColorView extends LinearLayout {
    private final LinearLayout storeNameLayout;
    private final TextView shopNameView;
    private final View storeNameLine;
    private final LinearLayout titleLayout;
    private final EditText titleEditText;
    private final LinearLayout colorLayout;
    private final SBShiftIconView colorIconView;
    private final TextView colorTextView;
    /**
     * Kept from the constructor because bindStoreName resolves its strings, hint and hint color
     * from it.
     */
    private Context context;
    /**
     * Null until setEventListener is called; taps on the color row before then do nothing.
     */
    private OnColorClickListener eventListener;

    public ShiftShopAndTitleAndColorView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShiftShopAndTitleAndColorView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_shift_shop_and_title_and_color, this);
        this.context = context;

        storeNameLayout = (LinearLayout) findViewById(R.id.shift_store_name_layout);
        shopNameView = (TextView) findViewById(R.id.shift_store_name);
        storeNameLine = findViewById(R.id.shift_store_name_line);
        titleLayout = (LinearLayout) findViewById(R.id.shift_title_layout);
        titleEditText = (EditText) findViewById(R.id.shift_title);
        colorLayout = (LinearLayout) findViewById(R.id.shift_color_layout);
        // The row forwards through onColorClicked instead of straight to a listener, so a listener
        // set or replaced after construction still receives later taps.
        colorLayout.setOnClickListener(this::onColorClicked);
        colorIconView = (SBShiftIconView) findViewById(R.id.shift_color_icon_view);
        colorTextView = (TextView) findViewById(R.id.shift_color_text_view);
    }

    private void onColorClicked(final View v) {
        if (eventListener != null) {
            eventListener.onClick();
        }
    }

    public interface OnColorClickListener {
        void onClick();
    }

    /**
     * Bind store and title values.
     */
    public void bindStoreName(final String storeName, final String title) {
        if (!TextUtils.isEmpty(storeName)) {
            // A store name equal to the placeholder string counts as no value: the text is cleared
            // and the hint is shown at 14sp instead.
            if (context.getString(R.string.shift_detail_title_nothing).equals(storeName)) {
                shopNameView.setText(null);
                shopNameView.setHint(context.getString(R.string.label_title_group_setting_hint));
                shopNameView.setHintTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.manatee));
                shopNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
            } else {
                shopNameView.setText(storeName);
                // getDimension already returns pixels, so the size is applied in PX units to avoid
                // scaling it a second time.
                float px = getResources().getDimension(R.dimen.medium);
                shopNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            }
        } else {
            // A null or empty name hides the whole store row, yet the separator line below is
            // still made visible.
            storeNameLayout.setVisibility(GONE);
        }
        storeNameLine.setVisibility(VISIBLE);
        titleEditText.setText(title);
    }

    public void bindStoreNameAndTitle(final String storeName, final String title, boolean spia) {
        shopNameView.setText(storeName);
        // With spia true the row keeps its current background; with false it gets the bordered
        // white-smoke background.
        if (!spia) {
            storeNameLayout.setBackgroundResource(R.drawable.shape_rectangle_white_smoke_stroke_bottom_nothing_platinum);
        }
        storeNameLine.setVisibility(VISIBLE);
        titleEditText.setText(title);
    }

    /** Set color value display. */
    public void setColorValue(final String colorCode) {
        colorIconView.setColor(colorCode);
        colorTextView.setText(ShiftColor.getColorName(getContext(), colorCode));
    }

    public String getShopName() {
        // After the placeholder case this returns an empty string, since the text was cleared and
        // only the hint is shown.
        return shopNameView.getText().toString();
    }

    public LinearLayout getStoreNameLayout() {
        return storeNameLayout;
    }

    public String getTitle() {
        return titleEditText.getText().toString();
    }

    public EditText getTitleEditText() {
        return titleEditText;
    }

    public void setEventListener(final OnColorClickListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden color row takes no space in the layout.
     */
    public void setupColor(final boolean visible) {
        colorLayout.setVisibility(visible ? VISIBLE : GONE);
    }
}
