/*
 * Date-and-time picker shown in a Dialog built on the given Activity, holding a DatePicker, a
 * TimePicker and Set and Cancel buttons. Date changes come back through onDateChanged, which keeps
 * the year between 2012 and 2033. Time changes arrive through a TimeChangedListener that writes
 * hourOfDay and minuteOfHour on this object. Pressing Set combines the picker's date with those
 * two fields into selectedDate and reports it, split into numeric and text parts, to the
 * ICustomDateTimeListener. Dismissing the dialog clears selectedDate, so the next Set starts from
 * a fresh Calendar.
 */
package jp.co.solnevan.shiftboard.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.solnevan.shiftboard.R;

public class CustomDateTimePicker implements View.OnClickListener, DatePicker.OnDateChangedListener {

    private Activity activity;
    private Dialog dialog;
    private ICustomDateTimeListener listener;
    /**
     * Created on the first Set and reused until the dialog is dismissed. Its seconds and
     * milliseconds keep the values from when it was created, because Set overwrites only year
     * through minute.
     */
    private Calendar selectedDate = null;
    private boolean dateUnset = true;

    private DatePicker datePicker;
    private TimePicker timePicker;
    private boolean dismissOnSet = true;

    public CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener) {
        this.activity = activity;
        this.listener = listener;

        dialog = new Dialog(activity);
        // Every dismissal, whether from Cancel, Set or any other path, clears the selection
        // through reset().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                reset();
            }
        });
        // Window features must be requested before content is set, so this has to come before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createView());
    }

    private String getAmPm(Calendar c) {
        return c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
    }

    private View createView() {
        LayoutInflater li = activity.getLayoutInflater();
        View dialogView = li.inflate(R.layout.dialog_datetime_picker, null);
        datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        // Starts the date picker at 1 January 2012 (month is zero-based) and registers this object
        // to receive date changes.
        datePicker.init(2012, 0, 1, this);
        timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        // The listener writes directly into hourOfDay and minuteOfHour. Until the time picker
        // reports a change, both stay 0, so Set yields midnight.
        timePicker.setOnTimeChangedListener(new TimeChangedListener(this));

        View setButton = dialogView.findViewById(R.id.bt_set);
        setButton.setOnClickListener(this);
        View cancelButton = dialogView
                .findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(this);

        return dialogView;
    }

    /**
     * The Calendar is created with Locale.JAPAN, but SimpleDateFormat uses the default locale, so
     * names follow the device language. The day is set to 1 and MONTH to month; the other fields
     * keep the current time.
     */
    private String getMonthName(int month) {
        Calendar c = Calendar.getInstance(Locale.JAPAN);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, month);
        SimpleDateFormat sdf = new SimpleDateFormat(
                "MMMM");
        sdf.setCalendar(c);
        return sdf.format(c.getTime());
    }

    /**
     * Same steps as getMonthName, but uses the abbreviated pattern MMM.
     */
    private String getShortMonthName(int month) {
        Calendar c = Calendar.getInstance(Locale.JAPAN);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, month);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM");
        sdf.setCalendar(c);
        return sdf.format(c.getTime());
    }

    /**
     * day is a Calendar.DAY_OF_WEEK value (SUNDAY = 1 to SATURDAY = 7). Setting it moves the
     * current date within its week, and EEEE formats the full weekday name in the default locale.
     */
    private String getDayName(int day) {
        Calendar c = Calendar.getInstance(Locale.JAPAN);
        c.set(Calendar.DAY_OF_WEEK, day);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        sdf.setCalendar(c);
        return sdf.format(c.getTime());
    }

    private String getShortDayName(int day) {
        Calendar c = Calendar.getInstance(Locale.JAPAN);
        c.set(Calendar.DAY_OF_WEEK, day);
        SimpleDateFormat sdf = new SimpleDateFormat("EE");
        sdf.setCalendar(c);
        return sdf.format(c.getTime());
    }

    private void reset() {
        selectedDate = null;
        dateUnset = true;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        // All three test dates keep the current time of day, so only their date parts decide the
        // comparisons.
        Calendar c = Calendar.getInstance(Locale.JAPAN);
        c.set(year, monthOfYear, dayOfMonth);
        Date dt = c.getTime();
        c.set(2012, 0, 1);
        Date dtMin = c.getTime();
        c.set(2033, 11, 31);
        Date dtMax = c.getTime();
        // Only the year is clamped; month and day are kept. Choosing 5 June 2010 becomes 5 June
        // 2012, and 1 March 2040 becomes 1 March 2033. Calling init again also re-registers this
        // listener.
        if (dt.before(dtMin)) {
            view.init(2012, monthOfYear, dayOfMonth, this);
        } else if (dt.after(dtMax)) {
            view.init(2033, monthOfYear, dayOfMonth, this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel notifies the listener first and then dismisses, and the dismissal in turn
            // runs reset().
            case R.id.bt_cancel:
                if (listener != null)
                    listener.onCancel();
                if (dialog.isShowing())
                    dialog.dismiss();
                break;
            case R.id.bt_set:
                datePicker.clearFocus();
                timePicker.clearFocus();
                if (listener != null) {
                    int month = datePicker.getMonth();
                    int year = datePicker.getYear();
                    int dayOfMonth = datePicker.getDayOfMonth();
                    if (selectedDate == null) {
                        selectedDate = Calendar.getInstance(Locale.JAPAN);
                    }
                    // Hour and minute come from the fields filled by TimeChangedListener, not from
                    // timePicker directly.
                    selectedDate.set(year, month, dayOfMonth, hourOfDay,
                            minuteOfHour);
                    // monthNumber is zero-based (January = 0) and hour24 runs from 0 to 23. For
                    // example, 14:05 gives hour24 14, hour12 2 and PM.
                    listener.onDateTimeSet(dialog, selectedDate, selectedDate.getTime(),
                            selectedDate.get(Calendar.YEAR),
                            getMonthName(selectedDate.get(Calendar.MONTH)),
                            getShortMonthName(selectedDate.get(Calendar.MONTH)),
                            (selectedDate.get(Calendar.MONTH)),
                            (selectedDate.get(Calendar.DAY_OF_MONTH)),
                            getDayName(selectedDate.get(Calendar.DAY_OF_WEEK)),
                            getShortDayName(selectedDate.get(Calendar.DAY_OF_WEEK)),
                            (selectedDate.get(Calendar.HOUR_OF_DAY)),
                            to12Hour(selectedDate.get(Calendar.HOUR_OF_DAY)),
                            (selectedDate.get(Calendar.MINUTE)),
                            (selectedDate.get(Calendar.SECOND)),
                            getAmPm(selectedDate));
                }

                if (dialog.isShowing() && dismissOnSet)
                    dialog.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Package-private so that TimeChangedListener in the same package can write them. They survive
     * dismissals because reset() does not touch them.
     */
    int hourOfDay;
    int minuteOfHour;

    /**
     * Maps 0 to 12, lowers 13 to 23 by 12, and leaves 1 to 12 unchanged: 0 gives 12, 12 gives 12,
     * and 15 gives 3.
     */
    private int to12Hour(int hour) {
        if (hour == 0) {
            return 12;
        } else if (hour > 12) {
            return hour - 12;
        } else {
            return hour;
        }
    }

    /**
     * onCancel runs when Cancel is pressed. onDateTimeSet is invoked only when Set is pressed and
     * a listener was supplied.
     */
    public interface ICustomDateTimeListener {
        void onCancel();

        void onDateTimeSet(Dialog dialog, Calendar calendar, Date date, int year, String monthFullName,
                           String monthShortName, int monthNumber, int date1, String weekDayFullName,
                           String weekDayShortName, int hour24, int hour12, int min, int sec,
                           String AM_PM);
    }
}
