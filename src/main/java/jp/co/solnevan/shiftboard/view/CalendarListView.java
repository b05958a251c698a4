/*
 * Shows one day's schedule as a list. The list holds a date header row, then that day's private
 * events, the shift entries, and matching paydays, sorted together. Shift entries come from
 * ShiftDataDao for the selected day, or from setShiftData and addShift, while private and payday
 * lists come from their setters. Each data change runs refreshItems, which snapshots the lists,
 * rebuilds the adapter and scrolls. Scrolling updates selectedDate and notifies the
 * CalendarListViewListener. setHeaderDate fills in the title, weekday color and holiday name, and
 * loads holidays once per month.
 */
package jp.co.solnevan.shiftboard.view;

import androidx.collection.SimpleArrayMap;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.adapter.MyShiftCalendarAdapter;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.dto.shift.ShiftEntry;
import jp.co.solnevan.shiftboard.ds.masterdao.HolidayDao;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.master.entity.HolidayEntity;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftDataComparator;

/**
 * カレンダーを表示するListView
 */
public class CalendarListView extends FrameLayout implements MyShiftCalendarAdapter.ShiftActionListener,
        AbsListView.OnScrollListener {
    private List<ShiftEntry> headerItems = new ArrayList<>();
    private List<ShiftEntry> visibleItems = new ArrayList<>();
    private MyShiftCalendarAdapter adapter;
    private TextView titleText;
    private TextView weekNameText;
    private TextView holidayNameText;
    private ListView listView;
    private CalendarListViewListener calendarListener;
    private ShiftCalendar selectedDate;
    private int selectedPosition = 0;
    /**
     * While true, onScroll ignores events, so scroll positions set by code are not treated as user
     * scrolls.
     */
    boolean updating = false;
    private List<ShiftData> shiftDataList = new ArrayList<>();
    private List<ShiftData> privateDataList = new ArrayList<>();
    private List<ShiftData> paydayDataList = new ArrayList<>();

    /**
     * Guards the copy of the source lists into the current* snapshots and the rebuild in
     * refreshItems.
     */
    private final Object lock = new Object();
    private List<ShiftData> currentShiftList = new ArrayList<>();
    private List<ShiftData> currentPrivateList = new ArrayList<>();
    private List<ShiftData> currentPaydayList = new ArrayList<>();
    private HolidayDao holidayRepository = new HolidayDao(getContext());
    /**
     * Keys are year * 100 + month, so month 11 of year Y becomes Y*100+11 and each month's
     * holidays are queried only once.
     */
    private HashSet<Integer> loadedMonths = new HashSet<>();
    private SimpleArrayMap<ShiftCalendar, HolidayEntity> holidayMap = new SimpleArrayMap<>();

    private void addDateHeader(ShiftCalendar date) {
        // The header list always holds exactly one entry, replacing the previous header.
        headerItems.clear();
        ShiftCalendar dt = new ShiftCalendar(date.getYear(), date.getMonth(), date.getDayOfMonth());
        ShiftCalendar ds = new ShiftCalendar(dt.getYear(), dt.getMonth(), dt.getDayOfMonth());
        if (ds.isSameDay(selectedDate)) {
            ds.modified = true;
        }
        ShiftEntry header = new ShiftEntry();
        header.calendar = new ShiftCalendar(dt);
        // Header rows get count 1, while rows added in refreshItems get count 2.
        header.count = 1;
        ShiftData shiftData = new ShiftData();
        header.shiftData = shiftData;
        //ヘッダ用のダミーデータ
        shiftData.sendFlag = "-1";
        shiftData.startTime = header.calendar.getTime();
        header.shiftData.endTime = header.calendar.getTime();
        adapter.add(header);
        headerItems.add(header);
        adapter.setItems(headerItems);
    }

    /*
     * 表示されているアイテムリスト内のポジションを取得する
     * @param date 基準日
     * @return item.dateがdateの日付と一致したときのpositionを返却する
     * 一致しない場合はListのサイズを返却する
     */
    private int indexOfDate(ShiftCalendar date) {
        // The first entry on the same day matches; returns visibleItems.size() when none does.
        int position = 0;
        for (ShiftEntry item : visibleItems) {
            if (item.calendar.isSameDay(date)) {
                break;
            }
            position++;
        }
        return position;
    }

    /*
     * アダプタアイテムリスト内のポジションを取得する
     * @param date 基準日
     * @return item.dateがdateの日付と一致したときのpositionを返却する
     * 一致しない場合はアイテム数を返却する
     */
    private int positionOfDate(ShiftCalendar date) {
        // Searches the adapter's current items rather than visibleItems; for items [header of the
        // 5th, shift of the 5th] and the 5th, the result is 0.
        int position;
        for (position = 0; position < adapter.getCount(); position++) {
            ShiftEntry item = adapter.getItem(position);
            if (item != null && item.calendar.isSameDay(date)) {
                break;
            }
        }
        return position;
    }

    private void initView() {
        // Set for the whole setup, so the scroll listener ignores the initial setSelection.
        updating = true;
        //現在の日付を取得
        selectedDate = new ShiftCalendar();
        // Time is cleared so the date matches list entries and holiday keys by day.
        selectedDate.clearTime();
        //レイアウトをインフレート
        View view = LayoutInflater.from(getContext()).inflate(R.layout.my_shift_calendar_list_base_listview, this);
        //フォントスケールの取得
        float fontScale = getContext().getResources().getConfiguration().fontScale;
        titleText = (TextView) view.findViewById(R.id.my_shift_calendar_list_data_title);
        // getDimension already applies the user's font scale to sp values, so dividing by
        // fontScale keeps these texts at a fixed size.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.small) / fontScale);
        weekNameText = (TextView) view.findViewById(R.id.my_shift_calendar_list_data_week_name);
        weekNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.small) / fontScale);
        holidayNameText = (TextView) view.findViewById(R.id.my_shift_calendar_list_holiday_name);
        holidayNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.small) / fontScale);
        // リスビューの設定
        listView = (ListView) view.findViewById(R.id.my_shift_expandable_list_view);
        // Friction 50 times the system default makes flings stop almost at once.
        listView.setFriction(ViewConfiguration.getScrollFriction() * 50);
        // アダプターの設定
        adapter = new MyShiftCalendarAdapter(getContext(),
                R.layout.my_shift_calendar_list_base_listview,
                this);
        //日付ヘッダを追加
        addDateHeader(new ShiftCalendar());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        //ポジション取得
        int position = positionOfDate(selectedDate);
        //リストビューをスクロール
        listView.setSelection(position);
        //カレンダー更新
        updating = false;
        setHeaderDate(selectedDate);
    }

    public CalendarListView(Context context) {
        this(context, null, 0);
    }


    public CalendarListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    /**
     * アイテムを更新
     */
    private void refreshItems(ShiftCalendar currentDate) {
        //排他制御で安全にアイテム追加を行う
        synchronized (lock) {
            currentShiftList.clear();
            // Snapshots are taken, so the rebuild below works on copies and not on the lists the
            // setters change.
            currentPrivateList.clear();
            currentPaydayList.clear();
            currentShiftList.addAll(shiftDataList);
            currentPrivateList.addAll(privateDataList);
            currentPaydayList.addAll(paydayDataList);

            List<ShiftEntry> tmp = new ArrayList<>();
            addDateHeader(currentDate);
            tmp.clear();
            tmp.addAll(headerItems);

            // 当日のプライベートの日程を追加する
            for (ShiftData private_data : currentPrivateList) {
                // Private events are kept only when their formatted date string equals that of
                // currentDate, so they match by calendar day whatever their time.
                if (DateUtils.formatDateJapanese(private_data.startTime).equals(DateUtils.formatDateJapanese(currentDate.getTime()))) {
                    //リストビューに行を追加
                    ShiftCalendar ds = new ShiftCalendar(private_data.startTime.getTime());
                    ShiftEntry data = new ShiftEntry();
                    data.calendar = ds;
                    ds.clearTime();
                    data.shiftData = private_data;
                    data.count = 2;
                    tmp.add(data);
                }
            }

            // 本来のバイトのシフトを追加する
            for (ShiftData shiftData: currentShiftList) {
                ShiftCalendar ds;
                if (shiftData.startTime == null) {
                    // When startTime is null, getStartDate is used in its place.
                    Date startDate = shiftData.getStartDate();
                    ds = new ShiftCalendar(startDate.getTime());
                } else {
                    ds = new ShiftCalendar(shiftData.startTime.getTime());
                }
                //リストビューに行を追加
                ShiftEntry data = new ShiftEntry();
                data.calendar = ds;
                ds.clearTime();
                data.shiftData = shiftData;
                data.count = 2;
                tmp.add(data);
            }

            // 給料日等を追加する
            for (ShiftData payday: currentPaydayList) {
                // payday.startTime が currentDate と一致する場合
                if (payday.startTime.equals(currentDate.getTime())) {
                    //リストビューに行を追加
                    ShiftCalendar ds = new ShiftCalendar(payday.startTime.getTime());
                    ShiftEntry data = new ShiftEntry();
                    data.calendar = ds;
                    ds.clearTime();
                    data.shiftData = payday;
                    data.count = 2;
                    tmp.add(data);
                }
            }

            //リストの内容をsortする。
            try {
                // Entries are ordered by ShiftDataComparator; a ConcurrentModificationException is
                // recorded to Crashlytics and the list is then shown in insertion order.
                Collections.sort(tmp, new ShiftDataComparator());
            } catch (ConcurrentModificationException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            adapter.clear();
            // The adapter is emptied and refilled with tmp, and tmp is also handed over through
            // setItems.
            adapter.addAll(tmp);
            adapter.setItems(tmp);
            adapter.notifyDataSetChanged();

            //表示オブジェクトを更新
            visibleItems.clear();
            // visibleItems mirrors the adapter so indexOfDate can search it later.
            visibleItems.addAll(tmp);
            //ポジション取得
            int position = positionOfDate(selectedDate);
            //吹き出し表示の場合はスクロールを末尾に移動する
            if (PreferenceHelper.getBooleanPreference(getContext(), "SHOW_BALLOON1")) {
                scrollToBottom();
            } else {
                //リストビューをスクロール
                listView.setSelection(position);
            }
        }
    }

    /**
     * ヘッダ日付を設定
     */
    private void setHeaderDate(ShiftCalendar date) {
        //タイトル用に書式変換をかける
        String titleDate = DateUtils.formatDateJapanese(selectedDate.getTime());
        //タイトルカレンダーの表示内容を変更
        titleText.setText(titleDate);
        //曜日名を追加
        weekNameText.setText(date.getDayOfWeekJa());
        //曜日に応じて文字色を変更
        if (1 == date.getDayOfWeekIndex()) {
            weekNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.view_calendar_header_sunday_title));
        } else if (7 == date.getDayOfWeekIndex()) {
            weekNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.view_calendar_header_saturday_title));
        } else {
            weekNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.view_calendar_header_weekday_title));
        }

        //1度も表示されてないときは新たに読み込む
        if (!loadedMonths.contains(date.getYear() * 100 + date.getMonth())) {
            // The month is marked loaded before the query, so it is not queried again, even when
            // the query finds no holidays.
            loadedMonths.add(date.getYear() * 100 + date.getMonth());
            List<HolidayEntity> list = holidayRepository.getHolidaysOfMonth(
                    date.getYear(), date.getMonth());
            for (HolidayEntity item : list) {
                ShiftCalendar day = new ShiftCalendar(item.holiday.getTime());
                holidayMap.put(day, item);
            }
        }

        //祝日の場合はヘッダに表示
        if (holidayMap.containsKey(date)) {
            holidayNameText.setVisibility(View.VISIBLE);
            //祝日名を表示
            holidayNameText.setText(holidayMap.get(selectedDate).holidayName);
            // A holiday overrides the weekday color with the Sunday color.
            weekNameText.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.view_calendar_header_sunday_title));
        } else {
            holidayNameText.setVisibility(View.GONE);
        }
    }

    // 以下MyShiftCalendarAdapter.ShiftActionListenerより

    @Override
    public void onShiftLongClick(int position, ShiftData shiftData) {
        if (null != calendarListener) {
            // A long press is reported as onShiftSelected, and a plain tap below as
            // onShiftChanged.
            calendarListener.onShiftSelected(shiftData);
        }
    }

    @Override
    public void onShiftClick(int position, ShiftData shiftData) {
        if (null != calendarListener) {
            calendarListener.onShiftChanged(position, shiftData);
        }
    }

    @Override
    public void onAddShiftClick(ShiftCalendar date) {
        if (null != calendarListener) {
            calendarListener.onHeaderDateChanged(date);
        }
    }

    // 以上MyShiftCalendarAdapter.ShiftActionListenerより


    /**
     * Shiftを追加
     */
    public void addShift(ShiftData shiftData) {
        //バイト日程リストに追加
        shiftDataList.add(shiftData);
        //表示を更新する
        refreshItems(selectedDate);
        //日付を更新する
        ShiftCalendar ds = new ShiftCalendar(shiftData.startTime.getTime());
        ds.clearTime();
        setSelectDate(ds);
    }

    /**
     * リストビューを一番下にスクロールを移動する
     */
    public void scrollToBottom() {
        // The adapter always holds at least the header row once built, so the target index is 0 or
        // more.
        listView.smoothScrollToPosition(adapter.getCount() - 1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 画面の表示を更新中の場合は処理を行わない
        if (updating) {
            return;
        }

        //吹き出し表示の場合はスクロールに伴い吹き出し画像の高さを変更
        if (PreferenceHelper.getBooleanPreference(getContext(), "SHOW_BALLOON1")) {
            // The listener gets this view's height while visibleItemCount + firstVisibleItem is at
            // most totalItemCount, and 128 otherwise.
            final int h = getHeight();
            if(visibleItemCount+firstVisibleItem <= totalItemCount) {
                this.calendarListener.onBalloonHeightChanged(h);
            } else {
                this.calendarListener.onBalloonHeightChanged(128);
            }
        }

        //一番上に表示されているポジションを保持
        if (selectedPosition == firstVisibleItem) {
            return;
        }
        selectedPosition = firstVisibleItem;
        //現在のオブジェクトを取得
        ShiftEntry entry = adapter.getItem(firstVisibleItem);
        //日付を更新
        ShiftCalendar tmpDate = (null != entry) ? entry.calendar : null;
        // The date of the top row becomes the selection, or null when there is no entry at that
        // position.
        selectedDate = tmpDate;
        if (null != calendarListener) {
            calendarListener.onDateScrolled(tmpDate);
        }
    }

    public interface CalendarListViewListener {
        /**
         * 日付がスクロールされたときに発生するイベント
         */
        void onDateScrolled(ShiftCalendar date);

        /**
         * シフトを長押しでタップしたイベント
         */
        void onShiftSelected(ShiftData data);

        /**
         * シフトを長押しせず、タップしたイベント
         */
        void onShiftChanged(int position, ShiftData data);

        /**
         * 日付をタップしたときに発生するイベント
         */
        void onHeaderDateChanged(ShiftCalendar date);

        /**
         * シフトリスト画面をスクロールした際に発生するイベント。
         * 吹き出しの高さを変更するためのイベント
         */
        void onBalloonHeightChanged(int height);

    }

    public void setOnCalendarListViewListener(CalendarListViewListener listener) {
        calendarListener = listener;
    }

    /**
     * 給料日等の情報をセットし、表示を更新する
     */
    public void setPaydayData(List<ShiftData> payDay) {
        paydayDataList.clear();
        paydayDataList.addAll(payDay);
        refreshItems(selectedDate);
    }

    /**
     * プライベート日程をセットし、表示を更新する
     */
    public void setPrivateList(List<ShiftData> privateList) {
        privateDataList.clear();
        privateDataList.addAll(privateList);
        refreshItems(selectedDate);
    }

    /**
      * 指定日に移動する<br>
      *
      * @param date スクロールする日時
     **/
    public void setSelectDate(ShiftCalendar date) {
        selectedDate = date;
        // The position comes from visibleItems, which is the list shown before this reload.
        int position = indexOfDate(date);
        selectedPosition = position;
        //画面の移動を処理中に設定
        updating = true;
        listView.setSelection(position);
        //画面の移動を処理終了に設定
        updating = false;
        //指定した日のカレンダーの表示内容に変更
        setHeaderDate(date);
        //表示範囲を指定
        ShiftCalendar tmpStart = new ShiftCalendar(selectedDate);
        // selectedDate is the same object as date, so it is moved forward one day to build the end
        // bound and then moved back; for the 5th the range runs from the 5th to the 6th.
        selectedDate.add(Calendar.DAY_OF_MONTH, 1);
        ShiftCalendar tmpEnd = new ShiftCalendar(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDayOfMonth());
        selectedDate.add(Calendar.DAY_OF_MONTH, -1);

        ShiftDataDao shiftDataRepository = new ShiftDataDao(getContext());
        // 設定に応じて取得するシフトを切り替える
        if (PreferenceHelper.getBooleanPreference(getContext(), "KEY_DISPLAY_PREF_LIST")) {
            shiftDataList = shiftDataRepository.findEntriesInRange(tmpStart, tmpEnd);
        } else {
            shiftDataList = shiftDataRepository.findHopeEntriesInRange(tmpStart, tmpEnd);
        }
        //日付ヘッダを追加
        addDateHeader(selectedDate);
        //リスト項目をリフレッシュ
        refreshItems(selectedDate);
    }

    /**
     * 今の設定 (吹き出し表示の有無など) で表示を作り直す
     */
    public void refreshCalendarState() {
        // Rebuilds the list with current preferences, such as SHOW_BALLOON1, without reloading
        // from the DAO.
        refreshItems(selectedDate);
    }

    public void setShiftData(List<ShiftData> data) {
        shiftDataList.clear();
        shiftDataList.addAll(data);
        refreshItems(selectedDate);
    }
}
