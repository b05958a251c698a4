/*
 * Combines three NumberPickers from R.layout.date_picker into a year/month/day picker, and one
 * Calendar holds the date. Each picker's change listener writes its field into the Calendar.
 * updateDisplay then copies the Calendar back into all three pickers, resizes the day range to the
 * month's length and reports the date to the listener. The getters read the Calendar, except
 * getDate, which reads the pickers.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.Locale;

import jp.co.solnevan.shiftboard.R;

/**
 * 日付入力用のdatepicker
 */
public class DatePicker extends FrameLayout {

	private Context mContext;

	private NumberPicker dayPicker, monthPicker, yearPicker;

	private Calendar calendar;

	private OnDateChangedListener dateChangedListener;

	public interface OnDateChangedListener {

		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		calendar = Calendar.getInstance(Locale.JAPAN);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.date_picker, this, true);

		dayPicker = (NumberPicker) findViewById(R.id.date_day);
		monthPicker = (NumberPicker) findViewById(R.id.date_month);
		yearPicker = (NumberPicker) findViewById(R.id.date_year);

		dayPicker.setMinValue(1);
		dayPicker.setMaxValue(31);
		dayPicker.setValue(20);
		dayPicker.setFormatter(NumberPicker.DEFAULT_FORMATTER);
		// Month values run from 0 to 11 to match Calendar.MONTH, and the formatter adds one for
		// display, so value 0 shows as 1月.
		monthPicker.setMinValue(0);
		monthPicker.setMaxValue(11);
		monthPicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return (value + 1 + "月");
			}
		});
		dayPicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return (value + "日");
			}
		});
		monthPicker.setValue(calendar.get(Calendar.MONTH));

		yearPicker.setMinValue(2012);
		yearPicker.setMaxValue(2033);
		yearPicker.setValue(calendar.get(Calendar.YEAR));

		monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Calendar is lenient by default, so the day is clamped to the new month's length
				// to keep it from carrying into the next month when the fields are recomputed.
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// Setting day 1 before the month keeps a day such as 31 from pushing February into
				// March, so getActualMaximum below measures the new month. For example, from 31
				// January, moving to February gives a maximum of 28 (29 in a leap year), and the
				// day becomes 28.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, newVal);
				calendar.set(Calendar.DAY_OF_MONTH,
						Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
				updateDisplay();
			}
		});

		dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				calendar.set(Calendar.DATE, newVal);
				updateDisplay();
			}
		});
		// With wrapping off, the year wheel stops at 2012 and 2033 instead of cycling from one to
		// the other.
		yearPicker.setWrapSelectorWheel(false);
		yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				calendar.set(Calendar.YEAR, newVal);
				updateDisplay();
			}
		});

		updateDisplay();
	}

	/**
	 * Runs after every picker change and from the constructor and init. The day range is reset
	 * before setValue so the day fits the current month, and the listener is called on every run,
	 * whether or not the date changed.
	 */
	private void updateDisplay() {
		dayPicker.setMinValue(calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		monthPicker.setValue(calendar.get(Calendar.MONTH));
		yearPicker.setValue(calendar.get(Calendar.YEAR));

		if (dateChangedListener != null) {
			dateChangedListener.onDateChanged(this, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}
	}

	public void init(int year, int month, int day, OnDateChangedListener dateChangedListener) {
		// month is zero-based like Calendar.MONTH, and the listener is stored before
		// updateDisplay, so it is called at once with this date.
		calendar.set(year, month, day);
		this.dateChangedListener = dateChangedListener;

		updateDisplay();
	}

	/**
	 * Reads the pickers, not the Calendar, and adds no zero padding: year 2024, month value 2 and
	 * day 5 give "2024-3-5".
	 */
	public String getDate() {
		return yearPicker.getValue() + "-" + (monthPicker.getValue() + 1) + "-"
				+ dayPicker.getValue();
	}

	public int getDay() {
		return calendar.get(Calendar.DATE);
	}

	public int getDayOfMonth() {
		return calendar.get(Calendar.DATE);
	}

	public int getMonth() {
		return calendar.get(Calendar.MONTH);
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
		updateDisplay();
	}

	public void setOnDateChangedListener(OnDateChangedListener dateChangedListener) {
		this.dateChangedListener = dateChangedListener;
	}
}
