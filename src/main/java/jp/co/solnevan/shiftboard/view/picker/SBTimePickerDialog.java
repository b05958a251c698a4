/*
 * Shows a modal dialog with an hour wheel and a half-hour minute wheel and reports the chosen time
 * to a listener. newInstance stores the id, hour and minute. onCreateView copies them into fields,
 * and applyTimeToPickers loads them into the wheels once both are found. On Set,
 * saveTimeFromPickers reads the wheels back into the fields, turning minute wheel value 1 into 30
 * and any other value into 0, before the listener receives hour, minute and id.
 */
package jp.co.solnevan.shiftboard.view.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.view.AutoBackgroundButton;
import jp.co.solnevan.shiftboard.view.TimeHourPicker;
import jp.co.solnevan.shiftboard.view.TimeMinutePicker;

public class SBTimePickerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Parent fragment or activity resolved in onAttach; it stays null when neither implements the
     * interface, and Set then only closes the dialog.
     */
    private SBTimePickerListener listener = null;

    private int id;
    private TimeHourPicker hourPicker;
    private TimeMinutePicker minutePicker;
    private int hour = 0;
    private int minute = 0;  // 0 or 30

    public interface SBTimePickerListener{
        void onTimeSet(int hour, int minute, int id);
    }

    public static SBTimePickerDialog newInstance(int id, int hour, int minute)
    {
        SBTimePickerDialog timePicker = new SBTimePickerDialog();
        final Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        timePicker.setArguments(args);
        return timePicker;
    }

    private void saveTimeFromPickers() {
        // minute can be only 0 or 30.
        hour = hourPicker.getValue();
        // The minute wheel value acts as a choice between two slots: 1 gives 30, and every other
        // value gives 0.
        minute = minutePicker.getValue() == 1 ? 30 : 0;
    }

    private void applyTimeToPickers() {
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A parent fragment wins over the activity when both implement the listener.
        if (getParentFragment() instanceof SBTimePickerListener) {
            listener = (SBTimePickerListener) getParentFragment();
        } else if (activity instanceof SBTimePickerListener) {
            listener = (SBTimePickerListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Taps outside the dialog do not close it; only the two buttons do.
        getDialog().setCanceledOnTouchOutside(false);

        View root = inflater.inflate(R.layout.time_custom_picker_dialog, container, false);

        final Bundle args = getArguments();
        id = args.getInt("id");
        hour = args.getInt("hour");
        // Copied from the arguments each time the view is built, so values left by an earlier Set
        // are replaced.
        minute = args.getInt("minute");

        hourPicker = (TimeHourPicker) root.findViewById(R.id.time_hour);
        minutePicker = (TimeMinutePicker) root.findViewById(R.id.time_minute);
        AutoBackgroundButton btnCancel = (AutoBackgroundButton) root.findViewById(R.id.bt_cancel);
        AutoBackgroundButton btnSet = (AutoBackgroundButton) root.findViewById(R.id.bt_set);

        btnCancel.setOnClickListener(this);
        btnSet.setOnClickListener(this);

        // Runs after both wheels are found, since it writes into them.
        applyTimeToPickers();
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel closes without reading the wheels or calling the listener.
            case R.id.bt_cancel:
                dismiss();
                break;

            case R.id.bt_set:
                // The fields are refreshed from the wheels before being passed on.
                saveTimeFromPickers();
                if(listener != null) {
                    listener.onTimeSet(hour, minute, id);
                }
                dismiss();
                break;

        }
    }
}
