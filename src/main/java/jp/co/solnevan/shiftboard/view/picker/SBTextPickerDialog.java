/*
 * Shows a modal dialog with a single text wheel over a list of strings and reports the chosen
 * index to a listener. Both factories pack the strings, the id and optional settings into the
 * arguments, and the second also stores a screen name. onCreateView reads them back, using -1 for
 * a missing button label or width, 0 for a missing start index and false for a missing cancelable
 * flag. On Set, the wheel index and the id go to the listener, and when a screen name is present
 * an analytics event is sent as well.
 */
package jp.co.solnevan.shiftboard.view.picker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.view.AutoBackgroundButton;

public class SBTextPickerDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Found in onCreateView; onClick reads its value when Set is pressed.
     */
    private SBTextPicker picker;
    private int id;
    private SBTextPickerListener listener = null;
    /**
     * Null unless newInstanceWithScreenName was used; only a non-empty value makes Set send an
     * analytics event.
     */
    private String screenName;

    public interface SBTextPickerListener {
        /**
         * position is the index into the titles array; parentId is the id passed to the factory.
         */
        void onTextPicked(int position, int parentId);
    }

    /**
     * titles and id are always stored. Every other nullable setting is stored only when non-null,
     * so onCreateView falls back to its defaults for the rest.
     */
    public static SBTextPickerDialog newInstance(int id, String titles[], Integer buttonLabel, Integer width, Integer position, Boolean cancelable) {
        SBTextPickerDialog textPicker = new SBTextPickerDialog();

        final Bundle args = new Bundle();
        //pickerに表示する文字群
        args.putStringArray("titles", titles);
        args.putInt("id", id);
        if (buttonLabel != null) {
            args.putInt("buttonLabelId", buttonLabel);
        }
        if (width != null) {
            args.putInt("drumWidth", width);
        }
        if (position != null) {
            args.putInt("selectedIndex", position);
        }

        if (cancelable != null) {
            args.putBoolean("cancelable", cancelable);
        }

        textPicker.setArguments(args);

        return textPicker;
    }

    /** 画面名を設定 */
    public static SBTextPickerDialog newInstanceWithScreenName(int id, String titles[], Integer buttonLabel, Integer width, Integer position, Boolean cancelable, String screenName) {
        // Takes the same arguments as newInstance plus screenName, which is stored even when null.
        SBTextPickerDialog textPicker = new SBTextPickerDialog();

        final Bundle args = new Bundle();
        //pickerに表示する文字群
        args.putStringArray("titles", titles);
        args.putInt("id", id);
        if (buttonLabel != null) {
            args.putInt("buttonLabelId", buttonLabel);
        }
        if (width != null) {
            args.putInt("drumWidth", width);
        }
        if (position != null) {
            args.putInt("selectedIndex", position);
        }

        if (cancelable != null) {
            args.putBoolean("cancelable", cancelable);
        }

        args.putString("screenName", screenName);

        textPicker.setArguments(args);
        return textPicker;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A parent fragment wins over the activity when both implement the listener.
        if (getParentFragment() instanceof SBTextPickerListener) {
            listener = (SBTextPickerListener) getParentFragment();
        } else if (activity instanceof SBTextPickerListener) {
            listener = (SBTextPickerListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.dialog_text_picker, container, false);
        picker = (SBTextPicker) root.findViewById(R.id.dialog_text_picker_picker);
        AutoBackgroundButton cancelButton = (AutoBackgroundButton) root.findViewById(R.id.bt_cancel);
        AutoBackgroundButton setButton = (AutoBackgroundButton) root.findViewById(R.id.bt_set);

        final Bundle args = getArguments();
        id = args.getInt("id");

        // -1 marks a missing label resource and leaves the Set button's layout text in place.
        final int buttonLabelId = args.getInt("buttonLabelId", -1);
        final String[] titles = args.getStringArray("titles");
        final int width = args.getInt("drumWidth", -1);
        // No default is given, so a missing index reads as 0, the first title.
        final int position = args.getInt("selectedIndex");

        // Outside taps close the dialog only when cancelable was passed as true.
        getDialog().setCanceledOnTouchOutside(args.getBoolean("cancelable", false));

        screenName = args.getString("screenName");

        if(buttonLabelId != -1) {
            setButton.setText(buttonLabelId);
        }

        cancelButton.setOnClickListener(this);
        setButton.setOnClickListener(this);

        picker.setTitles(titles);
        picker.setValue(position);
        picker.setWrapSelectorWheel(false);


        // 幅の指定
        if (-1 < width) {
            // Any width of 0 or more gives a fixed width with wrap-content height; the default -1
            // keeps the layout's own size.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            picker.setLayoutParams(layoutParams);
        }

        return root;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons fall through with no action.
        switch (v.getId()) {
            case R.id.bt_cancel:
                dismiss();
                break;

            case R.id.bt_set:
                //コード側に値を返す
                if (listener != null) {
                    listener.onTextPicked(picker.getValue(), id);
                }
                dismiss();
                // The event is sent after dismiss, and only when a non-empty screen name was
                // stored.
                if (!TextUtils.isEmpty(screenName)) {
                    AnalyticsTracker2.sendEventWithMap(
                            screenName,
                            TrackingEvent.CONFIRM_INPUT_CUT_OFF_DAY.getValue(),
                            NotificationEvent.TOUCH.getValue(), null, null);
                }
                break;
        }
    }
}
