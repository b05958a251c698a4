/*
 * Builds the rows of a weekly shift calendar: each ShiftEntry row shows its day number and weekday
 * label, the shifts from dayShifts that start on that day, and up to three status icons. Holidays
 * are read through HolidayDao one month at a time and cached, so a holiday's weekday label takes
 * the Sunday color. getView binds the header first, then rebuilds the shift views, which also
 * refreshes the icon map that bindShiftIcons reads next. Taps and long presses on day cells and
 * shift rows update selectedDate and call ShiftActionListener. selectedDate must be set before the
 * first getView, because bindDayHeader calls isSameDay on it.
 */
package jp.co.solnevan.shiftboard.activity.shift.adapter;

import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.dto.shift.ShiftEntry;
import jp.co.solnevan.shiftboard.ds.masterdao.HolidayDao;
import jp.co.solnevan.shiftboard.ds.master.entity.HolidayEntity;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.util.ShiftUtils;
import jp.co.solnevan.shiftboard.utilx.ShiftDataHelper;
import jp.co.solnevan.shiftboard.view.SBShiftIconView;

/**
 * The number of rows comes from ArrayAdapter's own item list, because getCount is not overridden;
 * getView reads each row's entry from shiftItems.
 */
public class ShiftCalendarAdapter extends ArrayAdapter<ShiftEntry> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Monitor held by bindShiftIcons while it clones and reads iconCodes.
     */
    private final Object lock = new Object();
    private HolidayDao masterRepository;
    /**
     * Months whose holidays are already loaded, keyed as year*100+month; month 12 of year Y gives
     * Y*100+12. Nothing in this class clears it, so each month is queried at most once for the
     * adapter's life.
     */
    private HashSet<Integer> loadedMonths;
    /**
     * Holidays keyed by calendar day. bindDayHeader finds a row's day with containsKey, so a match
     * depends on ShiftCalendar's equals/hashCode treating the holiday's instant and the row's
     * calendar as equal.
     */
    private SimpleArrayMap<ShiftCalendar, HolidayEntity> dayEntries;
    /**
     * Row entries set by setItems. getItem returns null when ArrayAdapter's list is longer than
     * this one.
     */
    private List<ShiftEntry> shiftItems;
    /**
     * Every shift that may be drawn, across all rows. Each row keeps only the entries whose start
     * time falls on its day.
     */
    private List<ShiftEntry> dayShifts = new ArrayList<>();
    /**
     * Day highlighted in beige. Both the getter and the setter build a new ShiftCalendar, so
     * callers never hold the stored instance through them.
     */
    private ShiftCalendar selectedDate;
    /**
     * Maps a day in milliseconds to an "a,b,c" icon code string. It is rebuilt from the whole of
     * dayShifts on every addShiftViews call.
     */
    private LongSparseArray<String> iconCodes;
    /**
     * May be null, in which case onClick does nothing and onLongClick returns false.
     */
    private final ShiftActionListener listener;

    /**
     * textViewResourceId goes only to the superclass; getView inflates its own row layout instead.
     */
    public ShiftCalendarAdapter(Context context, int textViewResourceId, ShiftActionListener listener) {
        super(context, textViewResourceId);
        this.masterRepository = new HolidayDao(context);
        loadedMonths = new HashSet<>();
        dayEntries = new SimpleArrayMap<>();
        shiftItems = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public ShiftEntry getItem(int position) {
        // Returns null instead of throwing for a position past the end of shiftItems.
        return this.shiftItems.size() > position ? this.shiftItems.get(position) : null;
    }

    public ShiftCalendar getSelectedDate() {
        return new ShiftCalendar(this.selectedDate);
    }

    /**
     * Keeps the caller's list itself, without copying it, so later changes to that list show up
     * after notifyDataSetChanged.
     */
    public void setItems(List<ShiftEntry> shiftItems) {
        this.shiftItems = shiftItems;
    }

    public void setSelectedDate(ShiftCalendar date) {
        this.selectedDate = new ShiftCalendar(date);
    }

    /**
     * Builds or reuses a holder, binds the header, redraws the shift list, then the icons; when no
     * entry exists for the position, convertView is returned as passed with only the click
     * listener set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShiftEntry shift = this.getItem(position);

        if (shift != null) {
            ShiftCellHolder holder;
            // A recycled view without a tag gets a fresh layout as well, since the tag is only set
            // after a row has been fully bound.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ShiftCellHolder();
                convertView = View.inflate(getContext(), R.layout.adapter_view_calendar_weekly_item, null);
                holder.dayText = convertView.findViewById(R.id.adapter_view_calendar_weekly_item_day_text);
                holder.weekText = convertView.findViewById(R.id.adapter_view_calendar_weekly_item_week_text);
                holder.weekTextBefore = convertView.findViewById(R.id.adapter_view_calendar_weekly_item_week_text_before);
                holder.weekTextAfter = convertView.findViewById(R.id.adapter_view_calendar_weekly_item_week_text_after);
                holder.shiftLayout = convertView.findViewById(R.id.adapter_view_calendar_weekly_item_shift_layout);
                holder.shiftIcon0 = convertView.findViewById(R.id.adapter_view_calendar_day_shift_icon_image_view0);
                holder.shiftIcon1 = convertView.findViewById(R.id.adapter_view_calendar_day_shift_icon_image_view1);
                holder.shiftIcon2 = convertView.findViewById(R.id.adapter_view_calendar_day_shift_icon_image_view2);
                holder.titleLayout = convertView.findViewById(R.id.adapter_view_calendar_weekly_item_title_layout);
            } else {
                holder = (ShiftCellHolder) convertView.getTag();
            }
            this.bindDayHeader(shift, convertView, holder);

            // Recycled rows still hold the previous day's shift views and separators, so they are
            // cleared before new ones are added.
            holder.shiftLayout.removeAllViews();
            // Must run before bindShiftIcons, because it rebuilds iconCodes, which the icon step
            // reads.
            this.addShiftViews(shift.calendar, holder);

            // 勤務予定アイコンの表示
            this.bindShiftIcons(holder, shift.calendar.getTimeInMillis());
            // The holder is stored as the tag for reuse, and onClick reads it back to learn which
            // day was tapped.
            convertView.setTag(holder);
        }
        // A tap on the row reaches onClick through the branch for views other than
        // list_calendar_layout, which treats it as a day-cell tap.
        convertView.setOnClickListener(this);
        return convertView;
    }

    private void bindDayHeader(ShiftEntry shift, View convertView, ShiftCellHolder holder) {
        // getView calls setOnClickListener on this view afterwards, and View makes a view
        // clickable again when it gets a click listener.
        convertView.setClickable(false);

        ShiftCalendar day = shift.calendar;
        holder.dayText.setText(String.valueOf(day.getDayOfMonth()));
        // onClick reads this tag to learn which day the tapped cell shows.
        holder.dayText.setTag(day);
        holder.weekText.setText(day.getDayOfWeekJa());

        // Index 1 takes the Sunday color and 7 the Saturday color; every other index takes the
        // weekday color.
        if (1 == day.getDayOfWeekIndex()) {
            holder.weekText.setTextColor(ContextCompat.getColor(getContext(), R.color.view_calendar_header_sunday_title));
        } else if (7 == day.getDayOfWeekIndex()) {
            holder.weekText.setTextColor(ContextCompat.getColor(getContext(), R.color.view_calendar_header_saturday_title));
        } else {
            holder.weekText.setTextColor(ContextCompat.getColor(getContext(), R.color.view_calendar_header_weekday_title));
        }

        int dateCompound = day.getYear() * 100 + day.getMonth();
        // The first row of a month loads all of that month's holidays. A month with no holidays is
        // still marked, so it is not queried again.
        if (!loadedMonths.contains(dateCompound)) {
            loadedMonths.add(dateCompound);
            List<HolidayEntity> entries = masterRepository.getHolidaysOfMonth(day.getYear(), day.getMonth());

            for (HolidayEntity entry : entries) {
                ShiftCalendar holiday = new ShiftCalendar(entry.holiday.getTime());
                this.dayEntries.put(holiday, entry);
            }
        }

        // Runs after the weekday coloring, so a holiday shows the Sunday color whatever its
        // weekday.
        if (this.dayEntries.containsKey(day)) {
            holder.weekText.setTextColor(ContextCompat.getColor(getContext(), R.color.view_calendar_header_sunday_title));
        }

        // Today gets a white background and bold text; other days are reset to the default
        // background and typeface, since recycled rows may carry today's styling.
        if ((new ShiftCalendar()).isSameDay(day)) {
            holder.titleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            holder.dayText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.titleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));
            holder.dayText.setTypeface(Typeface.DEFAULT);
        }

        // Runs after the today check, so a selected day is beige even when it is today; the bold
        // typeface set for today stays.
        if (this.selectedDate.isSameDay(day)) {
            holder.titleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.beige));
        }

        // Dividing by fontScale offsets the system font-size setting for sp dimensions: a 42px
        // dimension at fontScale 1.5 is applied as 28px.
        float scale = getContext().getResources().getConfiguration().fontScale;


        holder.dayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.large2)/scale);
        holder.weekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.small3)/scale);
        holder.weekTextBefore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.small3)/scale);
        holder.weekTextAfter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.small3)/scale);
    }

    /**
     * Copies the entries into the adapter's own list, so the caller's later changes are not seen;
     * a null list makes addAll throw.
     */
    public void setDayShifts(List<ShiftEntry> shifts) {
        this.dayShifts.clear();
        this.dayShifts.addAll(shifts);
    }

    /**
     * Scans all of dayShifts for every row and adds one view per shift starting on that day. Three
     * matches give three shift views with two separators between them.
     */
    private void addShiftViews(ShiftCalendar date, ShiftCellHolder holder) {
        int shiftCount = 0;
        for (ShiftEntry shift : this.dayShifts) {
            // Only the start time decides the day, so a shift that runs past midnight is shown on
            // its start day alone.
            ShiftCalendar currentDate = new ShiftCalendar(shift.shiftData.startTime.getTime());
            if (currentDate.isSameDay(date)) {
                // 2回目以降のループで区切り線を表示する
                if (shiftCount != 0) {
                    View sep = new View(getContext());
                    sep.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    sep.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.line_gray));
                    holder.shiftLayout.addView(sep);
                }

                View shiftView = this.createShiftView(shift);
                shiftView.setOnClickListener(this);
                // The inner shiftLayout carries the same ShiftData as its tag (set in
                // createShiftView), and that is the tag onClick and onLongClick read.
                shiftView.setTag(shift.shiftData);
                holder.shiftLayout.addView(shiftView);
                shiftCount ++;
            }
        }

        // Built from every entry in dayShifts, not only this row's, and replaced on each call.
        iconCodes = DialogHelper.buildShiftColorMap(getContext(), this.dayShifts);
    }

    /**
     * Inflates a fresh view for one shift. The resets below set the defaults that the sendFlag and
     * status branches then override.
     */
    private View createShiftView(ShiftEntry shift) {
        View view = View.inflate(getContext(), R.layout.my_shift_calendar_list_multi, null);

        LinearLayout shiftLayout = view.findViewById(R.id.list_calendar_layout);
        TextView startTime = view.findViewById(R.id.list_calendar_start_time);
        TextView endTime = view.findViewById(R.id.list_calendar_end_time);
        TextView status = view.findViewById(R.id.list_calendar_shift_status);
        TextView shopName = view.findViewById(R.id.list_calendar_shop_name);
        TextView mAllDayText = view.findViewById(R.id.list_calendar_all_day_text);
        View statusBar = view.findViewById(R.id.list_calendar_status_bar);
        TextView cancelLinkedMark = view.findViewById(R.id.list_calender_cancel_linked_mark);

        float scale = getContext().getResources().getConfiguration().fontScale;
        startTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.large) / scale);
        endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.large) / scale);
        status.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.small) / scale);
        shopName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.medium) / scale);
        mAllDayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.small) / scale);

        view.setClickable(true);
        ShiftData data = shift.shiftData;
        // Taps here take onClick's shift branch, and long presses go to onLongClick, both through
        // the view id list_calendar_layout.
        shiftLayout.setOnClickListener(this);
        shiftLayout.setOnLongClickListener(this);
        shiftLayout.setVisibility(View.VISIBLE);
        shopName.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));

        status.setVisibility(View.VISIBLE);
        status.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        status.setText("");
        status.setTypeface(Typeface.DEFAULT);

        startTime.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        startTime.setText("");
        startTime.setVisibility(View.VISIBLE);
        endTime.setText("");
        endTime.setVisibility(View.VISIBLE);
        mAllDayText.setText("");
        mAllDayText.setVisibility(View.INVISIBLE);

        // シフト詳細表示の設定の初期化
        statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_primary));//基本Color

        // sendFlag "99" rows show the shop name, with the payday label where the start
        // time would be. The end time is hidden and the status text comes from memo.
        if ("99".equals(data.sendFlag)) {
            shopName.setText(data.shopName);
            startTime.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_payday));
            startTime.setText(getContext().getString(R.string.button_salary_setting_payday));
            // The label sits where the time would be, so it gets the small size instead of large.
            startTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.small) / scale);
            endTime.setVisibility(View.GONE);
            status.setText(data.memo);
            status.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_payday));
            status.setTypeface(Typeface.DEFAULT_BOLD);
            statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.status_bar_color_payday));

            // Only "1" shows the cancel mark; any other value, including null, hides it.
            if ("1".equals(data.linkCancelledFlag)) {
                cancelLinkedMark.setVisibility(View.VISIBLE); // 取消表示
            } else {
                cancelLinkedMark.setVisibility(View.GONE); // 非取消
            }
        } else {
            // For rows other than payday rows, the shop line combines the display name with the
            // pattern name and the visible status value.
            final String shopNameString = data.getDisplayName(getContext());
            final String patternString = ShiftUtils.findPatternNameFor(data);
            final String statusString = ShiftDataHelper.getVisibleValue(data);

            // Status comes before pattern, joined with "・": status "A" and pattern "B" give "A・B",
            // pattern only gives "B"; the result fills the formatted string resource next to the
            // shop name.
            if (TextUtils.isEmpty(patternString) && TextUtils.isEmpty(statusString)) {
                shopName.setText(shopNameString);
            } else {
                List<String> shopNameLineValues = new ArrayList<>();
                if (!TextUtils.isEmpty(statusString))
                    shopNameLineValues.add(statusString);
                if (!TextUtils.isEmpty(patternString))
                    shopNameLineValues.add(patternString);

                shopName.setText(Html.fromHtml(getContext().getString(
                        R.string.shift_pattern_myshift_name, shopNameString, TextUtils.join("・", shopNameLineValues))));
            }

            if ("1".equals(data.linkCancelledFlag)) {
                cancelLinkedMark.setVisibility(View.VISIBLE); // 取消表示
            } else {
                cancelLinkedMark.setVisibility(View.GONE); // 非取消
            }

            // ステータス
            if (ShiftType.HOPE_BEFORE_TIME.getCode().equals(data.status)) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));
                status.setText(R.string.shift_status_1);
            } else if (ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(data.status)) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));
                status.setText(R.string.shift_status_1);
            } else if (ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(data.status)) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));
                status.setText(R.string.shift_status_1);
            } else if (ShiftType.HOPE_AFTER_TIME.getCode().equals(data.status)) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));
                status.setText(R.string.shift_status_2);
            } else if (ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(data.status)) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));
                status.setText(R.string.shift_status_2);
            } else if (ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(data.status)) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));
                status.setText(R.string.shift_status_2);
            } else if (ShiftType.CONFIRMED.getCode().equals(data.status)) {
                // Bar and text share the color DialogHelper derives for this shift.
                int color = DialogHelper.getShiftColor(getContext(), data);
                statusBar.setBackgroundColor(color);
                status.setTextColor(color);
                status.setText(R.string.shift_status_3);
            } else if (ShiftType.WORK_REQUEST.getCode().equals(data.status)) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.jasper));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.jasper));
                status.setText(R.string.shift_status_4);
            } else if (ShiftType.TIME_CHANGE_REQUEST.getCode().equals(data.status)) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.jasper));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.jasper));
                status.setText(R.string.shift_status_5);
            } else if (ShiftType.ABSENCE.getCode().equals(data.status)) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.jasper));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.jasper));
                status.setText(R.string.shift_status_6);
            } else if (ShiftType.STAFF_CHANGE.getCode().equals(data.status)) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.jasper));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.jasper));
                status.setText(R.string.shift_status_7);
            } else if (ShiftType.TIME_CHANGE.getCode().equals(data.status)) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.jasper));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.jasper));
                status.setText(R.string.shift_status_8);
            } else if ("1".equals(data.sendStatus) || "2".equals(data.sendStatus)) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));
                status.setVisibility(View.GONE);
            } else if (ShiftType.CONFIRMED_DAY_OFF.getCode().equals(data.status)) {
                statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ash_grey));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));
                status.setText(R.string.shift_status_3);
            } else {
                // Fallback for anything unmatched: colored like a confirmed shift, but with no
                // status text.
                int color = DialogHelper.getShiftColor(getContext(), data);
                statusBar.setBackgroundColor(color);
                status.setTextColor(color);
                status.setVisibility(View.GONE);
            }

            // Times are always filled in; the chain below may then hide them with INVISIBLE, which
            // keeps their layout space.
            startTime.setText(DateUtils.formatHourMinuteAlt(data.startTime));
            endTime.setText(DateUtils.formatHourMinuteAlt(data.endTime));

            // All-day statuses show the all-day label, and absence statuses and confirmed days off
            // show the absence label, in place of times.
            if (ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(data.status)
                    || (ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(data.status))) {
                mAllDayText.setText(getContext().getString(R.string.shift_detail_title_allday));
                mAllDayText.setVisibility(View.VISIBLE);
                startTime.setVisibility(View.INVISIBLE);
                endTime.setVisibility(View.INVISIBLE);
            } else if (ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(data.status)
                    || (ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(data.status))
                    || (ShiftType.CONFIRMED_DAY_OFF.getCode().equals(data.status))) {
                mAllDayText.setText(getContext().getString(R.string.shift_status_absence));
                mAllDayText.setVisibility(View.VISIBLE);
                startTime.setVisibility(View.INVISIBLE);
                endTime.setVisibility(View.INVISIBLE);
            } else if ("1".equals(data.sendStatus) && "50".equals(data.sendFlag)) {
                mAllDayText.setText(getContext().getString(R.string.shift_detail_title_allday));
                mAllDayText.setVisibility(View.VISIBLE);
                startTime.setVisibility(View.INVISIBLE);
                endTime.setVisibility(View.INVISIBLE);
            } else if ("2".equals(data.sendStatus)) {
                mAllDayText.setText(getContext().getString(R.string.shift_detail_title_allday));
                mAllDayText.setVisibility(View.VISIBLE);
                startTime.setVisibility(View.INVISIBLE);
                endTime.setVisibility(View.INVISIBLE);
            }
        }
        // onClick and onLongClick read the shift from this tag.
        shiftLayout.setTag(data);
        return view;
    }

    /**
     * Looks up the row's day by its exact millisecond value, so icons appear only when
     * buildShiftColorMap used that same instant as the key.
     */
    private void bindShiftIcons(ShiftCellHolder holder, long time) {
        synchronized (lock) {
            // Works on a copy while holding the lock, so the parsing below reads a fixed snapshot.
            LongSparseArray<String> map = iconCodes.clone();

            int status0, status1, status2;
            String colorStr = map.get(time);
            // A day with no entry gets "0,0,0", which leaves all three icons hidden.
            if (colorStr == null) colorStr = "0,0,0";

            // The string must split into at least three parts; "5,99" leaves iconStatus[2] out of
            // range.
            String[] iconStatus = colorStr.split(",");

            // The text "null" or a blank part counts as 0, which hides that slot; any other
            // non-numeric part makes parseInt throw.
            if ("null".equals(iconStatus[0]) || StringUtils.isBlank(iconStatus[0])) {
                iconStatus[0] = "0";
            }
            if ("null".equals(iconStatus[1]) || StringUtils.isBlank(iconStatus[1])) {
                iconStatus[1] = "0";
            }
            if ("null".equals(iconStatus[2]) || StringUtils.isBlank(iconStatus[2])) {
                iconStatus[2] = "0";
            }

            status0 = Integer.parseInt(iconStatus[0]);
            status1 = Integer.parseInt(iconStatus[1]);
            status2 = Integer.parseInt(iconStatus[2]);

            // All three icons are hidden first, because recycled rows may still show the previous
            // day's icons.
            holder.shiftIcon0.setVisibility(View.GONE);
            holder.shiftIcon1.setVisibility(View.GONE);
            holder.shiftIcon2.setVisibility(View.GONE);

            // Each slot maps 99 to icon type 256, 98 to 1, 97 to 65536, and any other non-zero
            // value to a colored icon of type 16 using that value's text; "99,0,12" shows icon0 as
            // type 256, hides icon1, and colors icon2 with "12".
            if (status0 == 99) {
                holder.shiftIcon0.setVisibility(View.VISIBLE);
                holder.shiftIcon0.setIconType(256);
            } else if (status0 == 98) {
                holder.shiftIcon0.setVisibility(View.VISIBLE);
                holder.shiftIcon0.setIconType(1);
            } else if (status0 == 97) {
                holder.shiftIcon0.setVisibility(View.VISIBLE);
                holder.shiftIcon0.setIconType(65536);
            } else if (status0 != 0) {
                holder.shiftIcon0.setVisibility(View.VISIBLE);
                holder.shiftIcon0.setColorAndIconType(String.valueOf(status0), 16);
            }
            if (status1 == 99) {
                holder.shiftIcon1.setVisibility(View.VISIBLE);
                holder.shiftIcon1.setIconType(256);
            } else if (status1 == 98) {
                holder.shiftIcon1.setVisibility(View.VISIBLE);
                holder.shiftIcon1.setIconType(1);
            } else if (status1 == 97) {
                holder.shiftIcon1.setVisibility(View.VISIBLE);
                holder.shiftIcon1.setIconType(65536);
            } else if (status1 != 0) {
                holder.shiftIcon1.setVisibility(View.VISIBLE);
                holder.shiftIcon1.setColorAndIconType(String.valueOf(status1), 16);
            }
            if (status2 == 99) {
                holder.shiftIcon2.setVisibility(View.VISIBLE);
                holder.shiftIcon2.setIconType(256);
            } else if (status2 == 98) {
                holder.shiftIcon2.setVisibility(View.VISIBLE);
                holder.shiftIcon2.setIconType(1);
            } else if (status2 == 97) {
                holder.shiftIcon2.setVisibility(View.VISIBLE);
                holder.shiftIcon2.setIconType(65536);
            } else if (status2 != 0) {
                holder.shiftIcon2.setVisibility(View.VISIBLE);
                holder.shiftIcon2.setColorAndIconType(String.valueOf(status2), 16);
            }

        }
    }

    @Override
    public void onClick(View view) {
        if (this.listener == null) {
            return;
        }

        // Any view without the shift-row id is treated as a day cell whose tag must be a
        // ShiftCellHolder.
        if (view.getId() != R.id.list_calendar_layout) {
            ShiftCellHolder holder = (ShiftCellHolder) view.getTag();

            ShiftCalendar selectedDay = (ShiftCalendar) holder.dayText.getTag();
            // 既に選択されている日付のセルを再度タップした場合に実行される
            if (selectedDay.isSameDay(this.selectedDate)) {
                // Passes the adapter's stored instance, not a copy.
                this.listener.onDateChanged(this.selectedDate);
            }
            // 別の日付のセルをタップした場合に実行される
            else {
                // The listener gets this instance, and setSelectedDate then stores a separate
                // copy, so later selection changes do not alter the object the listener holds.
                this.selectedDate = new ShiftCalendar(selectedDay);

                this.listener.onDateChosen(this.selectedDate);
                // 選択された日付を入れる
                setSelectedDate(this.selectedDate);
            }

            // Redraws every row, moving the beige highlight to the new selection.
            this.notifyDataSetChanged();
        } else {
            ShiftData data = (ShiftData) view.getTag();
            // Runs before selectedDate moves, so a listener calling getSelectedDate here still
            // sees the previous day.
            this.listener.onShiftChanged(1, data);
            this.selectedDate = new ShiftCalendar(data.startTime.getTime());
            // Drops the time part, leaving only the day of the shift's start as the selection.
            this.selectedDate.clearTime();
            // 選択された日付を入れる
            setSelectedDate(this.selectedDate);
            this.notifyDataSetChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onLongClick(View v) {
        // Only shift rows react; other views return false, so their long press is not consumed.
        if (this.listener != null && v.getId() == R.id.list_calendar_layout) {

            ShiftData data = (ShiftData) v.getTag();
            // A confirmed day off with linkCancelledFlag "0" is consumed with no request sent.
            if (ShiftType.CONFIRMED_DAY_OFF.getCode().equals(data.status) && "0".equals(data.linkCancelledFlag)) {
                return true;
            }
            else if ("1".equals(data.linkCancelledFlag) || !ShiftType.CONFIRMED.getCode().equals(data.status) && !ShiftType.TIME_CHANGE.getCode().equals(data.status)
                    && !ShiftType.STAFF_CHANGE.getCode().equals(data.status) && !ShiftType.ABSENCE.getCode().equals(data.status)
                    && !ShiftType.TIME_CHANGE_REQUEST.getCode().equals(data.status) && !ShiftType.WORK_REQUEST.getCode().equals(data.status)
                    && !ShiftType.HOPE_AFTER_TIME.getCode().equals(data.status) && !ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(data.status)
                    && !ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(data.status)
                    && "0".equals(data.sendStatus)) {
                listener.onShiftRequested(1, data);
            }
            // Any long press on a shift row is consumed, even when no request is sent, so no click
            // follows it.
            return true;
        }
        return false;
    }

    /**
     * Holds the row's views, looked up once when the layout is inflated and reused through the
     * view tag.
     */
    private static class ShiftCellHolder
    {
        FrameLayout titleLayout;
        LinearLayout shiftLayout;
        TextView dayText;
        TextView weekText;
        TextView weekTextBefore;
        TextView weekTextAfter;
        SBShiftIconView shiftIcon0;
        SBShiftIconView shiftIcon1;
        SBShiftIconView shiftIcon2;
    }

    /**
     * This adapter always passes 1 as requestType. onDateChanged reports a tap on the day already
     * selected, and onDateChosen reports a newly chosen day.
     */
    public interface ShiftActionListener {
        void onShiftRequested(int requestType, ShiftData shift);
        void onShiftChanged(int requestType, ShiftData shift);
        void onDateChanged(ShiftCalendar dateChangeState);
        void onDateChosen(ShiftCalendar date);
    }
}
