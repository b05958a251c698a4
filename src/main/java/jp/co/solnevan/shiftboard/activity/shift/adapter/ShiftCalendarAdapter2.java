/*
 * Backs a ViewPager with one scrollable ListCalendarView page per month, from January 2012 onward
 * for as long as ShiftCalendar.isValidYear accepts the year. Pages are built lazily and cached by
 * a year*100+month key, and destroyItem evicts them. Most operations act only on the page at
 * currentPosition: they push the stored private and payday lists into it and refresh it. The
 * adapter also listens to its calendar views: date and shift events update selectedDate and are
 * forwarded to MyShiftTopActivity when it is the host. The adapter is also the load callback for
 * shift queries started by showDatePicker.
 */
package jp.co.solnevan.shiftboard.activity.shift.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.res.db.QueryBuilder.LoadCallback;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.activity.schedule.ScheduleDetailActivity;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.schedule.CalendarDto;
import jp.co.solnevan.shiftboard.ds.local.dao.CalendarShiftStore;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.request.TaskManager;
import jp.co.solnevan.shiftboard.task.WaitCallback;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.view.ListCalendarView;

public class ShiftCalendarAdapter2 extends PagerAdapter implements View.OnClickListener,
		ViewPager.OnPageChangeListener, ListCalendarView.CalendarListViewListener, LoadCallback<List<ShiftData>> {
	private final BaseFragmentActivity activity;
	/**
	 * Year and month of the page's selected date, captured in onPageSelected. getSelectedDate
	 * falls back to them to build a date.
	 */
	private int year, month;
	private DateSelectListener dateListener;
	/**
	 * Copies of the last lists passed to setPrivateList2 and setPaydayData2, which refreshViews
	 * re-applies to whichever page is current.
	 */
	private List<ShiftData> privateList = new ArrayList<>();
	private List<ShiftData> paydayList = new ArrayList<>();
	/**
	 * Page cache keyed by year*100+month, so year 2015 with month 3 gives key 201503. Keys stay
	 * distinct while the month value is below 100.
	 */
	private SparseArray<ListCalendarView> views;
	/**
	 * One entry per page index, built once in initDates. Each entry is the first of its month,
	 * except the current month, which holds today's date instead.
	 */
	private List<ShiftCalendar> dates = new ArrayList<>();
	private ShiftCalendar selectedDate = null;
	private int currentPosition = 0;

	public ShiftCalendarAdapter2(BaseFragmentActivity activity) {
		this.views = new SparseArray<>();
		this.activity = activity;
		initDates();
	}

	/**
	 * Returns the cached view for the key, or builds one positioned and selected on the given
	 * date, registers this adapter as its listener, and caches it.
	 */
	private ListCalendarView createCalendarView(int currentKey, ShiftCalendar date) {
		ListCalendarView calendarView = this.views.get(currentKey);
		if (calendarView == null) {
			calendarView = new ListCalendarView(this.activity, date.getYear(), date.getMonth(), date.getDayOfMonth());
			calendarView.setSelectDate(date);
			calendarView.scrollToDate(date);
			calendarView.setTag(date.getYear() + "/" + date.getMonth());
			calendarView.setOnCalendarListViewListener(this);
			this.views.append(currentKey, calendarView);
		}
		return calendarView;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Resolves a page index to its cached view through its month key, creating the view on first
	 * access.
	 */
	public ListCalendarView getCalendarView(int position) {
		ShiftCalendar date = this.dates.get(position);
		int currentKey = date.getYear() * 100 + date.getMonth();
		ListCalendarView calendarView = this.views.get(currentKey);
		if (calendarView == null) {
			return createCalendarView(currentKey, date);
		}
		return calendarView;
	}

	/**
	 * While the current page has a view, an explicit selection wins, otherwise the page's own date
	 * is used. The else branch builds the first of the stored year and month, or today when that
	 * is the current month.
	 */
	public ShiftCalendar getSelectedDate() {
		if (getCalendarView(currentPosition) != null) {
			return selectedDate == null ? dates.get(currentPosition) : selectedDate;
		} else {
			ShiftCalendar today = new ShiftCalendar();
			ShiftCalendar selected = new ShiftCalendar(year, month, 1);
			if (selected.isSameMonthNullSafe(today)) {
				return today;
			} else {
				return selected;
			}
		}
	}

	/**
	 * Hands loaded shifts to the current page. When a date is selected, it queues a full refresh
	 * on the UI thread and re-applies the selection right away.
	 */
	@Override
	public void onLoaded(int code, List<ShiftData> list) {
		if (getCalendarView(this.currentPosition) != null) {
			getCalendarView(this.currentPosition).setShiftData(list);
			if (selectedDate != null) {
				if(this.activity != null) {
					this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshViews(true);
						}
					});
				}
				getCalendarView(this.currentPosition).setSelectDate(selectedDate);
			}
		}
	}

	public void setFooterOffset2(int offset) {
		if (getCalendarView(this.currentPosition) != null) {
			getCalendarView(this.currentPosition).setFooterOffset(offset);
		}
	}

	public void setDateListener(DateSelectListener dateListener) {
		this.dateListener = dateListener;
	}

	/**
	 * Stores a copy for later refreshes and also pushes the list straight into the current page.
	 */
	public void setPaydayData2(List<ShiftData> list) {
		this.paydayList.clear();
		this.paydayList.addAll(list);
		if (getCalendarView(this.currentPosition) != null) {
			getCalendarView(this.currentPosition).setPaydayData(list);
		}
	}

	public void setPrivateList2(List<ShiftData> list) {
		this.privateList.clear();
		this.privateList.addAll(list);
		if (getCalendarView(this.currentPosition) != null) {
			getCalendarView(this.currentPosition).setPrivateList(list);
		}
	}

	/**
	 * Keeps its own copy of the date, while the current page receives the caller's instance.
	 */
	public void setSelectedDate(ShiftCalendar sc2) {
		this.selectedDate = new ShiftCalendar(sc2);
		if (getCalendarView(this.currentPosition) != null) {
			getCalendarView(this.currentPosition).setSelectDate(sc2);
		}
	}

	public void showDatePicker(Context context) {
		if (getCalendarView(this.currentPosition) != null) {
			ShiftDataDao calendarShiftStore = new ShiftDataDao(context);
			ShiftCalendar selectedDate2 = getSelectedDate();
			ShiftCalendar start = new ShiftCalendar(selectedDate2.getYear(), selectedDate2.getMonth(), 1);
			// The range runs from the first of the selected month up to the first of the next
			// month. Results come back through onLoaded, because this adapter is the
			// callback.
			ShiftCalendar end = new ShiftCalendar(selectedDate2.getYear(), selectedDate2.getMonth() + 1, 1);
			// This preference picks which DAO query fills the month: loadEntriesInRange when it is
			// set, loadHopeEntriesInRange when it is not.
			boolean enableSendFlag = PreferenceHelper.getBooleanPreference(context, "KEY_DISPLAY_PREF_LIST");
			if (enableSendFlag) {
				calendarShiftStore.loadEntriesInRange(this, null, start, end, getCalendarView(this.currentPosition).getSelectDate());
			} else {
				calendarShiftStore.loadHopeEntriesInRange(this, null, start, end, getCalendarView(this.currentPosition).getSelectDate());
			}
		}
	}

	private FragmentActivity getActivity() {
		return this.activity;
	}

	/**
	 * Walks month by month from January 2012 and records the index of today's month as the
	 * starting page. It then starts a flag request whose result triggers a non-forced refresh on
	 * the UI thread.
	 */
	private void initDates() {
		ShiftCalendar calendar = new ShiftCalendar();
		calendar.set(2012, 0, 1, 0, 0, 0);
		ShiftCalendar today = new ShiftCalendar();
		today.clearTime();
		int position = 0;
		while (ShiftCalendar.isValidYear(calendar.getYear())) {
			ShiftCalendar date = new ShiftCalendar(calendar);
			// Using the cleared today object for the current month makes that page open on today
			// rather than on the 1st.
			if (calendar.isSameMonthNullSafe(today)) {
				this.dates.add(today);
				this.currentPosition = position;
			} else {
				this.dates.add(date);
			}
			calendar.addMonths(1);
			position++;
		}

		TaskManager taskManager = new TaskManager(this.activity);
		taskManager.requestFlag(new WaitCallback<Boolean>() {
			@Override
			public boolean onResult(Boolean result, Object tag) {
				if(activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshViews(false);
						}
					});
				}
				return false;
			}

			@Override
			public boolean handleFailure(int statuslineStatus, Object tag) {
				return false;
			}

			@Override
			public void onDone(Object tag) {

			}

			// Builds and caches a view for every month with the same walk as initDates, updates
			// currentPosition to today's month, and returns false.
			@Override
			public boolean shouldRetry(Boolean taskResult, Object tag) {
				ShiftCalendar calendar = new ShiftCalendar();
				calendar.set(2012, 0, 1, 0, 0, 0);
				ShiftCalendar today = new ShiftCalendar();
				today.clearTime();
				int position = 0;
				while (ShiftCalendar.isValidYear(calendar.getYear())) {
					ShiftCalendar date = new ShiftCalendar(calendar);
					int currentKey = date.getYear() * 100 + date.getMonth();
					if (calendar.isSameMonthNullSafe(today)) {
						createCalendarView(currentKey, today);
						currentPosition = position;
					} else {
						createCalendarView(currentKey, calendar);
					}
					calendar.addMonths(1);
					position++;
				}
				return false;
			}
		}, null, false);
	}

	/**
	 * Re-applies the stored private and payday lists before refreshShifts, so a page that was
	 * rebuilt after eviction shows them again. isRefresh is passed through unchanged.
	 */
	public void refreshViews(boolean isRefresh) {
		if (getCalendarView(this.currentPosition) != null) {
			getCalendarView(this.currentPosition).setPrivateList(this.privateList);
			getCalendarView(this.currentPosition).setPaydayData(this.paydayList);
			getCalendarView(this.currentPosition).refreshShifts(isRefresh);
		}
	}

	/**
	 * Evicting the cache entry means a page that returns later is rebuilt from its dates entry,
	 * and any state kept on the old view is lost.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (getCalendarView(position) != null) {
			ShiftCalendar date = this.dates.get(position);
			int currentKey = date.getYear() * 100 + date.getMonth();
			this.views.remove(currentKey);
		}
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void onShiftSelected(final ShiftData shiftData) {

	}

	@Override
	public void onHeaderDateChanged(ShiftCalendar calendar) {
		// Header changes are forwarded only when the host is MyShiftTopActivity. Any other host
		// ignores them.
		if (getActivity() instanceof MyShiftTopActivity) {
			((MyShiftTopActivity) getActivity()).onHeaderDateChanged(calendar);
		}
	}

	@Override
	public void onDateScrolled(ShiftCalendar calendar) {
		if (dateListener != null) {
			dateListener.onDateSelected(calendar);
		}
	}

	@Override
	public int getCount() {
		return this.dates.size();
	}

	/**
	 * Records a copy of the chosen date, pushes it to the current page, then asks
	 * MyShiftTopActivity to handle and display the choice.
	 */
	@Override
	public void onDateChosen(ShiftCalendar date) {
		selectedDate = new ShiftCalendar(date);
		setSelectedDate(selectedDate);
		if (getActivity() instanceof MyShiftTopActivity) {
			MyShiftTopActivity activity = (MyShiftTopActivity) getActivity();
			activity.onDateChosen(date);
			activity.showSelectedDate(date);
		}
	}

	/**
	 * Only type 1 is handled. Before any navigation, it moves the selection to the day the shift
	 * starts, with the time cleared.
	 */
	@Override
	public void onShiftChanged(int type, ShiftData shiftData) {
		switch (type) {
			case 1:
				if (shiftData.startTime != null) {
					selectedDate = new ShiftCalendar(shiftData.startTime.getTime());
					selectedDate.clearTime();
					setSelectedDate(selectedDate);
					if (getActivity() instanceof MyShiftTopActivity) {
						((MyShiftTopActivity) getActivity()).showSelectedDate(selectedDate);
					}
				}
				// A sendFlag of "99" (payday) only shows the date header. A sendStatus of "1" or "2" opens
				// ScheduleDetailActivity. Anything else opens the shift detail.
				if ("99".equals(shiftData.sendFlag)) {
					if(getActivity() instanceof MyShiftTopActivity) {
						((MyShiftTopActivity)getActivity()).showDateHeader(selectedDate);
					}
				} else if (!"1".equals(shiftData.sendStatus) && !"2".equals(shiftData.sendStatus)) {
					// Reload the stored entry by shift id or creation time before opening its detail
					CalendarShiftStore calendarShiftItemStore = new ShiftDataDao(getActivity());
					ShiftData item = shiftData;
					// A non-empty shiftId takes priority. A createTimeLong of 0 means there is no
					// creation-time key, and then the passed object itself is shown.
					if (!TextUtils.isEmpty(shiftData.shiftId)) {
						item = calendarShiftItemStore.findByShiftId(shiftData.shiftId);
					} else if (shiftData.createTimeLong != 0) {
						item = calendarShiftItemStore.findByCreateTime(shiftData.createTimeLong);
					}
					ActivityUtil.startShiftDetail(getActivity(), item);
				} else {
					// Entries with sendStatus "1" or "2" open as a CalendarDto extra, with request
					// code 1000 used both as the extra value and for the result.
					Intent intent = new Intent(getActivity(), ScheduleDetailActivity.class);
					CalendarDto dto = new CalendarDto(shiftData);
					intent.putExtra(CalendarDto.class.getCanonicalName(), dto);
					intent.putExtra("shiftboard.KEY_NEW_SHIFT_DETAIL", 1000);
					getActivity().startActivityForResult(intent, 1000);
				}
				break;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ListCalendarView view = getCalendarView(position);
		// A cached view can still be attached to a parent, and addView rejects a child that
		// already has a parent, so it is detached first.
		container.removeView(view);
		container.addView(view);
		return view;
	}

	/**
	 * Takes the date currently selected on the visible page as the new selection and starts adding
	 * a shift on it.
	 */
	@Override
	public void onClick(View v) {
		selectedDate = this.getCalendarView(this.currentPosition).getSelectDate();
		getCalendarView(this.currentPosition).onAddShiftClicked(selectedDate);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Sets currentPosition first, because every later helper resolves the page through it.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		ListCalendarView calendarView = getCalendarView(position);
		ShiftCalendar now = new ShiftCalendar();
		now.clearTime();
		// Captured from the page's previous selection before it is changed below.
		this.year = calendarView.getSelectDate().getYear();
		this.month = calendarView.getSelectDate().getMonth();
		ShiftCalendar date = dates.get(position);
		date.clearTime();
		if (getActivity() instanceof MyShiftTopActivity) {
			// Starts from the host activity's selection, which keeps the selection when paging
			// within the same month.
			selectedDate = ((MyShiftTopActivity) getActivity()).getSelectedDate();
			setSelectedDate(selectedDate);
			// On another month, the page selects today if it is the current month and otherwise
			// its dates entry, which is the 1st. For example, moving to March 2014 from a date in
			// May 2016 selects 1 March 2014.
			if (selectedDate.isSameMonthNullSafe(date)) {
				calendarView.setSelectDate(selectedDate);
			} else if (now.isSameMonthNullSafe(date)) {
				calendarView.setSelectDate(now);
				this.selectedDate = new ShiftCalendar(now);
			} else {
				calendarView.setSelectDate(date);
				this.selectedDate = new ShiftCalendar(date);
			}
		}
		// Runs for every host, pushing the stored lists into the newly selected page.
		refreshViews(false);
	}

	/**
	 * Receives dates from onDateScrolled as the user scrolls a page. Nothing is sent while no
	 * listener is set.
	 */
	public interface DateSelectListener {
		public void onDateSelected(ShiftCalendar date);
	}
}
