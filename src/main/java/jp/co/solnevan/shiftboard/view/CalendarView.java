/*
 * Draws a vertically scrolling month calendar as a stack of week rows, one inflated cell holder
 * per day, keyed in holdersByTime by that day's millis. rebuildCalendar builds the selected month
 * plus two months on each side and fetches holidays per month into weekShiftLists. Any scroll
 * movement pages one month: scrollToDay smooth-scrolls to the new month, and onScrollAnimationEnd
 * then repaints text colours, animates the scroll view's height to the new month's row count, and
 * recycleWeeks adds a month on the far side while dropping one behind. Shift and payday lists are
 * turned on a background task, under lock, into per-day flag bits (dayIconFlags) and per-day
 * colour strings (dayIconStrings), which setupIcon draws into each cell. selectDay and
 * selectDayBackup hold the current and previous selection, and the listener is told about settles,
 * selections, reselections and height changes.
 */
package jp.co.solnevan.shiftboard.view;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.ds.master.entity.HolidayEntity;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.shift.ShiftEntry;
import jp.co.solnevan.shiftboard.ds.masterdao.HolidayDao;
import jp.co.solnevan.shiftboard.repository.OneShotColorRepository;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftColor;
import jp.co.solnevan.shiftboard.util.ShiftDataComparator;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.util.ViewHelper;

public class CalendarView extends LinearLayout
        implements View.OnClickListener, SBScrollView.ScrollViewListener, SBScrollView.ScrollAnimationListener {

    /**
     * Counts the week rows the month of date spans, starting from the 1st of that month. For
     * weekType 0 it sets Monday as the first day of week before taking the largest WEEK_OF_MONTH;
     * otherwise it keeps the first day of week the new ShiftCalendar starts with. addWeekRows,
     * recycleWeeks and animateHeightChange all size their work from this count.
     */
    private int getWeekCount(ShiftCalendar date) {
        ShiftCalendar cal = new ShiftCalendar(date.getYear(), date.getMonth(), 1);
        if (weekType == 0) { // 月曜始まり
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            return cal.getActualMaximum(Calendar.WEEK_OF_MONTH);
        } else {
            return cal.getActualMaximum(Calendar.WEEK_OF_MONTH);
        }
    }
    // ====================================================================================================

    public static final class WeekType {
    }

    private static final class Position {
    }

    /**
     * CalendarViewに関するイベントリスナ
     */
    public interface CalendarViewListener {
        /**
         * Called from onScrollAnimationEnd with selectDay, once the month scroll has ended and
         * rows have been recycled.
         */
        void onScrollSettled(ShiftCalendar changedMonth);

        /**
         * Called from onClick when the tapped day differs from the previous selection;
         * scrollToPage is true when the tap moved into another month.
         */
        void onDaySelected(ShiftCalendar date, boolean scrollToPage);

        void onDayReselected(ShiftCalendar date); // 変更なくユーザが再選択
        /**
         * Called on every frame of the height animation in animateHeightChange.
         */
        void onHeightChanged();
    }

    /**
     * May stay null; every call site checks it before use.
     */
    private CalendarView.CalendarViewListener listener;

    private int weekType; // 1: 日曜始まり、0: 月曜始まり
    private View weekSundayHeader;
    private View weekMondayHeader;
    private SBScrollView scrollView;
    private LinearLayout daysContainer;

    private ShiftCalendar selectDay = null; // ユーザが選択中の日付
    private ShiftCalendar selectDayBackup; // 表示月変更前の日付

    private LayoutInflater layoutInflater;

    // 表示月変更のスクロール中はtrue
    private boolean isAnimating = false;
    /**
     * Set by scrollToDay; when true, onScrollAnimationEnd repaints the selection once the scroll
     * ends, and it is set back to true afterwards.
     */
    private boolean needsRefresh;
    /**
     * Direction of the last scrollToDay, handed to recycleWeeks so rows are added and removed on
     * the matching sides.
     */
    private boolean scrollForward;

    // ================================================================================

    // 選択中の日のセル
    private CalendarViewHolder selectedHolder;
    // 月ごとの祝日リストを保持
    private LongSparseArray<List<HolidayEntity>> weekShiftLists = new LongSparseArray<>();
    // 日付ごとのホルダーを保持
    private LongSparseArray<CalendarViewHolder> holdersByTime = new LongSparseArray<>();
    // 選択中の月のセルのホルダーを保持
    private ArrayList<CalendarViewHolder> boundHolders = new ArrayList<>();

    // ================================================================================

    private List<ShiftData> shiftDataList = new ArrayList<>(); // シフト情報データ
    /**
     * Set by setPaydayData; merged with shiftDataList whenever flags and colours are rebuilt.
     */
    private List<ShiftData> paydayDataList = new ArrayList<>(); // 給料日データ

    /**
     * Filled from shiftDataList by setShiftData's background task while it holds lock, so the loop
     * works on a snapshot.
     */
    private List<ShiftData> shiftDataCopy = new ArrayList<ShiftData>(); // シフト情報データのコピー
    private List<ShiftData> paydayDataCopy = new ArrayList<ShiftData>(); // 給料日データのコピー
    /**
     * Each value is the bitwise OR of getIconFlag for every entry starting on that midnight, e.g.
     * a regular shift (16) plus a payday (4096) gives 4112.
     */
    private LongSparseArray<Integer> dayIconFlags = new LongSparseArray<>(); // 日付別フラグ集合Map
    /**
     * Each value is three comma-separated codes, one per icon slot, built by
     * DialogHelper.buildShiftColorMap and parsed by setupIcon.
     */
    private LongSparseArray<String> dayIconStrings = new LongSparseArray<>(); // 日付別色表示情報Map

    /**
     * Guards additions to shiftDataList, the rebuild of both icon maps on the background thread,
     * and setupIcon's reads of those maps.
     */
    private final Object lock = new Object();

    // ================================================================================

    private int pendingScrollOffset;

    /**
     * Views of one day cell; rootView carries the day's millis as its tag, which onClick,
     * setupIcon and rebindHolders read back.
     */
    private class CalendarViewHolder {

        FrameLayout rootView;
        TextView dayText;
        /**
         * icon0 to icon2 show the three slots of the day's colour entry; dummyIcon is only used by
         * addShift for its pop animation.
         */
        SBShiftIconView dummyIcon, icon0, icon1, icon2; // アイコン領域
        /**
         * Shown when the day's flags include the payday bit 0x1000.
         */
        ImageView paydayIcon; // 給料日アイコン
    }

    public CalendarView(Context context) {
        this(context, null, 0);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here; initViews builds the whole calendar at once,
     * with Sunday-start weeks until setWeekType changes that.
     */
    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Returns true, changing nothing, when the date's year is out of range, meaning the caller
     * must stop. Otherwise it saves the current selection into selectDayBackup, moves selectDay
     * to date in place, and returns false.
     */
    private boolean failsToSelect(ShiftCalendar date) {
        if (!ShiftCalendar.isValidYear(date.getYear())) { // 日付が変更出来る範囲外を選択しない
            return true;
        }
        // Both values are copied into the existing objects, so anyone holding the reference from
        // getSelectDay sees the change.
        selectDayBackup.setTimeInMillis(selectDay.getTimeInMillis());
        selectDay.setTimeInMillis(date.getTimeInMillis());
        return false;
    }

    private void initViews() {
        // メンバ初期化
        selectDay = new ShiftCalendar();
        // Clearing the time makes selectDay's millis equal the midnight keys used in
        // holdersByTime.
        selectDay.clearTime();
        selectDayBackup = new ShiftCalendar(selectDay);

        // カレンダー用layoutを適用
        layoutInflater = LayoutInflater.from(getContext());
        View rootView = layoutInflater.inflate(R.layout.view_calendar, this);

        // 画像等の要素取得
        weekSundayHeader = rootView.findViewById(R.id.view_calendar_week_sunday_start);
        weekMondayHeader = rootView.findViewById(R.id.view_calendar_week_monday_start);
        scrollView = (SBScrollView) rootView.findViewById(R.id.view_calendar_days_scrollview);
        daysContainer = (LinearLayout) rootView.findViewById(R.id.view_calendar_days_container);

        // 週初めの変更
        weekType = 1;
        // Matches weekType 1 set just above: only the Sunday-start header is shown.
        weekSundayHeader.setVisibility(VISIBLE);
        weekMondayHeader.setVisibility(GONE);

        // カレンダー再描画
        rebuildCalendar(true, selectDay);

        // Both scroll listeners are attached after rebuildCalendar, so scrolling done while the
        // first rows are built reaches neither of them.
        scrollView.setFlingEnabled(false); // scrollViewのフリック無効
        scrollView.setOnScrollAnimationListener(this);
        scrollView.setOnScrollViewListener(this);
    }

    /**
     * Rebuilds rows around disp: both selection fields become copies of disp, holidays are fetched
     * for seven months, disp's month is appended and its measured height fixes the scroll view's
     * height, then two months are added on each side and disp is selected. Example: disp in June
     * fetches holidays for March through September and builds rows for April through August.
     */
    private void rebuildCalendar(boolean updateHistory, ShiftCalendar disp) {
        // 表示した日付の履歴を保存
        selectDayBackup = new ShiftCalendar(disp);
        selectDay = new ShiftCalendar(disp);

        // 3ヶ月前の月初から7ヶ月分の祝日を取得
        ShiftCalendar firstDayOfWeek = new ShiftCalendar(disp);
        // Day 1 is set before stepping months, so every step lands on a first of month and the key
        // matches the one updateDayTextColor builds from a cell's date.
        firstDayOfWeek.setDayOfMonth(1);
        firstDayOfWeek.addMonths(-3);
        List<HolidayEntity> rows;
        for (int i = 0; i < 7; i++) {
            rows = new HolidayDao(getContext()).getHolidaysOfMonth(firstDayOfWeek.getYear(), firstDayOfWeek.getMonth());
            // Keyed by the millis of that first of month; loadNextWeeks and loadPrevWeeks skip
            // months already present here.
            weekShiftLists.put(new ShiftCalendar(firstDayOfWeek).getTimeInMillis(), rows);
            firstDayOfWeek.addMonths(1);
        }

        // disp's month is appended first; the height addWeekRows returns, the sum of its measured
        // rows, becomes the scroll view's height so exactly one month shows.
        ShiftCalendar curCalendar = new ShiftCalendar(disp);
        // 表示月の週を末尾に追加し、その高さを取得
        int monthHeight = addWeekRows(curCalendar.getYear(), curCalendar.getMonth(), -1);

        // 表示月の高さをscrollViewに設定
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // Example: a five-row month with rows measured at 120 px sets the height to 600.
        params.height = monthHeight;
        scrollView.setLayoutParams(params);
        // 前後2ヶ月分の週を追加
        loadPrevWeeks(1);
        // Each previous month is inserted at index 0, so month -1 goes on top first and month -2
        // then lands above it; next months are appended in order. After these, updateSelection
        // runs with updateHistory as its resetDate, so a true value in the current month selects
        // today.
        loadPrevWeeks(2);
        loadNextWeeks(1);
        loadNextWeeks(2);

        // 一旦選択だけ反映
        updateSelection(selectDay.getTimeInMillis(), updateHistory);

        // 月末の日にフォーカス
        ShiftCalendar focusTime = new ShiftCalendar(disp);
        // The last day of disp's month is looked up to hand focus to its cell; if that cell was
        // not built, the whole calendar is rebuilt from selectDay instead.
        focusTime.setDayOfMonth(focusTime.getLastDayOfMonth());
        CalendarViewHolder holder = holdersByTime.get(focusTime.getTimeInMillis());
        if (holder == null) {
            resetCalendar();
        } else {
            holder.rootView.getParent().requestChildFocus(holder.rootView, holder.rootView);
        }
    }

    // 選択中の日付でカレンダーを作り直す
    private void resetCalendar() {
        // Rebuilds every row around selectDay: scrolling and the scroll listener are turned off
        // first, so removing the views and jumping to the top raise no month change, then colours
        // of the selected month are refreshed and both are turned back on. The false passed to
        // rebuildCalendar keeps the selected day instead of snapping to today.
        holdersByTime.clear();
        scrollView.setScrollable(false);
        scrollView.setOnScrollViewListener(null);
        daysContainer.removeAllViews();
        scrollView.scrollTo(0, 0);
        rebuildCalendar(false, selectDay);
        rebindHolders();
        scrollView.setOnScrollViewListener(this);
        scrollView.setScrollable(true);
    }

    // カレンダーを初期化して日付を合わせる振る舞い
    private void resetCalendarTo(ShiftCalendar date) {
        // Same steps as resetCalendar, but the rows are rebuilt around date rather than selectDay.
        holdersByTime.clear();
        scrollView.setScrollable(false);
        scrollView.setOnScrollViewListener(null);
        daysContainer.removeAllViews();
        scrollView.scrollTo(0, 0);

        rebuildCalendar(false, date);
        rebindHolders();
        scrollView.setOnScrollViewListener(this);
        scrollView.setScrollable(true);
    }

    /**
     * After a month scroll, adds the month two past the new selection on the side moved toward and
     * removes the month now three away on the other side, so two months stay on each side.
     * newEndTime is changed in place.
     */
    private void recycleWeeks(ShiftCalendar newEndTime, boolean forward) {
        int keep = 2; // 残しておく月の数

        int recycledWeeks; // 外すviewの件数
        int startDay;
        int busyDaysDiff = 0;
        if (forward) {
            // A zero height means no rows were added (year out of range or rows already present),
            // so nothing is removed either.
            if (loadNextWeeks(keep) == 0) {
                return;
            }
            // Moves to the last day of the month three back; day 1 is set first so the month step
            // cannot clamp the day.
            newEndTime.setDayOfMonth(1);
            newEndTime.addMonths(-3);
            newEndTime.setDayOfMonth(newEndTime.getLastDayOfMonth());
            startDay = newEndTime.getDayOfWeekIndex();
            recycledWeeks = getWeekCount(newEndTime);
            // If that last day ends a row (index 7 with Sunday start, 1 with Monday start), all of
            // its rows belong to it; otherwise its last row also holds days of the next month and
            // is kept, so one fewer row is removed. Example: Sunday start, a five-row month ending
            // on a Wednesday removes four rows.
            if (weekType == 1 && startDay == 7 || weekType == 0 && startDay == 1) {
                busyDaysDiff = 0;
            } else {
                busyDaysDiff = -1;
            }
            int toRemovedWeeks = recycledWeeks + busyDaysDiff;
            int deltaY = 0; // viewを外すとscrollViewの位置も変わるので直す必要がある
            // Rows are removed from the top, one whole week per pass; each day's millis tag read
            // here must be the key bindDateTag stored, so its holder is dropped from
            // holdersByTime.
            for (int i = 0; i < toRemovedWeeks; i++) {
                ViewGroup weekView = (ViewGroup) daysContainer.getChildAt(0);
                for (int j = 0; j < 7; j++) {
                    ViewGroup dayParent = (ViewGroup) weekView.getChildAt(j);
                    View dayView = dayParent.getChildAt(0);
                    long dayTime = (long) dayView.getTag();
                    holdersByTime.remove(dayTime);
                }
                deltaY += weekView.getHeight();
                daysContainer.removeViewAt(0);
            }
            // Removing rows above the viewport shifts content up by deltaY, so the scroll position
            // is reduced by the same amount to keep the current month in place.
            scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() - deltaY);
        } else {
            // Rows for the new earlier month are inserted on top, so the scroll position is moved
            // down by their height before anything else to keep the view steady.
            int deltaY = loadPrevWeeks(keep);
            scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() + deltaY);
            if (deltaY == 0) {
                return;
            }

            // Moves to the 1st of the month three ahead, which is the month now at the bottom.
            newEndTime.setDayOfMonth(1);
            newEndTime.addMonths(3);
            startDay = newEndTime.getDayOfWeekIndex();
            recycledWeeks = getWeekCount(newEndTime);
            // If that 1st starts a row (index 1 with Sunday start, 2 with Monday start), every row
            // of the month is removed; otherwise its first row also holds days of the previous
            // month and is kept.
            if (weekType == 1 && startDay == 1 || weekType == 0 && startDay == 2) {
                busyDaysDiff = 0;
            } else {
                busyDaysDiff = -1;
            }
            int toRemovedWeeks = recycledWeeks + busyDaysDiff;
            // Rows are removed from the bottom, below the viewport, so the scroll position needs
            // no correction.
            for (int i = 0; i < toRemovedWeeks; i++) {
                ViewGroup weekView = (ViewGroup) daysContainer.getChildAt(daysContainer.getChildCount() - 1);
                for (int j = 0; j < 7; j++) {
                    ViewGroup dayParent = (ViewGroup) weekView.getChildAt(j);
                    View dayView = dayParent.getChildAt(0);
                    long dayTime = (long) dayView.getTag();
                    holdersByTime.remove(dayTime);
                }
                daysContainer.removeViewAt(daysContainer.getChildCount() - 1);
            }
        }
    }

    /**
     * Starts a month-change scroll: it blocks user scrolling, sets isAnimating so taps and scroll
     * callbacks are ignored, and stores direction and needsRefresh for onScrollAnimationEnd.
     */
    private void scrollToDay(ShiftCalendar date, boolean forward, boolean needsRefresh) {
        scrollView.setScrollable(false);
        isAnimating = true;
        this.scrollForward = forward;
        this.needsRefresh = needsRefresh;

        ShiftCalendar scrollDate = new ShiftCalendar(date);
        scrollDate.setDayOfMonth(1);
        // The row holding the 1st of date's month is the scroll target; if that cell was not
        // built, the calendar is rebuilt instead.
        CalendarViewHolder holder = holdersByTime.get(scrollDate.getTimeInMillis());
        if (holder == null) {
            resetCalendar();
        } else {
            // A cell's grandparent is its week row, whose top is the scroll offset of that week.
            View week = (View) holder.rootView.getParent().getParent();
            scrollView.smoothScrollTo(week.getTop(), 300L);
        }
    }

    /**
     * Moves the highlight to the day at dateTimeMillis. With resetDate set and that day in the
     * current month, today at midnight is selected instead, e.g. scrolling into the current month
     * lands on today rather than on the 1st.
     */
    private void updateSelection(long dateTimeMillis, boolean resetDate) {
        ShiftCalendar dateCal = new ShiftCalendar(dateTimeMillis);
        ShiftCalendar today = new ShiftCalendar();
        if (resetDate && dateCal.isSameMonth(today)) {
            today.clearTime();
            dateCal = today;
        }
        // An out-of-range year leaves both the selection and the highlight unchanged.
        if (failsToSelect(dateCal)) {
            return;
        }
        // The previous cell goes back to white before the new one is looked up.
        if (selectedHolder != null) {
            selectedHolder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        selectedHolder = this.holdersByTime.get(selectDay.getTimeInMillis());
        // A missing cell for the new selection triggers a full rebuild around it.
        if (selectedHolder == null) {
            resetCalendar();
        } else {
            selectedHolder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.select_day));
        }
    }

    /**
     * The tag stored here is the day's millis, the value every lookup by a cell view relies on.
     */
    private void bindDateTag(ShiftCalendar date, CalendarViewHolder holder) {
        holder.rootView.setTag(date.getTimeInMillis());
    }

    /**
     * Later holders for the same day replace earlier ones, so addWeekRows skips rows that already
     * exist.
     */
    private void cacheHolder(ShiftCalendar date, CalendarViewHolder holder) {
        holdersByTime.put(date.getTimeInMillis(), holder);
    }

    /**
     * Colours a day number: Sunday, Saturday or weekday colour, each with a second variant for
     * days outside selectDay's month, and holidays use the Sunday colour. Because the choice
     * depends on selectDay's month, rebindHolders must rerun it after the selection changes month.
     */
    private void updateDayTextColor(ShiftCalendar date, CalendarViewHolder holder) {
        // 日、土の色を決める
        int dayOfWeek = date.getDayOfWeekIndex();
        int dayColor;
        if (dayOfWeek == Calendar.SUNDAY) {
            dayColor = ContextCompat.getColor(getContext(), (selectDay.isSameMonthNullSafe(date)) ?
                    R.color.view_calendar_header_sunday_title :
                    R.color.view_calendar_header_prev_sunday_title);
        } else if (dayOfWeek == Calendar.SATURDAY) {
            dayColor = ContextCompat.getColor(getContext(), (selectDay.isSameMonthNullSafe(date)) ?
                    R.color.view_calendar_header_saturday_title :
                    R.color.view_calendar_header_prev_saturday_title);
        } else {
            dayColor = ContextCompat.getColor(getContext(), (selectDay.isSameMonthNullSafe(date)) ?
                    R.color.view_calendar_header_weekday_title :
                    R.color.view_calendar_header_prev_weekday_title);
        }

        // Holidays are looked up under the 1st of the cell's month, the same key rebuildCalendar
        // and the load methods store.
        ShiftCalendar firstDayTime = new ShiftCalendar(date);
        firstDayTime.setDayOfMonth(1);
        List<HolidayEntity> shifts = this.weekShiftLists.get(firstDayTime.getTimeInMillis());
        if (shifts != null && shifts.size() != 0) {
            for (HolidayEntity info : shifts) {
                // A holiday only matches when its millis equal the cell date's millis exactly, so
                // both must be the same midnight.
                if (info.holiday.getTime() == date.getTimeInMillis()) { // 祝日の日付に合致
                    dayColor = ContextCompat.getColor(getContext(), (selectDay.isSameMonthNullSafe(date)) ?
                            R.color.view_calendar_header_sunday_title :
                            R.color.view_calendar_header_prev_sunday_title);
                    break;
                }
            }
        }
        holder.dayText.setTextColor(dayColor);
    }

    /**
     * Animates the scroll view's height to the row count of selectDay's month times the height of
     * the first row, starting from the current height.
     */
    private void animateHeightChange() {
        int newWeekCount = getWeekCount(selectDay);
        View sampleWeekItem = daysContainer.getChildAt(0);
        int newHeight = 0;
        for (int i = 0; i < newWeekCount; i++) {
            // Every row is taken to be as tall as the first one; for example six rows of 120 px
            // give 720.
            newHeight += sampleWeekItem.getHeight();
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        int startHeight = params.height;
        int heightDiff = newHeight - startHeight;

        Animation heightChangeAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                // Example: from 600 to 720 px, interpolatedTime 0.5 gives 660.
                params.height = (int) (startHeight + heightDiff * interpolatedTime);
                scrollView.setLayoutParams(params);
                if (listener != null) {
                    listener.onHeightChanged();
                }
            }
        };
        heightChangeAnimation.setDuration(300);
        scrollView.startAnimation(heightChangeAnimation);
    }

    /**
     * Redraws one cell's icons from the two maps, read through clones while holding lock. Slot
     * codes 99, 98 and 97 map to icon types 256, 1 and 65536; any other non-zero code is passed as
     * a colour with type 16. Example: entry "12,0,99" shows icon0 with colour "12", hides icon1
     * and shows icon2 as type 256.
     */
    private void setupIcon(CalendarViewHolder holder) {
        synchronized (this.lock) {
            long dateTimeMillis = (long) holder.rootView.getTag();
            LongSparseArray<String> dayIconStringsBackup = dayIconStrings.clone();
            String flags = dayIconStringsBackup.get(dateTimeMillis);
            // The colour entry holds three comma-separated values, one per icon slot. A missing
            // entry shows no icons, and each "null" part, or one that StringUtils.isBlank accepts, counts as 0.
            // Other text must parse as an int.
            if (flags == null) {
                flags = "0,0,0";
            }

            String[] shiftIcon = flags.split(",");
            if ("null".equals(shiftIcon[0]) || StringUtils.isBlank(shiftIcon[0])) {
                shiftIcon[0] = "0";
            }
            if ("null".equals(shiftIcon[1]) || StringUtils.isBlank(shiftIcon[1])) {
                shiftIcon[1] = "0";
            }
            if ("null".equals(shiftIcon[2]) || StringUtils.isBlank(shiftIcon[2])) {
                shiftIcon[2] = "0";
            }

            int shiftIcon0 = Integer.parseInt(shiftIcon[0]);
            int shiftIcon1 = Integer.parseInt(shiftIcon[1]);
            int shiftIcon2 = Integer.parseInt(shiftIcon[2]);
            // All three slots are hidden first so icons from an earlier binding of the cell do not
            // remain.
            holder.icon0.setVisibility(GONE);
            holder.icon1.setVisibility(GONE);
            holder.icon2.setVisibility(GONE);
            if (shiftIcon0 == 99) {
                holder.icon0.setVisibility(VISIBLE);
                holder.icon0.setIconType(256);
            } else if (shiftIcon0 == 98) {
                holder.icon0.setVisibility(VISIBLE);
                holder.icon0.setIconType(1);
            } else if (shiftIcon0 == 97) {
                holder.icon0.setVisibility(VISIBLE);
                holder.icon0.setIconType(65536);
            } else if (shiftIcon0 != 0) {
                holder.icon0.setVisibility(VISIBLE);
                holder.icon0.setColorAndIconType(String.valueOf(shiftIcon0), 16);
            }
            if (shiftIcon1 == 99) {
                holder.icon1.setVisibility(VISIBLE);
                holder.icon1.setIconType(256);
            } else if (shiftIcon1 == 98) {
                holder.icon1.setVisibility(VISIBLE);
                holder.icon1.setIconType(1);
            } else if (shiftIcon1 == 97) {
                holder.icon1.setVisibility(VISIBLE);
                holder.icon1.setIconType(65536);
            } else if (shiftIcon1 != 0) {
                holder.icon1.setVisibility(VISIBLE);
                holder.icon1.setColorAndIconType(String.valueOf(shiftIcon1), 16);
            }
            if (shiftIcon2 == 99) {
                holder.icon2.setVisibility(VISIBLE);
                holder.icon2.setIconType(256);
            } else if (shiftIcon2 == 98) {
                holder.icon2.setVisibility(VISIBLE);
                holder.icon2.setIconType(1);
            } else if (shiftIcon2 == 97) {
                holder.icon2.setVisibility(VISIBLE);
                holder.icon2.setIconType(65536);
            } else if (shiftIcon2 != 0) {
                holder.icon2.setVisibility(VISIBLE);
                holder.icon2.setColorAndIconType(String.valueOf(shiftIcon2), 16);
            }

            // 日付別フラグ集合の取得
            LongSparseArray<Integer> dayIconFlagsBackup = dayIconFlags.clone();
            // With no flag entry for the day, icon0 and the payday icon are made INVISIBLE, even
            // if the colour entry just showed icon0; icon1 and icon2 keep what the entry gave
            // them.
            boolean hasFlags = (dayIconFlagsBackup.indexOfKey(dateTimeMillis) >= 0);
            // フラグ無し
            if (!hasFlags) {
                holder.icon0.setVisibility(INVISIBLE);
                holder.paydayIcon.setVisibility(INVISIBLE);
                return;
            }

            if (paydayDataList == null || paydayDataList.isEmpty()) {
                holder.paydayIcon.setVisibility(INVISIBLE);
            }
            // A stored null counts as 0; the payday test checks bit 0x1000 (4096), the value
            // getIconFlag gives paydays, so it survives being ORed with other flags.
            int flagSum = dayIconFlagsBackup.get(dateTimeMillis) == null ? 0 : dayIconFlagsBackup.get(dateTimeMillis);
            // 給与日アイコン
            boolean isPayday = ((flagSum & 0x1000) == 0x1000);
            if (isPayday) {
                holder.paydayIcon.setVisibility(VISIBLE);
            } else {
                holder.paydayIcon.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Repaints the cells held from before, whose colours depended on the old selected month, then
     * walks selectDay's month from the 1st, repainting and collecting each cell. If any day of the
     * month has no cell, the calendar is rebuilt and the walk stops.
     */
    private void rebindHolders() {
        ShiftCalendar buffer = new ShiftCalendar();

        for (CalendarViewHolder holder : boundHolders) {
            buffer.setTimeInMillis((long) holder.rootView.getTag());
            updateDayTextColor(buffer, holder);
        }
        boundHolders.clear();

        ShiftCalendar firstDay = new ShiftCalendar(selectDay);
        firstDay.setDayOfMonth(1);
        int firstDayMonth = firstDay.getMonth();

        // The loop ends as soon as adding a day crosses into the next month, e.g. after day 30 in
        // a 30-day month.
        while (firstDayMonth == firstDay.getMonth()) {
            CalendarViewHolder holder = holdersByTime.get(firstDay.getTimeInMillis());
            if (holder == null) {
                resetCalendar();
                return;
            }
            updateDayTextColor(firstDay, holder);
            boundHolders.add(holder);

            firstDay.addDays(1);
        }
    }

    // position: 0なら先頭に、それ以外は末尾に週を追加する。追加した週の高さの合計を返す
    private int addWeekRows(int year, int month, int position) {
        // An out-of-range year adds no rows and reports a height of 0.
        if (!ShiftCalendar.isValidYear(year)) { // 範囲外
            return 0;
        }
        int insertIndex;
        int addedHeight = 0;
        if (position == 0) {
            insertIndex = 0;
        } else {
            // A negative index makes addView append; incrementing it once per row keeps it
            // negative for up to ten rows, more than any month needs. With position 0 the
            // increment keeps inserted rows in date order at the top.
            insertIndex = -10; // 負の位置を指定すると末尾に追加される
        }
        ShiftCalendar dateCal = new ShiftCalendar(year, month, 1);

        // The month's row count, the week-start offset and the step back to the first shown day
        // are worked out next. Sunday start steps back firstDay-1 days, e.g. a Wednesday 1st (4)
        // goes back 3 days to Sunday. Monday start steps back firstDay-2 days, e.g. Wednesday back
        // 2 to Monday, and a Sunday 1st goes back 6.
        int maxWeeks = getWeekCount(dateCal);

        int firstDay = dateCal.get(Calendar.DAY_OF_WEEK);

        // 配置始まりを週の始まりの曜日と合わせる
        int busyDaysDiff = weekType == 1 ? -1 : (firstDay == Calendar.SUNDAY) ? 5 : -2;

        dateCal.addDays((firstDay + busyDaysDiff) * -1);

        ShiftCalendar today = new ShiftCalendar();

        for (int i = 0; i < maxWeeks; i++) {
            // 既に配置済みの時ははじく
            if (holdersByTime.get(dateCal.getTimeInMillis()) != null) {
                // A row whose first day already has a holder is skipped, so a week shared with a
                // neighbouring month is built once; the date still moves on by seven days.
                dateCal.addDays(7);
                continue;
            }
            View v = layoutInflater.inflate(R.layout.view_calendar_week, this, false);
            for (int dayId = 0; dayId < 7; dayId++) { // 一週間のレイアウトに対して当日のデータを設定
                CalendarViewHolder holder = new CalendarViewHolder();

                // The seven day views are found by the ids view_calendar_week_day0 to
                // view_calendar_week_day6.
                int dayViewId = getResources().getIdentifier("view_calendar_week_day" + dayId, "id", getContext().getPackageName());
                holder.rootView = (FrameLayout) v.findViewById(dayViewId);

                // 今日チェック
                holder.rootView.setForeground(dateCal.isSameDay(today) ?
                        ContextCompat.getDrawable(getContext(), R.drawable.shape_my_shift_calendar_grid_today) : null);

                // Days in an out-of-range year get no click listener, so they cannot be tapped.
                if (ShiftCalendar.isValidYear(dateCal.getYear())) { // 範囲外はタップさせない。
                    holder.rootView.setOnClickListener(this);
                }

                float fontScale = getContext().getResources().getConfiguration().fontScale;

                // 表示する日にち
                holder.dayText = (TextView) holder.rootView.findViewById(R.id.view_calendar_day_textview);
                // Text size is set in pixels from the dimension divided by fontScale, cancelling
                // the system font scale.
                holder.dayText.setText(String.valueOf(dateCal.getDayOfMonth()));
                // Dividing by fontScale removes the system font scale from the dimension, so day
                // numbers keep one size.
                holder.dayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.large) / fontScale);
                updateDayTextColor(dateCal, holder);

                // アイコンの非表示設定を初期化
                holder.dummyIcon = (SBShiftIconView)holder.rootView.findViewById(R.id.view_calendar_day_shift_icon_imageview_dummy);
                holder.icon0 = (SBShiftIconView)holder.rootView.findViewById(R.id.view_calendar_day_shift_icon_imageview0);
                holder.icon1 = (SBShiftIconView)holder.rootView.findViewById(R.id.view_calendar_day_shift_icon_imageview1);
                holder.icon2 = (SBShiftIconView)holder.rootView.findViewById(R.id.view_calendar_day_shift_icon_imageview2);

                holder.paydayIcon = (ImageView)holder.rootView.findViewById(R.id.view_calendar_payday_imageview);

                // Shift icons start hidden; setupIcon below shows those the current maps call for.
                holder.icon0.setVisibility(GONE);
                holder.icon1.setVisibility(GONE);
                holder.icon2.setVisibility(GONE);

                // Only cells in today's month are kept in boundHolders here, so rebindHolders
                // repaints them on its next run.
                if (dateCal.isSameMonthNullSafe(today)) {
                    boundHolders.add(holder); // 今月のセルは色の更新対象として保持
                }

                ShiftCalendar dateToSet = new ShiftCalendar(dateCal);
                bindDateTag(dateToSet, holder);
                cacheHolder(dateToSet, holder);

                // A new cell is drawn straight away from whatever flags and colours are already
                // computed.
                setupIcon(holder);

                dateCal.addDays(1);
            }
            daysContainer.addView(v, insertIndex);
            // The row is not laid out yet, so it is measured with UNSPECIFIED specs and the
            // measured height is summed into the return value.
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            addedHeight += v.getMeasuredHeight();
            insertIndex++;
        }
        return addedHeight;
    }

    /**
     * Appends rows for the month forwardMonths after selectDay and fetches holidays for the month
     * after that one if absent. Example: selectDay in June and forwardMonths 2 add August's rows
     * and fetch September's holidays. Returns the added height, 0 when nothing was added.
     */
    private int loadNextWeeks(int forwardMonths) {
        ShiftCalendar startTime = new ShiftCalendar(selectDay);
        startTime.addMonths(forwardMonths);
        startTime.setDayOfMonth(1);
        ShiftCalendar firstDayTime = new ShiftCalendar(startTime);
        firstDayTime.addMonths(1);

        List<HolidayEntity> weekShifts;
        // 取得済みじゃない時だけ取得
        if (weekShiftLists.indexOfKey(firstDayTime.getTimeInMillis()) < 0) {
            weekShifts = new HolidayDao(getContext()).getHolidaysOfMonth(firstDayTime.getYear(), firstDayTime.getMonth());
            weekShiftLists.put(firstDayTime.getTimeInMillis(), weekShifts);
        }

        return addWeekRows(startTime.getYear(), startTime.getMonth(), -1);
    }

    /**
     * Inserts rows at the top for the month backMonths before selectDay and fetches holidays for
     * the month before it if absent. Example: selectDay in June and backMonths 2 add April's rows
     * and fetch March's holidays. Returns the added height.
     */
    private int loadPrevWeeks(int backMonths) {
        ShiftCalendar endTime = new ShiftCalendar(selectDay);
        endTime.addMonths(-backMonths);
        endTime.setDayOfMonth(1);
        ShiftCalendar firstDayTime = new ShiftCalendar(endTime);
        firstDayTime.addMonths(-1);

        List<HolidayEntity> weekShifts;
        // 取得済みじゃない時だけ取得
        if (weekShiftLists.indexOfKey(firstDayTime.getTimeInMillis()) < 0) {
            weekShifts = new HolidayDao(getContext()).getHolidaysOfMonth(firstDayTime.getYear(), firstDayTime.getMonth());
            weekShiftLists.put(firstDayTime.getTimeInMillis(), weekShifts);
        }

        return addWeekRows(endTime.getYear(), endTime.getMonth(), 0);
    }

    /**
     * Merges one entry's icon flag into dayIconFlags under its start day's midnight millis, ORing
     * with any flag already there; entries without a start time are skipped. The local selectDay
     * here is not the field.
     */
    private void indexShiftFlags(ShiftData shiftData) {
        if (shiftData.startTime != null) {
            ShiftCalendar selectDay = new ShiftCalendar(shiftData.startTime.getTime());
            selectDay.clearTime();

            long tag = selectDay.getTimeInMillis();
            int flags = getIconFlag(shiftData);

            if (dayIconFlags.indexOfKey(tag) < 0) {
                dayIconFlags.put(tag, flags);
            } else {
                int mergedFlag = flags | dayIconFlags.get(tag);
                dayIconFlags.remove(tag);
                dayIconFlags.put(tag, mergedFlag);
            }
        }
    }

    /**
     * シフトデータからアイコンフラグを求める
     */
    private int getIconFlag(ShiftData shiftData) {
        int icontype = 0;

        // Only entries with sendStatus "0" are classed by status; others give 4096 when sendFlag
        // is "99" and 0 otherwise. Each result is a distinct bit (1, 16, 256, 4096 or 65536), so
        // ORing several on one day keeps every kind.
        if ("0".equals(shiftData.sendStatus)) {
            if (ShiftType.HOPE_BEFORE_TIME.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_AFTER_TIME.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(shiftData.status)) {
                icontype = 1;
            } else if (ShiftType.CONFIRMED_DAY_OFF.getCode().equals(shiftData.status)) { // 確定休み
                icontype = 65536;
            } else if (ShiftType.ABSENCE.getCode().equals(shiftData.status)
                    || ShiftType.TIME_CHANGE.getCode().equals(shiftData.status)
                    || ShiftType.WORK_REQUEST.getCode().equals(shiftData.status)
                    || ShiftType.STAFF_CHANGE.getCode().equals(shiftData.status)
                    || ShiftType.TIME_CHANGE_REQUEST.getCode().equals(shiftData.status)) {
                icontype = 256;
            } else {
                icontype = 16;
            }
        } else {
            // 給料日
            if ("99".equals(shiftData.sendFlag)) {
                icontype = 4096;
            }
        }
        return icontype;
    }

    /**
     * Any scroll movement while no month change is running pages exactly one month. A call with
     * oldY 0 is ignored.
     */
    @Override
    public void onScrollPositionChanged(SBScrollView scrollView, int x, int y, int oldX, int oldY) {
        if (oldY == 0) {
            return;
        }

        if (!isAnimating) {
            // Direction comes from comparing the new y with oldY; the target is the 1st of the
            // next or previous month.
            boolean forward = oldY < y;
            ShiftCalendar calendar = new ShiftCalendar(selectDay);
            calendar.addMonths(forward ? 1 : -1);
            calendar.setDayOfMonth(1);
            // failsToSelect moves selectDay to that 1st before scrolling starts; an out-of-range
            // year stops paging.
            if (failsToSelect(calendar)) {
                return;
            }
            pendingScrollOffset = 0;
            scrollToDay(selectDay, forward, true);
        }
    }

    /**
     * Finishes a month change. Colours are rebound for the new month first, the selection is
     * repainted when needsRefresh asks for it, the height animates to the new row count, rows are
     * recycled around the new month, and the listener is told before scrolling is allowed again.
     * The resetDate of true makes a scroll into the current month select today.
     */
    @Override
    public void onScrollAnimationEnd() { // 表示月変更アニメーション完了時コールバック
        rebindHolders();

        if (needsRefresh) {
            // selectDayの値が変わっている前提なので表示のみ更新
            updateSelection(selectDay.getTimeInMillis(), true);
        }
        // Reset to true, so the next scroll triggered by onScrollPositionChanged repaints the
        // selection unless scrollToDay is told otherwise.
        needsRefresh = true;

        animateHeightChange();
        recycleWeeks(new ShiftCalendar(selectDay), scrollForward);
        if (listener != null) {
            listener.onScrollSettled(selectDay);
        }

        scrollView.setScrollable(true);
        isAnimating = false;
    }

    /**
     * 現在選択されている日付を取得
     * @return 選択中の日付
     */
    public ShiftCalendar getSelectDay() {
        // The field itself is returned, and failsToSelect changes it in place, so callers holding
        // it see later selections.
        return selectDay;
    }

    /**
     * Window y of the bottom edge of whichever weekday header is shown.
     */
    public int getWeekHeaderBottom() {
        int top;
        int height;
        int[] location = new int[2];
        if (weekType == 1) {
            weekSundayHeader.getLocationInWindow(location);
            top = location[1];
            height = weekSundayHeader.getHeight();
        } else {
            weekMondayHeader.getLocationInWindow(location);
            top = location[1];
            height = weekMondayHeader.getHeight();
        }
        return top + height;
    }

    /**
     * Taps are ignored while a month scroll runs. A tap on a day of another month first scrolls
     * there, forward when the day is later, with needsRefresh false because updateSelection below
     * highlights the tapped day itself.
     */
    @Override
    public void onClick(View v) {
        if (isAnimating) {
            return;
        }
        long millis = (long) v.getTag();

        ShiftCalendar date = new ShiftCalendar(millis);
        boolean pageChanged = false;
        if (!selectDay.isSameMonthNullSafe(date)) {
            pageChanged = true;
            pendingScrollOffset = 0;
            scrollToDay(date, selectDay.getTimeInMillis() < millis, false);
        }
        updateSelection(millis, false);

        if (listener != null) {
            // failsToSelect has copied the old selection into selectDayBackup, so an unchanged day
            // means the user tapped the selected day again.
            if (selectDay.isSameDay(selectDayBackup)) {
                listener.onDayReselected(selectDay);
            } else {
                listener.onDaySelected(selectDay, pageChanged);
            }
        }
    }

    /**
     * シフト情報を個別に追加し、表示を更新する
     * @param shiftData shiftData
     * @return 常にtrue
     */
    public boolean addShift(ShiftData shiftData) {
        // Appended under lock because setShiftData's background task copies this list while
        // holding it.
        synchronized (this.lock) {
            this.shiftDataList.add(shiftData);
        }
        // A local selectDay holding the shift's start day at midnight; the field is reached as
        // this.selectDay.
        ShiftCalendar selectDay = new ShiftCalendar(shiftData.startTime.getTime());
        selectDay.clearTime();
        CalendarViewHolder holder = holdersByTime.get(selectDay.getTimeInMillis());

        // The window spans the 1st of the month before the selection to the last day of the month
        // after it, e.g. May 1 to July 31 for a June selection.
        ShiftCalendar firstDayTime = new ShiftCalendar(this.selectDay);
        firstDayTime.addMonths(-1);
        firstDayTime.setDayOfMonth(1);
        ShiftCalendar lastDayTime = new ShiftCalendar(this.selectDay);
        lastDayTime.addMonths(1);
        lastDayTime.setDayOfMonth(lastDayTime.getLastDayOfMonth());
        // A day with no cell or outside that window moves the selection there and rebuilds the
        // whole calendar; the icon steps below are skipped on that path.
        if (holder == null || firstDayTime.getTimeInMillis() > selectDay.getTimeInMillis()
                || selectDay.getTimeInMillis() > lastDayTime.getTimeInMillis()) {
            this.selectDay = new ShiftCalendar(shiftData.startTime.getTime());
            this.selectDay.clearTime();
            resetCalendar();
        } else {
            // Otherwise the day is selected, and its flags and the colour map are updated under
            // lock.
            selectDay(selectDay);
            synchronized (this.lock) {
                indexShiftFlags(shiftData);
                rebuildShiftColors();
            }

            // With calendar type 1 the cell is simply redrawn; any other value also plays a pop
            // animation on dummyIcon.
            int calendarType = PreferenceHelper.getIntWithDefault(getContext(), "CALENDAR_TYPE", 0);
            if (1 == calendarType) {
                setupIcon(holder);
            } else {
                int iconFlag = getIconFlag(shiftData);

                // Bit 16 pops a colour icon, one-shot entries using the stored one-shot colour
                // with green as fallback and other entries their group's colour; bit 1 pops icon
                // type 1048576; any other flag returns without animation.
                holder.dummyIcon.setVisibility(INVISIBLE);
                if ((iconFlag & 0x10) == 0x10) {
                    String color;
                    if (ShiftType.ONESHOT.getCode().equals(shiftData.status)) {
                        OneShotColorRepository repository = new OneShotColorRepository(getContext());
                        color = repository.getColor();
                        if (TextUtils.isEmpty(color) || ShiftColor.SHIFT_COLOR_NOT_SET.getCode().equals(color)) {
                            color = ShiftColor.SHIFT_COLOR_GREEN.getCode();
                        }
                    } else {
                        color = ShiftRepositoryImpl.getInstance().getValue(shiftData.groupId, ShiftColor.SHIFT_COLOR_GREEN.getCode());
                    }

                    holder.dummyIcon.setColorAndIconType(color, 16);
                    holder.dummyIcon.setVisibility(VISIBLE);
                } else if ((iconFlag & 1) == 1) {
                    holder.dummyIcon.setIconType(1048576);
                    holder.dummyIcon.setVisibility(VISIBLE);
                } else {
                    return true;
                }

                setupIcon(holder);
                holder.dummyIcon.setVisibility(VISIBLE);
                // dummyIcon is hidden again when its pop animation ends.
                ViewHelper.playPopAnimation(holder.dummyIcon, new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {
                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        holder.dummyIcon.setVisibility(GONE);
                    }

                    @Override public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            return true;
        }
        return true;
    }

    // 日付別色表示情報を現在のシフト情報と給料日データから作り直す
    private void rebuildShiftColors() {
        // Rebuilds dayIconStrings from shift and payday data on the calling thread; addShift calls
        // it while holding lock.
        List<ShiftData> tempList = new ArrayList<ShiftData>(shiftDataList);
        tempList.addAll(paydayDataList);
        List<ShiftEntry> list = new ArrayList<>();
        for (ShiftData data : tempList) {
            ShiftEntry shiftEntry = new ShiftEntry();
            shiftEntry.calendar = new ShiftCalendar(data.startTime.getTime());
            shiftEntry.calendar.clearTime();
            shiftEntry.shiftData = data;
            shiftEntry.count = 2;
            list.add(shiftEntry);
        }
        Collections.sort(list, new ShiftDataComparator());
        dayIconStrings = DialogHelper.buildShiftColorMap(getContext().getApplicationContext(), list);
    }

    /**
     * OnCalendarViewListenerを登録
     *
     * @param listener CalendarViewListener
     */
    public void setOnCalendarViewListener(CalendarViewListener listener) {
        // Only one listener is kept; a new call replaces the previous one.
        this.listener = listener;
    }

    /**
     * 給料日データを設定
     */
    public void setPaydayData(List<ShiftData> paydayDataList) {
        // Rerunning setShiftData with the current shift list rebuilds both maps with the new
        // paydays included.
        this.paydayDataList = paydayDataList;
        setShiftData(shiftDataList);
    }

    @SuppressLint("StaticFieldLeak")
    public void setShiftData(List<ShiftData> shiftDataList) {
        // The list is stored at once, and the maps are rebuilt on a background task, so icons
        // change only when onPostExecute runs.
        this.shiftDataList = shiftDataList;
        final Context applicationContext = getContext().getApplicationContext();

        new AsyncTask<Object, Object, Object>() {
            @Override
            protected LongSparseArray<Integer> doInBackground(Object... params) {
                // Holding lock while copying, clearing and refilling keeps setupIcon and addShift
                // from seeing the maps half rebuilt.
                synchronized (lock) {
                    List<ShiftData> tempList = new ArrayList<ShiftData>();
                    shiftDataCopy.clear();
                    shiftDataCopy.addAll(CalendarView.this.shiftDataList);
                    paydayDataCopy.clear();
                    paydayDataCopy.addAll(paydayDataList);
                    tempList.addAll(shiftDataCopy);
                    tempList.addAll(paydayDataCopy);
                    // Both maps are cleared first; with an empty list they stay empty and every
                    // cell loses its icons.
                    dayIconFlags.clear();
                    dayIconStrings.clear();
                    List<ShiftEntry> list = new ArrayList<>();
                    for (ShiftData shiftData : tempList) {
                        ShiftEntry shiftEntry = new ShiftEntry();
                        shiftEntry.calendar = new ShiftCalendar(shiftData.startTime.getTime());
                        shiftEntry.calendar.clearTime();
                        shiftEntry.shiftData = shiftData;
                        shiftEntry.count = 2;
                        list.add(shiftEntry);

                        indexShiftFlags(shiftData); // compute icon flags
                    }

                    if (!list.isEmpty()) {
                        try {
                            // If sorting throws ConcurrentModificationException, it is recorded to
                            // Crashlytics and the colour map is still built from the list as it
                            // stands.
                            Collections.sort(list, new ShiftDataComparator());
                        } catch (ConcurrentModificationException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // 日付別色表示情報の取得
                        dayIconStrings = DialogHelper.buildShiftColorMap(applicationContext, list);
                    }
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                // Runs on the main thread after the rebuild and redraws every cell currently in
                // holdersByTime.
                for (int i = 0; i < holdersByTime.size(); i++) {
                    CalendarViewHolder calendarViewHolder = holdersByTime.valueAt(i);
                    setupIcon(calendarViewHolder);
                }
            }
        }.execute();
    }

    /**
     * 横軸の表示始まりの曜日を設定
     *
     * @param weekType 1: 日曜始まり、0: 月曜始まり
     */
    public void setWeekType(int weekType) {
        // Unchanged values do nothing; any change swaps the headers and rebuilds every row, since
        // every row's start day moves.
        if (weekType == this.weekType) {
            return;
        }
        this.weekType = weekType;

        weekSundayHeader.setVisibility((weekType == 1) ? VISIBLE : GONE);
        weekMondayHeader.setVisibility((this.weekType == 1) ? GONE : VISIBLE);
        resetCalendar();
    }

    /**
     * Scrolls back by the offset scrollByOffset stored and does nothing when it is 0. Paging is
     * blocked during this scroll, and a one-off animation listener clears the offset and restores
     * the normal listeners when it ends.
     */
    public void scrollBackToOffset() {
        if (pendingScrollOffset == 0) {
            return;
        }
        scrollView.setScrollable(false);
        scrollView.setOnScrollViewListener(null);

        scrollView.setOnScrollAnimationListener(new SBScrollView.ScrollAnimationListener() {
            @Override
            public void onScrollAnimationEnd() {
                pendingScrollOffset = 0;
                scrollView.setOnScrollAnimationListener(CalendarView.this);
                scrollView.setOnScrollViewListener(CalendarView.this);
                scrollView.setScrollable(true);
            }
        });
        // Example: a stored offset of 200 at scrollY 1400 scrolls back to 1200.
        scrollView.smoothScrollTo(scrollView.getScrollY() - pendingScrollOffset, 300L);
    }

    /**
     * Returns false for the selected day or null. A day with no cell, or outside the month before
     * to the month after the selection, rebuilds the calendar around it. Otherwise the selection
     * moves and, if the month changed, the view scrolls forward when the day lies in the month
     * after. Returns true in both of those cases.
     */
    public boolean selectDay(ShiftCalendar date) {
        if (selectDay.isSameDay(date) || date == null) {
            return false;
        }

        CalendarViewHolder holder = holdersByTime.get(date.getTimeInMillis());
        ShiftCalendar firstDayTime = new ShiftCalendar(selectDay);
        firstDayTime.addMonths(-1);
        firstDayTime.setDayOfMonth(1);
        ShiftCalendar lastDayTime = new ShiftCalendar(selectDay);
        lastDayTime.addMonths(1);
        lastDayTime.setDayOfMonth(lastDayTime.getLastDayOfMonth());
        if (holder == null || firstDayTime.getTimeInMillis() > date.getTimeInMillis()
                || date.getTimeInMillis() > lastDayTime.getTimeInMillis()) {
            resetCalendarTo(date);
        } else {
            if (failsToSelect(date)) {
                return false;
            }
            if (!selectDay.isSameMonthNullSafe(selectDayBackup)) {
                updateSelection(selectDay.getTimeInMillis(), false);
                scrollToDay(selectDay, lastDayTime.isSameMonthNullSafe(selectDay), false);
            } else {
                updateSelection(selectDay.getTimeInMillis(), false);
            }
        }
        return true;
    }

    /**
     * Returns what the scroll view's isTouchEnabled reports.
     */
    public boolean isScrolling() {
        return scrollView.isTouchEnabled();
    }

    /**
     * Window y of the top of the week row holding day, or 0 when that day has no cell.
     */
    public int getDayTopInWindow(ShiftCalendar day) {
        CalendarViewHolder holder = holdersByTime.get(day.getTimeInMillis());
        if (holder == null) {
            return 0;
        } else {
            // 週のViewの位置
            int[] loc = new int[2];
            ((View) holder.rootView.getParent().getParent()).getLocationInWindow(loc);
            return loc[1];
        }
    }

    /**
     * Window y of the bottom of the week row holding day, or 0 when that day has no cell.
     */
    public int getDayBottomInWindow(ShiftCalendar day) {
        CalendarViewHolder holder = holdersByTime.get(day.getTimeInMillis());
        if (holder == null) {
            return 0;
        } else {
            // 週のViewの位置と高さ
            int[] loc = new int[2];
            ((View) holder.rootView.getParent().getParent()).getLocationInWindow(loc);
            int dayTop = loc[1];
            int dayHeight = ((View) holder.rootView.getParent().getParent()).getHeight();
            return dayTop + dayHeight;
        }
    }

    /**
     * Scrolls by offset with paging blocked and stores the offset so scrollBackToOffset can undo
     * it; the normal listeners come back when the scroll ends. Example: offset 200 at scrollY 1000
     * scrolls to 1200.
     */
    public void scrollByOffset(int offset) {
        pendingScrollOffset = offset;
        scrollView.setScrollable(false);
        scrollView.setOnScrollViewListener(null);
        scrollView.setOnScrollAnimationListener(new SBScrollView.ScrollAnimationListener() {
            @Override
            public void onScrollAnimationEnd() {
                scrollView.setOnScrollAnimationListener(CalendarView.this);
                scrollView.setOnScrollViewListener(CalendarView.this);
                scrollView.setScrollable(true);
            }
        });
        scrollView.smoothScrollTo(scrollView.getScrollY() + pendingScrollOffset, 300L);
    }
}
