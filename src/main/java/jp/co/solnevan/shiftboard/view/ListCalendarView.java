/*
 * A scrolling list of one month's days with that month's shifts, private entries and paydays,
 * shown through a ShiftCalendarAdapter. getList builds one placeholder row (count 0) for each day
 * of the selected date's month, and only while items is empty. refreshShifts copies the three
 * lists stored by setShiftData, setPrivateList and setPaydayData under a lock, turns each item
 * into a count 2 entry, sorts them and hands them to the adapter. Scrolling reports the first
 * visible day to the listener, and suppressScrollEvents masks the scrolls the view starts itself.
 * Adapter callbacks and the bottom button are passed on to the CalendarListViewListener.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.adapter.ShiftCalendarAdapter;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.dto.shift.ShiftEntry;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.ShiftDataComparator;

/**
 * <P>Shift lists in calendar</P>
 */
public class ListCalendarView extends FrameLayout implements ShiftCalendarAdapter.ShiftActionListener, AbsListView.OnScrollListener, View.OnClickListener {
  private ListView listView;
  private ShiftCalendarAdapter adapter;
  private View footerView, bottomButton;
  private ShiftCalendar selectedDate;
  private CalendarListViewListener listener;
  /**
   * Held by refreshShifts for the whole snapshot, rebuild and adapter update.
   */
  private final Object lock = new Object();
  /**
   * Day placeholders in month order, built once by getList; findItemPosition searches only this
   * list.
   */
  private List<ShiftEntry> items = new ArrayList<ShiftEntry>();
  /**
   * Index of the first visible row last reported, so onScroll sends one report per change of row.
   */
  private int selectedPosition = 0;
  /**
   * Set true around setSelection calls made by this class, so onScroll does not report them as
   * user scrolls.
   */
  boolean suppressScrollEvents = false;

  private List<ShiftData> shifts = new ArrayList<ShiftData>();
  private List<ShiftData> privateShifts = new ArrayList<ShiftData>();
  private List<ShiftData> paydayShifts = new ArrayList<ShiftData>();
  /**
   * Snapshots taken inside refreshShifts, so the entry loops read copies of the lists that the
   * setters clear and refill.
   */
  private List<ShiftData> shiftsBuffer = new ArrayList<ShiftData>();
  private List<ShiftData> privateBuffer = new ArrayList<ShiftData>();
  private List<ShiftData> paydayBuffer = new ArrayList<ShiftData>();
  /**
   * refreshShifts notifies the adapter only when this is IDLE.
   */
  private ScrollState scrollState = ScrollState.IDLE;

  /**
   * Written only by the four-argument constructor and read only by getSelectDate; with the other
   * constructors all three stay 0.
   */
  private int selectedYear = 0;
  private int selectedMonth = 0;
  private int selectedDay = 0;

  public interface CalendarListViewListener {
    public void onShiftSelected (ShiftData shift);
    public void onShiftChanged (int buttonID, ShiftData compareShift);
    public void onDateChosen (ShiftCalendar date);
    public void onHeaderDateChanged(ShiftCalendar date);
    public void onDateScrolled (ShiftCalendar date);
  }

  private enum ScrollState {
    SCROLL,
    IDLE;
  }

  public ListCalendarView(Context context) {
    this(context, null, 0);
  }

  /**
   * Stores the date, then scrollToDate selects it and builds the month's day rows.
   */
  public ListCalendarView(Context context, int year, int month, int day) {
    super(context, null, 0);

    selectedYear = year;
    selectedMonth = month;
    selectedDay = day;

    initView();
    this.scrollToDate(new ShiftCalendar(year, month, day));
  }

  public ListCalendarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ListCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  /**
   * Returns the index in items of the count 0 placeholder for the given day, e.g. 4 for the 5th in
   * a list that starts on the 1st; with no match, or with an empty list, it returns 0.
   */
  private int findItemPosition(ShiftCalendar date) {
    int len = 0;
    boolean matchFound = false;

    for (ShiftEntry item : items) {
      if (item.calendar.isSameDay(date) && item.count == 0) {
        matchFound = true;
        break;
      }
      len++;
    }

    if (!matchFound) {
      len = 0;
    }
    return len;
  }

  /**
   * Scans the adapter rows for the first row on the given day, whatever its count; when no row
   * matches it returns adapter.getCount(), one past the last row.
   */
  private int findAdapterPosition(ShiftCalendar date) {
    int position = 0;
    for (; position < adapter.getCount(); position++) {
      ShiftEntry item = adapter.getItem(position);
      if (item != null && item.calendar.isSameDay(date)) {
        break;
      }
    }
    return position;
  }

  /**
   * Inflates the layout, attaches footer and adapter, and selects the row for selectedDate, a new
   * ShiftCalendar with its time cleared; scroll reports stay masked for the whole setup.
   */
  private void initView() {
    suppressScrollEvents = true;
    selectedDate = new ShiftCalendar();
    selectedDate.clearTime();
    LayoutInflater inflater = LayoutInflater.from(getContext());

    footerView = View.inflate(getContext(),
        R.layout.my_shift_calendar_list_button, null);

    View view = inflater.inflate(
        R.layout.my_shift_list_calendar_base_listview, this);

    listView = (ListView) view.findViewById(R.id.my_shift_list_calendar_view);

    TextView addShiftText = (TextView) view.findViewById(R.id.list_calendar_add_shift);
    Configuration configuration = getContext().getResources().getConfiguration();
    float fontScale = configuration.fontScale;

    // The dimension is divided by fontScale and set in raw pixels, e.g. 24px at fontScale 1.5
    // becomes 16px; for an sp dimension this cancels the user's font scaling.
    addShiftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.small2) / fontScale);
    bottomButton = view.findViewById(R.id.my_shift_calendar_list_bottom_button);
    bottomButton.setVisibility(VISIBLE);
    bottomButton.setOnClickListener(ListCalendarView.this);

    // The footer is added before setAdapter; before API 19, ListView accepted footers only before
    // an adapter was set.
    listView.addFooterView(footerView);

    adapter = new ShiftCalendarAdapter(getContext(),
        R.layout.my_shift_calendar_list_base_listview, this);

    listView.setAdapter(adapter);
    listView.setOnScrollListener(this);

    listView.setSelection(findAdapterPosition(selectedDate));

    suppressScrollEvents = false;
  }

  /**
   * Runs only when items is empty: starting from the 1st of selectedDate's month it adds one
   * placeholder a day until the month changes, e.g. 28 rows for February in a common year, and
   * records the selected day's index in selectedPosition.
   */
  private void getList () {
    if (items.isEmpty()) {
      int dayCount = 0;
      ShiftCalendar calToday = new ShiftCalendar(
          selectedDate.getYear(),
          selectedDate.getMonth(),
          1
      );
      calToday.clearTime();
      ShiftCalendar endDate = new ShiftCalendar(calToday);
      endDate.addMonths(1);
      do {
        ShiftCalendar cal = new ShiftCalendar(
            calToday.getYear(),
            calToday.getMonth(),
            calToday.getDayOfMonth());

        if (cal.isSameDay(selectedDate)) {
          cal.modified = true;
          selectedPosition = dayCount;
        }
        ShiftEntry shiftAdapter = new ShiftEntry();
        shiftAdapter.calendar = new ShiftCalendar(calToday);
        shiftAdapter.count = 0;
        shiftAdapter.shiftData = new ShiftData();
        // Each placeholder carries an empty ShiftData whose start and end are both the day's
        // cleared time.
        shiftAdapter.shiftData.sendFlag = "100";

        shiftAdapter.shiftData.startTime = shiftAdapter.calendar.getTime();
        shiftAdapter.shiftData.endTime = shiftAdapter.calendar.getTime();

        // The same entry goes into the adapter and into items, and setItems then receives the
        // whole list.
        adapter.add(shiftAdapter);

        items.add(shiftAdapter);
        calToday.addDays(1);
        dayCount++;
      } while (!calToday.isSameMonthNullSafe(endDate));

      adapter.setItems(items);
    }
  }

  @Override
  public void onShiftRequested (int position, ShiftData shift) {
    if (listener != null) {
      listener.onShiftSelected(shift);
    }
  }

  @Override
  public void onShiftChanged (int buttonID, ShiftData compareShift) {
    if (listener != null) {
      listener.onShiftChanged(buttonID, compareShift);
    }
  }

  /**
   * A tap on the day that is already selected: a shift is to be added on it.
   */
  @Override
  public void onDateChanged(ShiftCalendar date) {
    onAddShiftClicked(date);
  }

  /**
   * Changes selectedDate only when a listener is set, then reports the copy through
   * onHeaderDateChanged.
   */
  public void onAddShiftClicked(ShiftCalendar date) {
    if (listener != null) {
      selectedDate = new ShiftCalendar(date);
      listener.onHeaderDateChanged(selectedDate);
    }
  }

  /**
   * Stores a copy, gives it to the adapter and scrolls to its placeholder row with scroll reports
   * masked; the row is looked up in the current items, and getList runs last and builds rows only
   * if items is empty.
   */
  public void scrollToDate(ShiftCalendar date) {
    selectedDate = new ShiftCalendar(date);
    adapter.setSelectedDate(selectedDate);
    int position = findItemPosition(date);
    selectedPosition = position;
    suppressScrollEvents = true;
    listView.setSelectionFromTop(position, 0);
    suppressScrollEvents = false;
    getList();
  }

  /**
   * Rebuilds the constructor's date rather than returning selectedDate.
   */
  public ShiftCalendar getSelectDate () {
    return new ShiftCalendar(selectedYear, selectedMonth, selectedDay);
  }

  @Override
  public void onDateChosen (ShiftCalendar date) {
    if (listener != null) {
      selectedDate = new ShiftCalendar(date);
      listener.onDateChosen(selectedDate);
    }
  }

  /**
   * Snapshots the three lists, makes sure the day rows exist, wraps every shift, private entry and
   * payday as a count 2 entry on its start day, sorts them and passes them to the adapter.
   */
  public void refreshShifts (boolean scrollToSelectedDate) {
    synchronized (lock) {
      shiftsBuffer.clear();
      privateBuffer.clear();
      paydayBuffer.clear();

      shiftsBuffer.addAll(shifts);
      privateBuffer.addAll(privateShifts);
      paydayBuffer.addAll(paydayShifts);

      // --- rebuild the adapter from scratch
      List<ShiftEntry> shiftList = new ArrayList<ShiftEntry>();


      getList();

      for (ShiftData shiftData : privateBuffer) {
        ShiftCalendar cStartTime = new ShiftCalendar(shiftData.startTime.getTime());
        ShiftEntry shiftAdapter = new ShiftEntry();
        shiftAdapter.calendar = cStartTime;
        cStartTime.clearTime();
        shiftAdapter.shiftData = shiftData;
        shiftAdapter.count = 2;
        shiftList.add(shiftAdapter);
      }

      // Regular shifts fall back to getStartDate when startTime is null; private and payday
      // entries read startTime directly.
      for (ShiftData shiftData : shiftsBuffer) {
        ShiftCalendar cStartTime = null;
        if (shiftData.startTime == null) {
          Date startTime = shiftData.getStartDate();
          cStartTime = new ShiftCalendar(startTime.getTime());
        } else {
          cStartTime = new ShiftCalendar(shiftData.startTime.getTime());
        }
        ShiftEntry shiftAdapter = new ShiftEntry();
        shiftAdapter.calendar = cStartTime;
        cStartTime.clearTime();
        shiftAdapter.shiftData = shiftData;
        shiftAdapter.count = 2;
        shiftList.add(shiftAdapter);
      }
      for (ShiftData shiftData : paydayBuffer) {
        ShiftCalendar cStartTime = new ShiftCalendar(shiftData.startTime.getTime());
        ShiftEntry shiftAdapter = new ShiftEntry();
        shiftAdapter.calendar = cStartTime;
        cStartTime.clearTime();
        shiftAdapter.shiftData = shiftData;
        shiftAdapter.count = 2;
        shiftList.add(shiftAdapter);
      }

      try {
        // A ConcurrentModificationException during the sort is sent to Crashlytics, and the list
        // is passed on in whatever order it then has.
        Collections.sort (shiftList, new ShiftDataComparator());
      } catch (ConcurrentModificationException e) {
        FirebaseCrashlytics.getInstance().recordException(e);
      }
      adapter.setDayShifts(shiftList);
      // While a scroll is running, automatic notification is turned off and nothing is notified,
      // so the new rows appear on a later notification.
      boolean update = (scrollState == ScrollState.IDLE);
      adapter.setNotifyOnChange(update);
      if (update) {
        adapter.notifyDataSetChanged();
        if (scrollToSelectedDate) {
          // Uses the adapter's selected date and searches the adapter rows, which here include the
          // shift entries.
          int position = findAdapterPosition(adapter.getSelectedDate());
          listView.setSelection(position);
        }
      }
    }
  }

  @Override
  public void onClick(View view) {
    onAddShiftClicked(adapter.getSelectedDate());
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (suppressScrollEvents) {
      return;
    }
    if (selectedPosition == firstVisibleItem) {
      return;
    }

    selectedPosition = firstVisibleItem;
    ShiftEntry item = adapter.getItem(firstVisibleItem);

    ShiftCalendar date = null;
    if (item != null) {
      date = item.calendar;
    }

    selectedDate = date;
    if (listener != null) {
      listener.onDateScrolled(selectedDate);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // Every non-idle state counts as SCROLL.
    this.scrollState = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ? ScrollState.IDLE : ScrollState.SCROLL;
  }

  /**
   * A non-zero offset sets the white footer to an invisible spacer of offset minus the bottom
   * button's height, e.g. 600 - 150 = 450px. The footer is removed and re-added so the new size is
   * used, then the selected day's row is scrolled to the top. Zero only removes the footer.
   */
  public void setFooterOffset(int offset) {
    footerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
    if (offset != 0) {
      footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, offset - bottomButton.getHeight()));
      footerView.setVisibility(View.INVISIBLE);

      int position = findItemPosition(adapter.getSelectedDate());
      listView.removeFooterView(footerView);
      listView.addFooterView(footerView);

      listView.setSelectionFromTop(position, 0);
    } else {
      listView.removeFooterView(footerView);
    }
  }

  /**
   * Replaces any earlier listener; null stops every report.
   */
  public void setOnCalendarListViewListener (CalendarListViewListener listener) {
    this.listener = listener;
  }

  /**
   * Copies the elements; they show only after the next refreshShifts.
   */
  public void setPaydayData (List<ShiftData> paydays) {
    paydayShifts.clear();
    paydayShifts.addAll(paydays);
  }

  public void setPrivateList (List<ShiftData> privateList) {
    privateShifts.clear();
    privateShifts.addAll(privateList);
  }

  /**
   * The same steps as scrollToDate, but it never builds the day rows.
   */
  public void setSelectDate (ShiftCalendar date) {
    selectedDate = new ShiftCalendar(date);
    adapter.setSelectedDate(selectedDate);
    int position = findItemPosition(selectedDate);
    selectedPosition = position;
    suppressScrollEvents = true;
    listView.setSelectionFromTop(position, 0);
    suppressScrollEvents = false;
  }

  /**
   * Copies the elements; they show only after the next refreshShifts.
   */
  public void setShiftData (List<ShiftData> shiftsData) {
    shifts.clear();
    shifts.addAll(shiftsData);
  }
}
