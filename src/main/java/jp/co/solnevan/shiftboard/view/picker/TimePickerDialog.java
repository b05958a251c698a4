/*
 * Shows a 24-hour hour-and-minute picker in a dialog, preset from the newInstance arguments. On
 * Set it passes the chosen hour, minute and dialog id to the listener found in onAttach, then
 * dismisses.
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
import jp.co.solnevan.shiftboard.view.TimePicker;

public class TimePickerDialog extends DialogFragment implements
        View.OnClickListener {

    private TimePicker timePicker;
    private int dialogId;

    public TimePickerDialog() {

    }

    public interface TimePickerListener {
        public void onTimeSet(int hour, int minute, int dialogId);
    }

    private TimePickerListener listener = null;

    /**
     * Hour and minute are stored as given. dialogId comes back unchanged in onTimeSet, so one host
     * can tell several of these dialogs apart.
     */
    public static TimePickerDialog newInstance(int dialogId, int hour, int minute) {

        TimePickerDialog fragment = new TimePickerDialog();

        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putInt("currentHour", hour);
        args.putInt("currentMinute", minute);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener on getParentFragment() takes precedence over the context. If neither implements it, Set only
        // dismisses.
        if(getParentFragment() instanceof TimePickerListener){
            listener = (TimePickerListener) getParentFragment();
        } else {
            if(context instanceof TimePickerListener){
                listener = (TimePickerListener) context;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        Window window = getDialog().getWindow();
        // The title feature has to be requested before the dialog's content is set, which is why
        // this step comes first.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        View v = inflater.inflate(R.layout.time_picker_dialog, container, false);
        timePicker = (TimePicker) v.findViewById(R.id.timePicker);
        timePicker.setIs24Hour(true);

        AutoBackgroundButton cancelButton = (AutoBackgroundButton) v
                .findViewById(R.id.bt_cancel);
        AutoBackgroundButton setButton = (AutoBackgroundButton) v
                .findViewById(R.id.bt_set);

        Bundle args = getArguments();
        dialogId = args.getInt("id");

        // There is no cancelable argument here: touching outside never dismisses this dialog.
        getDialog().setCanceledOnTouchOutside(false);

        cancelButton.setOnClickListener(this);
        setButton.setOnClickListener(this);

        // A missing key would read as 0, but newInstance always stores both.
        timePicker.setCurrentHour(args.getInt("currentHour"));
        timePicker.setCurrentMinute(args.getInt("currentMinute"));

        return v;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_set:

                if (listener != null) {
                    // The hour and minute are read from the picker at tap time, so changes the
                    // user made are what is reported.
                    listener.onTimeSet(timePicker.getHour(), timePicker.getMinute(), dialogId);
                }

                dismiss();
                break;
            case R.id.bt_cancel:
                dismiss();
                break;

            default:
                break;
        }

    }
}
