/*
 * Shows a dialog for picking a day from a fixed list, plus an hour and minute unless it is
 * date-only, and reports the result as a Date. onCreateView builds one row per day, starting at
 * ShiftCalendar(2012, 1, 1) and ending with the last day whose year is 2033. It keeps each row's
 * timestamp in timestamps and each row's label for the text picker. The row matching the initial
 * "current" time is preselected. Set combines the chosen row's timestamp with the time picker's
 * hour and minute before calling the listener.
 */
package jp.co.solnevan.shiftboard.view.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Date;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.view.AutoBackgroundButton;
import jp.co.solnevan.shiftboard.view.TimePicker;

public class TimeChangePickerDialog extends DialogFragment implements
        View.OnClickListener {
    private int dialogId;

    private SBTextPicker dateTextPicker;
    private TimePicker timePicker;
    private TimeChangePickerListener listener = null;
    /**
     * Maps a row index to that row's timestamp. It is filled in onCreateView and read by index in
     * onClick, so it must stay aligned with the text picker's titles.
     */
    private ArrayList<Long> timestamps = new ArrayList<>();

    public TimeChangePickerDialog() {
    }

    public interface TimeChangePickerListener {
        void onTimeChanged(final Date date, int dialogId);
    }



    /**
     * current is stored as epoch milliseconds only when non-null; date_only is always stored.
     */
    public static TimeChangePickerDialog newInstance(int dialogId, Date current, Boolean cancelable, boolean dateOnly) {

        TimeChangePickerDialog fragment = new TimeChangePickerDialog();

        Bundle args = new Bundle();

        args.putInt("id", dialogId);
        if (current != null) {
            args.putLong("current", current.getTime());
        }
        if (cancelable != null) {
            args.putBoolean("cancelable", cancelable);
        }
        args.putBoolean("date_only", dateOnly);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener on the parent fragment takes precedence over the hosting context. If neither
        // implements it, Set only dismisses.
        if(getParentFragment() instanceof TimeChangePickerListener){
            listener = (TimeChangePickerListener) getParentFragment();
        } else {
            if(context instanceof TimeChangePickerListener){
                listener = (TimeChangePickerListener) context;
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        View v = inflater.inflate(R.layout.time_change_picker, container, false);

        dateTextPicker = (SBTextPicker) v.findViewById(R.id.dialog_text_picker_picker);
        timePicker = (TimePicker) v.findViewById(R.id.time_picker);
        timePicker.setIs24Hour(true);

        AutoBackgroundButton cancelButton = (AutoBackgroundButton) v
                .findViewById(R.id.bt_cancel);
        AutoBackgroundButton setButton = (AutoBackgroundButton) v
                .findViewById(R.id.bt_set);

        Bundle args = getArguments();
        dialogId = args.getInt("id");
        boolean dateOnly = args.getBoolean("date_only", false);

        // In date-only mode the time picker is hidden but is still set from current, so Set keeps
        // the initial hour and minute.
        timePicker.setVisibility(dateOnly ? View.GONE : View.VISIBLE);

        // 現在の指定値(初期値)
        ShiftCalendar current = new ShiftCalendar();

        // Without the "current" argument, the calendar keeps the value from its no-argument
        // constructor.
        if (args.containsKey("current")) {
            current.setTimeInMillis(args.getLong("current"));
        }


        // Stays 0, the first row, when no row matches current, for example when current falls
        // before 2012.
        int defaultValue = 0;

        ShiftCalendar rangeStart = new ShiftCalendar(2012, 1, 1);
        ShiftCalendar today = new ShiftCalendar();
        ArrayList<String> textList = new ArrayList<>();

        int row = 0;
        while (true) {
            timestamps.add(rangeStart.getTimeInMillis());
            // The row for today shows "今日"; every other row shows the month, day and weekday from
            // ShiftCalendar.
            if (rangeStart.isSameDay(today)) {
                textList.add("今日");
            } else {
                textList.add(rangeStart.getMonth() + "月" + rangeStart.getDayOfMonth() + "日" + " " + rangeStart.getDayOfWeekJa());
            }

            if (rangeStart.isSameDay(current)) {
                defaultValue = row;
            }


            rangeStart.addDays(1);
            row++;
            // The day is added before the year test, so the last row kept is the final day whose
            // year is still 2033.
            if (rangeStart.getYear() > 2033) {
                break;
            }
        }

        // 最大値
        long rangeEndMsec = current.getTimeInMillis();
        long valEndMsec = timestamps.get(timestamps.size() - 1);
        // A current later than the last row's timestamp selects the last row instead of leaving
        // the default of 0.
        if(rangeEndMsec > valEndMsec){
            defaultValue = timestamps.size() - 1;
        }

        // Touching outside cancels only when cancelable was passed as true; it defaults to false.
        getDialog().setCanceledOnTouchOutside(
                args.getBoolean("cancelable", false));

        cancelButton.setOnClickListener(this);
        setButton.setOnClickListener(this);

        dateTextPicker.setTitles(textList.toArray(new String[0]));

        dateTextPicker.setValue(defaultValue);
        // Without wrapping, scrolling stops at the first and last rows instead of jumping from
        // 2033 back to 2012.
        dateTextPicker.setWrapSelectorWheel(false);


        timePicker.setCurrentHour(current.getHour());
        timePicker.setCurrentMinute(current.getMinute());

        return v;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_set:

                if (listener != null) {

                    ShiftCalendar calendar = new ShiftCalendar();
                    // Takes the chosen row's day and replaces only the hour and minute; every
                    // other field comes from the row's timestamp.
                    calendar.setTimeInMillis(timestamps.get(dateTextPicker.getValue()));
                    calendar.setHour(timePicker.getHour());
                    calendar.setMinute(timePicker.getMinute());
                    listener.onTimeChanged(calendar.getTime(), dialogId);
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
