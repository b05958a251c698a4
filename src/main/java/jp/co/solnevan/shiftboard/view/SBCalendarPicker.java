/*
 * Dialog fragment that lets the user pick a year, month and day from three SBTextPicker wheels and
 * reports the choice to a host listener. Index 0 of each wheel is a blank entry meaning the field
 * is not set. onCreateDialog reads the arguments stored by the factory methods, normalizes them in
 * initDate and uses them to place the wheels. After that, the shared valueChangeListener keeps the
 * year, month and selectedDay fields and the selectedDate calendar in step, and limits the day
 * wheel to the month's length. Pressing the set button passes the current fields, sentinel values
 * included, to the listener together with the picker id.
 */
package jp.co.solnevan.shiftboard.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.view.picker.SBTextPicker;

public class SBCalendarPicker extends DialogFragment implements View.OnClickListener {

	/**
	 * Any of year, month and day may arrive as 9996, and id echoes the value given to newInstance
	 * or newInstanceWithDate.
	 */
	public interface OnSBCalendarListener {
		void onCalendarSet(int year, int month, int day, int id);
	}

	/**
	 * Indexed directly by month number, with the blank entry at 0 standing for no month.
	 */
	private final String[] monthTitles = { "",
			"1月",
			"2月",
			"3月",
			"4月",
			"5月",
			"6月",
			"7月",
			"8月",
			"9月",
			"10月",
			"11月",
			"12月" };

	/**
	 * Indexed directly by day of month, with entry 0 as the blank choice.
	 */
	private final String[] dayTitles = { "",
			"1日",
			"2日",
			"3日",
			"4日",
			"5日",
			"6日",
			"7日",
			"8日",
			"9日",
			"10日",
			"11日",
			"12日",
			"13日",
			"14日",
			"15日",
			"16日",
			"17日",
			"18日",
			"19日",
			"20日",
			"21日",
			"22日",
			"23日",
			"24日",
			"25日",
			"26日",
			"27日",
			"28日",
			"29日",
			"30日",
			"31日" };

	/**
	 * Built by initDate: entry 0 is blank, then one entry per year counting down from oneYearAgo
	 * to 1900, so index i holds year oneYearAgo - i + 1.
	 */
	private String[] yearTitles;

	private int pickerId;
	// 9996 means "not set" for year, month and day
	private int year;
	private int month;
	private int selectedDay;

	private SBTextPicker monthPicker;
	private SBTextPicker dayPicker;

	private AlertDialog dialog;

	private OnSBCalendarListener listener;

	/**
	 * currentDate supplies the top year for the year wheel mapping; selectedDate follows the
	 * wheels and is used to read month lengths and to clamp the day.
	 */
	private ShiftCalendar currentDate;
	private ShiftCalendar selectedDate;

	/**
	 * Every wheel change passes through here. The day is set to 1 before the year or month
	 * changes, so selectedDate never carries the old day into a shorter month. The remembered
	 * selectedDay is then clamped to the new last day and put back. Example: on 31 March, moving
	 * the month wheel to 4 gives lastDay 30, so selectedDay and the day wheel become 30.
	 */
	private SBTextPicker.OnValueChangeListener valueChangeListener = new SBTextPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(SBTextPicker picker, int oldVal, int newVal) {

			if (oldVal == newVal) {
				return;
			}

			switch (picker.getId()) {
			case R.id.dialog_calendar_year_picker:
				if (newVal != 0) {
					// Inverse of yearToIndex: with currentDate's year 2024, index 25 gives 2024 -
					// 25 + 1 = 2000.
					year = currentDate.getYear() - newVal + 1;
					selectedDate.setYear(year);
					selectedDate.setDayOfMonth(1);
				} else {
					// With the year blank, month lengths are computed in year 2000 so the day
					// wheel can still be sized.
					year = 9996;
					selectedDate.setDayOfMonth(1);
					selectedDate.setYear(2000);
				}
				int lastDay = selectedDate.getLastDayOfMonth();
				// With no day chosen, only the wheel's range changes and its blank selection
				// stays.
				if (selectedDay == 9996) {
					dayPicker.setMaxValue(lastDay);
				} else {
					if (selectedDay > lastDay) {
						selectedDay = lastDay;
					}
					selectedDate.setDayOfMonth(selectedDay);
					dayPicker.setValue(selectedDay);
					dayPicker.setMaxValue(lastDay);
				}
				break;
			case R.id.dialog_calendar_month_picker:
				if (newVal != 0) {
					month = newVal;
					selectedDate.setDayOfMonth(1);
					selectedDate.setMonth(month);
					lastDay = selectedDate.getLastDayOfMonth();
					if (selectedDay == 9996) {
						dayPicker.setMaxValue(lastDay);
					} else {
						if (selectedDay > lastDay) {
							selectedDay = lastDay;
						}
						selectedDate.setDayOfMonth(selectedDay);
						dayPicker.setValue(selectedDay);
						dayPicker.setMaxValue(lastDay);
					}
				} else {
					// A blank month also clears the day and sizes the day wheel for January.
					month = 9996;
					selectedDay = 9996;
					selectedDate.setMonth(1);
					selectedDate.setDayOfMonth(1);
					dayPicker.setValue(0);
					lastDay = selectedDate.getLastDayOfMonth();
					dayPicker.setMaxValue(lastDay);
				}
				break;
			case R.id.dialog_calendar_day_picker:
				if (newVal != 0) {
					selectedDay = newVal;
					selectedDate.setDayOfMonth(selectedDay);
				} else {
					// Choosing the blank day also clears the month and moves the month wheel to
					// blank; the year is kept.
					month = 9996;
					selectedDay = 9996;
					selectedDate.setMonth(1);
					selectedDate.setDayOfMonth(1);
					monthPicker.setValue(0);
				}
				break;
			}
		}
	};

	public static SBCalendarPicker newInstance(int id) {
		return newInstanceWithDate(id, 9996,
				9996, 9996);
	}

	/**
	 * year is boxed so that a null maps to 9996; month and day are stored as given and checked
	 * only in initDate.
	 */
	public static SBCalendarPicker newInstanceWithDate(int id, Integer year,
			int month, int day) {
		SBCalendarPicker f = new SBCalendarPicker();
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putInt("year", year != null ? year : 9996);
		args.putInt("month", month);
		args.putInt("day", day);
		f.setArguments(args);
		return f;
	}

	/**
	 * Unset gives the blank entry, years after currentDate's year give the first entry, and years
	 * before 1900 give the last entry (1900). Example: current 2024, year 2000 gives 25.
	 */
	private int yearToIndex(int year) {
		if (year == 9996) {
			return 0;
		}
		int oneYearAgo = currentDate.getYear();
		if (year > oneYearAgo) { // 未来
			return 1;
		}
		if (1900 > year) {
			return yearTitles.length - 1;
		}
		return currentDate.getYear() - year + 1;
	}

	/**
	 * A set year is clamped into 1900..oneYearAgo, and an unset year becomes oneYearAgo - 20 when
	 * month or day was given. A day past the month's end drops to the last day, e.g. month 2 day
	 * 31 in 2023 becomes 28. If month or day is unset, selectedDate goes to 1 January. Must run
	 * before yearToIndex, which reads yearTitles.
	 */
	private void initDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.selectedDay = day;
		currentDate = new ShiftCalendar();
		int currentYear = currentDate.getYear();
		int oneYearAgo = 1900 > currentYear ? 2000
				: currentYear;

		if (this.year == 9996) {
			if (this.month != 9996
					|| selectedDay != 9996) {
				this.year = oneYearAgo - 20;
			}
		} else if (this.year > oneYearAgo) { // 未来
			this.year = oneYearAgo;
		} else if (1900 > this.year) {
			this.year = 1900;
		}
		selectedDate = new ShiftCalendar();
		selectedDate.setYear(this.year);
		if (month == 9996
				|| day == 9996) {
			selectedDate.setMonth(1);
			selectedDate.setDayOfMonth(1);
		} else {
			selectedDate.setMonth(month);
			int lastDay = selectedDate.getLastDayOfMonth();
			if (selectedDay > lastDay) {
				selectedDay = lastDay;
			}
			selectedDate.setDayOfMonth(selectedDay);
		}
		// Counts the blank entry plus every year from oneYearAgo down to 1900, e.g. 2024 gives
		// 2024 - 1900 + 2 = 126 entries.
		yearTitles = new String[oneYearAgo - 1900 + 1 + 1];
		yearTitles[0] = "";
		for (int i = oneYearAgo, j = 1; i >= 1900; i--, j++) {
			yearTitles[j] = String.valueOf(i) + "年";
		}
	}

	/**
	 * Returns the AlertDialog built in onCreateDialog, which is null until then.
	 */
	@Override
	public AlertDialog getDialog() {
		return dialog;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A parent fragment implementing the listener takes precedence over the hosting context;
		// if neither implements it, selections are not reported.
		if (getParentFragment() instanceof OnSBCalendarListener) {
			this.listener = (OnSBCalendarListener) getParentFragment();
		} else if (context instanceof OnSBCalendarListener) {
			this.listener = (OnSBCalendarListener) context;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final View view = View.inflate(getContext(),
				R.layout.dialog_calendar_picker, null);

		final SBTextPicker yearPicker = (SBTextPicker) view
				.findViewById(R.id.dialog_calendar_year_picker);
		monthPicker = (SBTextPicker) view
				.findViewById(R.id.dialog_calendar_month_picker);
		dayPicker = (SBTextPicker) view
				.findViewById(R.id.dialog_calendar_day_picker);

		Bundle args = getArguments();
		this.pickerId = args.getInt("id");
		int year = args.getInt("year");
		int month = args.getInt("month");
		int day = args.getInt("day");
		// initDate has to run before the wheels are filled, because it builds yearTitles and
		// selectedDate.
		initDate(year, month, day);

		dialog = new AlertDialog.Builder(getContext()).create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 年
		yearPicker.setTitles(yearTitles);
		yearPicker.setValue(yearToIndex(this.year));

		// 月
		monthPicker.setTitles(monthTitles);
		// The month and day wheels show blank unless both month and day are set, matching how
		// initDate set selectedDate.
		if (this.month == 9996
				|| selectedDay == 9996) {
			monthPicker.setValue(0);
		} else {
			monthPicker.setValue(selectedDate.getMonth());
		}

		// 日
		dayPicker.setTitles(dayTitles);
		if (this.month == 9996
				|| selectedDay == 9996) {
			dayPicker.setValue(0);
		} else {
			dayPicker.setValue(selectedDate.getDayOfMonth());
		}

		// 最小
		yearPicker.setMinValue(0);
		monthPicker.setMinValue(0);
		dayPicker.setMinValue(0);
		// 最大
		dayPicker.setMaxValue(selectedDate.getLastDayOfMonth());
		// ループ禁止
		yearPicker.setWrapSelectorWheel(false);
		monthPicker.setWrapSelectorWheel(false);
		dayPicker.setWrapSelectorWheel(false);
		dialog.setCanceledOnTouchOutside(false);

		// Listeners are attached last, so the initial setValue calls above have no registered
		// handler to run.
		yearPicker.setOnValueChangedListener(valueChangeListener);
		monthPicker.setOnValueChangedListener(valueChangeListener);
		dayPicker.setOnValueChangedListener(valueChangeListener);

		ViewHelper.setOnClickByChildId(view, R.id.bt_set, this);
		ViewHelper.setOnClickByChildId(view, R.id.bt_cancel, this);

		return dialog;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_set:
			if (listener != null) {
				// The fields are sent as they stand, so a blank selection arrives as 9996.
				listener.onCalendarSet(year, month, selectedDay, pickerId);
			}
			dismiss();
			break;
		case R.id.bt_cancel:
			dismiss();
			break;
		}
	}
}
