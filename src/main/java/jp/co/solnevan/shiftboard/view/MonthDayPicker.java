/*
 * Picks a month and day with two NumberPickers from the date_picker layout, with the year picker
 * hidden. A Calendar holds the value: each picker change writes into it, the day is clamped to the
 * month's length, and updatePickers copies it back into both pickers and calls the listener with
 * year, zero-based month and day. The getters read the Calendar directly.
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

public class MonthDayPicker extends FrameLayout {
  private Calendar calendar;
  private Context context;
  
  private NumberPicker dayPicker, monthPicker;
  private OnDateChangedListener dateChangedListener;
  public MonthDayPicker(Context context) {
    this(context, null);
  }
  
  public MonthDayPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // Starts at the current date in the default time zone.
    calendar = Calendar.getInstance(Locale.JAPAN);
    LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.date_picker, this, true);
    
    dayPicker = (NumberPicker) findViewById(R.id.date_day);
    monthPicker = (NumberPicker) findViewById(R.id.date_month);
    findViewById(R.id.date_year).setVisibility(View.GONE);
    
    dayPicker.setMinValue(1);
    dayPicker.setMaxValue(31);
    // Replaced by the end-of-constructor updatePickers, which sets the range and the value from
    // the calendar.
    dayPicker.setValue(20);
    dayPicker.setFormatter(NumberPicker.DEFAULT_FORMATTER);
    
    // Zero-based like Calendar.MONTH; the formatter shows value + 1, e.g. 0 as "1月".
    monthPicker.setMinValue(0);
    monthPicker.setMaxValue(11);
    
    monthPicker.setFormatter(new NumberPicker.Formatter() {
      @Override
      public String format(final int value) {
        return value + 1 + "月";
      }
    });
    
    // Replaces the default formatter set above.
    dayPicker.setFormatter(new NumberPicker.Formatter() {
      @Override
      public String format(final int value) {
        return value + "日";
      }
    });
    monthPicker.setValue(calendar.get(Calendar.MONTH));
    // set listener for month picker dialog field
    monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(final NumberPicker view, final int oldVal, final int newVal) {
        // The day is set to 1 before the month changes so it cannot roll into the next month, then
        // clamped, e.g. 31 January to February gives min(31, 28) = 28 in a common year; the year
        // never changes.
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, newVal);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        MonthDayPicker.this.updatePickers();
      }
    });
    
    // set listener for day picker dialog field
    dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(final NumberPicker view, final int oldVal, final int newVal) {
        // update date
        calendar.set(Calendar.DAY_OF_MONTH, newVal);
        // Writes the calendar back into the pickers and tells the listener.
        MonthDayPicker.this.updatePickers();
      }
    });
    updatePickers();
  }
  
  /**
   * Sets the day range before the value so the value fits the new month, e.g. a maximum of 28 for
   * February.
   */
  private void updatePickers() {
    // set actual values in picker dialog windows
    dayPicker.setMinValue(calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
    dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    monthPicker.setValue(calendar.get(Calendar.MONTH));
    
    if (dateChangedListener != null) {
      // Fires on every update, setCalendar included; in the constructor no listener is set yet.
      dateChangedListener.onDateChanged(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
  }
  
  /**
   * Returns the same value as getDayOfMonth.
   */
  public int getDay() {
    return calendar.get(Calendar.DAY_OF_MONTH);
  }
  
  public int getDayOfMonth() {
    return calendar.get(Calendar.DAY_OF_MONTH);
  }
  
  public int getMonth() {
    return calendar.get(Calendar.MONTH);
  }
  
  public int getYear() {
    return calendar.get(Calendar.YEAR);
  }
  
  /**
   * Keeps the caller's Calendar itself, so later picker changes write into that object.
   */
  public void setCalendar(Calendar calendar) {
    this.calendar = calendar;
    updatePickers();
  }
  
  public void setOnDateChangedListener(OnDateChangedListener listener) {
    this.dateChangedListener = listener;
  }
  
  public static interface OnDateChangedListener {
    public void onDateChanged(MonthDayPicker view, int year, int month, int day);
  }
}
