/*
 * A year-and-month chooser that keeps its selection in one Calendar. The two pickers' listeners
 * write into that Calendar, and updateDate copies it back into the pickers and then notifies the
 * optional listener. The constructor assigns the listeners before inflating, so they exist when
 * the pickers are wired, and ends with updateDate to show the current date. getMonth returns a
 * 0-based month, while the listener receives month + 1.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.Locale;

import jp.co.solnevan.shiftboard.R;

/**
 * Year and month picker built on the date layout with its day column hidden; the day of month
 * stays whatever the calendar holds, limited to the length of a newly chosen month.
 */
public class YearMonthPicker extends FrameLayout
{

    public interface OnDateChangedListener
    {

        /**
         * Receives the year, the month as 1–12 and the day of month, in that order.
         */
        void onDateChanged(YearMonthPicker yearmonthpicker, int i, int j, int k);
    }


    public YearMonthPicker(Context context)
    {
        this(context, null);
    }

    public YearMonthPicker(Context context, AttributeSet attrset)
    {
        super(context, attrset);
        monthChangeListener = new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker numberpicker, int i, int j)
            {
                // The day is kept within the chosen month so the lenient calendar does not roll
                // into the next one.
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // For example, on 31 January 2013 choosing February sets the day to 1 and the
                // month to February, whose maximum is 28, so the day ends as min(31, 28) = 28.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, j);
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                updateDate();
            }
        };
        yearChangeListener = new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker numberpicker, int i, int j)
            {
                calendar.set(Calendar.YEAR, j);
                updateDate();
            }
        };
        // The locale fixes week settings such as the first day of the week; the time zone stays
        // the device default.
        calendar = Calendar.getInstance(Locale.JAPAN);
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.new_date_picker, this, true);
        yearPicker = (NumberPicker)findViewById(R.id.date_year);
        monthPicker = (NumberPicker)findViewById(R.id.date_month);
        // The layout's day column is hidden, so only the year and the month can be changed.
        findViewById(R.id.date_day).setVisibility(View.GONE);
        configurePickers();
        monthPicker.setOnValueChangedListener(monthChangeListener);
        yearPicker.setOnValueChangedListener(yearChangeListener);
        updateDate();
    }

    private void configurePickers()
    {
        // The selectable years are fixed at 2012 through 2033. Months run 0–11 to match
        // Calendar.MONTH, and the formatters turn the stored number into display text.
        yearPicker.setMinValue(2012);
        yearPicker.setMaxValue(2033);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setFormatter(monthFormatter);
        yearPicker.setFormatter(yearFormatter);
    }

    /**
     * Runs after every change, including changes from this class's own picker listeners, and
     * re-applies ranges and formatters before setting values. The listener is called on every run,
     * so setCalendar also notifies it.
     */
    private void updateDate()
    {
        configurePickers();
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH));
        if(onDateChangedListener != null)
            onDateChangedListener.onDateChanged(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * getDay and getDayOfMonth return the same value.
     */
    public int getDay()
    {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getDayOfMonth()
    {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getMonth()
    {
        return calendar.get(Calendar.MONTH);
    }

    public int getYear()
    {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Keeps the caller's Calendar object itself rather than a copy, so later picker changes are
     * written into the caller's instance.
     */
    public void setCalendar(Calendar calendar1)
    {
        calendar = calendar1;
        updateDate();
    }

    public void setOnDateChangedListener(OnDateChangedListener ondatechangedlistener)
    {
        onDateChangedListener = ondatechangedlistener;
    }

    private static final NumberPicker.Formatter monthFormatter = new NumberPicker.Formatter() {

        public String format(int i)
        {
            // Shifts the 0-based month to a 1-based number before adding the suffix; for example,
            // 0 is shown as 1.
            return (new StringBuilder()).append(i + 1).append("\u6708").toString();
        }

    };
    private static final NumberPicker.Formatter yearFormatter = new NumberPicker.Formatter() {

        public String format(int i)
        {
            return (new StringBuilder()).append(i).append("\u5E74").toString();
        }

    };
    private final NumberPicker.OnValueChangeListener monthChangeListener;
    private NumberPicker monthPicker;
    private final NumberPicker.OnValueChangeListener yearChangeListener;
    private NumberPicker yearPicker;
    private Calendar calendar;
    private OnDateChangedListener onDateChangedListener;

}
