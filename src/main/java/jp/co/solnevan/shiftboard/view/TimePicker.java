/*
 * A compound time-of-day picker: it inflates its layout, wires an hour picker, a minute picker and
 * an am/pm toggle, and keeps the chosen time in one Calendar that every method shares. Picker
 * moves write into that Calendar and then report its hour of day and minute to the optional
 * listener. The setters write into the Calendar first and call updateDisplay to push it back into
 * the pickers. Whether the hour picker runs 0–23, or 1–12 with a visible am/pm toggle, depends on
 * is24Hour, which updateDisplay reads on each call.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;

import java.util.Calendar;

import jp.co.solnevan.shiftboard.R;

public class TimePicker extends FrameLayout implements android.view.View.OnClickListener {

    public interface OnTimeChangedListener
    {

        void onTimeChanged(TimePicker view, int hourOfDay, int minute);
    }


    public TimePicker(Context context) {
        this(context, null);
    }

    /**
     * The calendar starts at the current time, and is24Hour is first set false and then replaced
     * by the device's 24-hour preference. updateDisplay runs last because it needs the pickers,
     * the calendar and that flag to be ready.
     */
    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        is24Hour = false;
        isAm = true;
        this.context = context;
        calendar = Calendar.getInstance();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.time_picker, this, true);
        hourPicker = (NumberPicker)findViewById(R.id.time_hours);
        minutePicker = (NumberPicker)findViewById(R.id.time_minutes);
        amPmSwitcher = (TextSwitcher)findViewById(R.id.time_switcher);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(NumberPicker.FORMATTER_TWO_DIGIT);
        is24Hour = DateFormat.is24HourFormat(context);
        amPmSwitcher.setOnClickListener(this);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                // The listener gets the hour of day whichever display mode is on.
                calendar.set(Calendar.MINUTE, newVal);
                if(onTimeChangedListener != null)
                    onTimeChangedListener.onTimeChanged(TimePicker.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            }
        });
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                // Writes the picker value into the hour-of-day field and reports the Calendar's
                // hour of day rather than the picker value.
                calendar.set(Calendar.HOUR_OF_DAY, newVal);
                if(onTimeChangedListener != null)
                    onTimeChangedListener.onTimeChanged(TimePicker.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            }
        });
        updateDisplay();
    }

    /**
     * Copies the calendar into the pickers. The hour range is reset on every call, so switching
     * modes moves the picker between 0–23 and 1–12 before its value is set.
     */
    private void updateDisplay()
    {
        if(is24Hour)
        {
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            amPmSwitcher.setVisibility(View.GONE);
        } else
        {
            hourPicker.setMinValue(1);
            hourPicker.setMaxValue(12);
            hourPicker.setValue(calendar.get(Calendar.HOUR));
            // isAm is taken from the calendar here so that getHourOfDay and getTime agree with the
            // label shown.
            if(calendar.get(Calendar.AM_PM) == Calendar.PM)
            {
                isAm = false;
                amPmSwitcher.setText("pm");
            } else
            {
                isAm = true;
                amPmSwitcher.setText("am");
            }
            amPmSwitcher.setVisibility(View.VISIBLE);
        }
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

    public int getHour()
    {
        return hourPicker.getValue();
    }

    /**
     * Converts the 12-hour picker value to 0–23 using isAm; for example, picker 3 with pm gives (3
     * + 12) % 24 = 15. In 24-hour mode, or when am is set, the picker value is returned unchanged.
     */
    public int getHourOfDay()
    {
        int i = hourPicker.getValue();
        if(is24Hour || isAm)
            return i;
        else
            return (i + 12) % 24;
    }

    /**
     * Reads the minute from the calendar, not the picker; the two stay in step because the minute
     * listener and updateDisplay both keep them aligned.
     */
    public int getMinute()
    {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Builds the text from the picker values; for example, hour 9, minute 30 and am in 12-hour
     * mode give "9:30 am".
     */
    public String getTime()
    {
        if(is24Hour)
            return (new StringBuilder()).append(hourPicker.getValue()).append(":").append(minutePicker.getValue()).toString();
        else
            return (new StringBuilder()).append(hourPicker.getValue()).append(":").append(minutePicker.getValue()).append(" ").append(isAm ? "am" : "pm").toString();
    }

    /**
     * Flips isAm and the label and rolls the calendar's hour field. No listener call is made here,
     * so a listener sees the change only on the next picker move.
     */
    public void onClick(View view)
    {
        isAm = !isAm;
        if(isAm)
        {
            calendar.roll(Calendar.HOUR, -12);
            amPmSwitcher.setText("am");
            return;
        } else
        {
            calendar.roll(Calendar.HOUR, 12);
            amPmSwitcher.setText("pm");
            return;
        }
    }

    public void setCalendar(Calendar source)
    {
        calendar.set(Calendar.HOUR_OF_DAY, source.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, source.get(Calendar.MINUTE));
        updateDisplay();
    }

    public void setCurrentHour(int i)
    {
        calendar.set(Calendar.HOUR_OF_DAY, i);
        updateDisplay();
    }

    public void setCurrentMinute(int i)
    {
        calendar.set(Calendar.MINUTE, i);
        updateDisplay();
    }

    /**
     * Only stores the flag, so the pickers keep their current range until something calls
     * updateDisplay; setIs24HourView redraws at once.
     */
    public void setIs24Hour(boolean is24Hour)
    {
    	this.is24Hour = is24Hour;
    }

    public void setIs24HourView(boolean flag)
    {
        is24Hour = flag;
        updateDisplay();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener ontimechangedlistener)
    {
        onTimeChangedListener = ontimechangedlistener;
    }

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private Context context;
    /**
     * is24Hour and isAm are package-private, so other classes in this package can change them
     * without updateDisplay running.
     */
    boolean is24Hour;
    boolean isAm;
    private TextSwitcher amPmSwitcher;
    private Calendar calendar;
    private OnTimeChangedListener onTimeChangedListener;
}
