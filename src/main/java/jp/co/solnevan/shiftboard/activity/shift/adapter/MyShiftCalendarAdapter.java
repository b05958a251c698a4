/*
 * Adapts a list of calendar day entries into rows, where each row is either an "add shift" prompt
 * or a summary of one shift showing name, start and end times, a status label and a colored side
 * bar. getView creates or reuses a row, keeping its child views in a ViewHolder stored as the
 * row's tag, and hands entries with a nonzero count to bindView. bindView resets every view it
 * touches and then fills it from the entry's ShiftData, storing the date or the ShiftData as tags.
 * onClick and onLongClick read those tags back and forward them to the ShiftActionListener.
 */
package jp.co.solnevan.shiftboard.activity.shift.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.shift.ShiftEntry;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.util.ShiftUtils;
import jp.co.solnevan.shiftboard.utilx.ShiftDataHelper;

/**
 * Registers itself as the click and long-click handler of every row it binds, so the handlers tell
 * the two row kinds apart by the view id.
 */
public class MyShiftCalendarAdapter extends ArrayAdapter<ShiftEntry> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * May be null; both click handlers then do nothing, and onLongClick returns false.
     */
    private final ShiftActionListener listener;

    /**
     * Rows are read from this list rather than from the ArrayAdapter's own storage; setItems
     * replaces it with the caller's list object.
     */
    private List<ShiftEntry> items = new ArrayList<>();

    public MyShiftCalendarAdapter(Context context, int resId, ShiftActionListener listener) {
        super(context, resId);
        this.listener = listener;
    }

    /**
     * Returns null for a position at or past the end of the list, and getView then returns the
     * convertView it was given unchanged. A negative position reaches items.get and throws.
     */
    @Override
    public ShiftEntry getItem(int position) {
        if(items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Keeps the passed list itself, so later changes the caller makes to it show up in getItem; a
     * null list makes getItem throw.
     */
    public void setItems(List<ShiftEntry> items) {
        this.items = items;
    }

    /**
     * The view returned for a null item is whatever convertView was, which can be null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShiftEntry item = getItem(position);
        if(item != null) {

            MyShiftCalendarAdapter.ViewHolder holder;
            // A fresh row inflates the base layout and looks up every child once; the lookups are
            // kept in the holder so recycled rows skip findViewById.
            if(convertView == null) {

                holder = new MyShiftCalendarAdapter.ViewHolder();
                convertView = View.inflate(getContext(), R.layout.my_shift_calendar_list_base_item, null);
                holder.addShiftText = convertView.findViewById(R.id.list_calendar_add_shift);
                holder.addShiftLayout = convertView.findViewById(R.id.list_calendar_add_shift_layout);
                holder.layout = convertView.findViewById(R.id.list_calendar_layout);
                holder.startTime = convertView.findViewById(R.id.list_calendar_start_time);
                holder.endTime = convertView.findViewById(R.id.list_calendar_end_time);
                holder.statusText = convertView.findViewById(R.id.list_calendar_shift_status);
                holder.shopName = convertView.findViewById(R.id.list_calendar_shop_name);
                holder.allDayText = convertView.findViewById(R.id.list_calendar_all_day_text);
                holder.statusBar = convertView.findViewById(R.id.list_calendar_status_bar);
                holder.cancelLinkedMark = convertView.findViewById(R.id.list_calender_cancel_linked_mark);
            } else {

                // Relies on every row this adapter returns having had its holder set as tag below.
                holder = (MyShiftCalendarAdapter.ViewHolder)convertView.getTag();
            }

            // An entry whose count is 0 is not bound, so a recycled row keeps the content and
            // listeners from its previous entry.
            if(item.count != 0) {
                bindView(item, convertView, holder);
            }
            // Runs for new and recycled rows alike, so the cast in the else branch always finds a
            // holder on rows made here.
            convertView.setTag(holder);
        }
        return convertView;
    }


    /**
     * Because rows are reused, the shift branch first resets color, text, size, typeface and
     * visibility of each view and only then applies the case-specific values. At the end it tags
     * the shift layout with the ShiftData, which onClick and onLongClick cast back.
     */
    private void bindView(ShiftEntry entry, View view, MyShiftCalendarAdapter.ViewHolder holder) {

        view.setClickable(true);

        ShiftData shiftData = entry.shiftData;

        // Each text size below is the dimension in pixels divided by this factor and set in
        // pixels, so no scaling is added again; for example 39 px at font scale 1.3 becomes 30 px.
        float scale = getContext().getResources().getConfiguration().fontScale;

        ShiftCalendar date = entry.calendar;

        // A count of 1 marks an add-shift row: only the prompt is shown, and its tag carries the
        // date for onClick.
        if(1 == entry.count) {
            holder.addShiftLayout.setTag(date);
            holder.addShiftLayout.setOnClickListener(this);
            holder.addShiftText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimension(R.dimen.small2) / scale);
            holder.layout.setVisibility(View.GONE);
            holder.addShiftLayout.setVisibility(View.VISIBLE);
        } else {
            // Every other nonzero count is a shift row, and the shift data is dereferenced from
            // here on, so it must not be null.
            holder.layout.setOnClickListener(this);
            holder.layout.setOnLongClickListener(this);

            holder.layout.setVisibility(View.VISIBLE);
            holder.addShiftLayout.setVisibility(View.GONE);

            // リスト項目の文字サイズの設定
            holder.shopName.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            holder.shopName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimension(R.dimen.medium) / scale);
            // Status text may have been hidden, recolored or bolded by a previous entry, so
            // visibility, color, text and typeface are all restored here.
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            holder.statusText.setText("");
            holder.statusText.setTypeface(Typeface.DEFAULT);
            holder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimension(R.dimen.small) / scale);
            holder.startTime.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            holder.startTime.setText("");
            holder.startTime.setVisibility(View.VISIBLE);
            holder.startTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimension(R.dimen.large) / scale);
            holder.endTime.setText("");
            holder.endTime.setVisibility(View.VISIBLE);
            holder.endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimension(R.dimen.large) / scale);
            holder.allDayText.setText("");
            holder.allDayText.setVisibility(View.INVISIBLE);
            holder.allDayText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimension(R.dimen.small) / scale);
            // 縦段
            holder.statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_primary));

            // 給与支給日の表示
            if ("99".equals(shiftData.sendFlag)) {
                // A sendFlag of "99" marks a payday entry: the start-time slot shows the payday
                // label in a smaller size, the end time is removed from the layout, and the memo
                // is shown bold as the status.
                holder.shopName.setText(shiftData.shopName);
                holder.startTime.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_payday));
                holder.startTime.setText(getContext().getString(R.string.button_salary_setting_payday));
                holder.startTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getContext().getResources().getDimension(R.dimen.small) / scale);
                holder.endTime.setVisibility(View.GONE);
                holder.statusText.setText(shiftData.memo);
                holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_payday));
                holder.statusText.setTypeface(Typeface.DEFAULT_BOLD);
                holder.statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.status_bar_color_payday));

                if ("1".equals(shiftData.linkCancelledFlag)) {
                    holder.cancelLinkedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.cancelLinkedMark.setVisibility(View.GONE);
                }
            } else {
                // Only this non-payday path builds a pattern label. The payday branch shows shopName as
                // the name instead.
                String shopName = shiftData.getDisplayName(getContext());
                // The pattern label is built only when at least one of these two parts is
                // non-empty; otherwise the plain display name is shown.
                String shiftPatternName = ShiftUtils.findPatternNameFor(shiftData);
                String visibleName = ShiftDataHelper.getVisibleValue(shiftData);
                if (!TextUtils.isEmpty(shiftPatternName) || !TextUtils.isEmpty(visibleName)) {
                    List<String> shiftPatternItemList = new ArrayList<>();

                    if (!TextUtils.isEmpty(visibleName)) {
                        shiftPatternItemList.add(visibleName);
                    }

                    if (!TextUtils.isEmpty(shiftPatternName)) {
                        shiftPatternItemList.add(shiftPatternName);
                    }

                    // The visible value comes before the pattern name; with "A" and "B" the joined
                    // part is "A・B", with only "B" it is "B". The formatted string is parsed as
                    // HTML before display.
                    String shiftPatternString = getContext().getString(R.string.shift_pattern_myshift_name, shopName, TextUtils.join("・", shiftPatternItemList));

                    holder.shopName.setText(Html.fromHtml(shiftPatternString));
                } else {
                    holder.shopName.setText(shopName);
                }

                // シフト連携キャンセルのマーク
                if ("1".equals(shiftData.linkCancelledFlag)) {
                    holder.cancelLinkedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.cancelLinkedMark.setVisibility(View.GONE);
                }

                // The branches are tested in order and the first match wins; because sendStatus
                // "1" or "2" is tested before CONFIRMED_DAY_OFF, a day off with either of those
                // send statuses gets the light gray bar and no status text.
                if(ShiftType.HOPE_BEFORE_TIME.getCode().equals(shiftData.status) ||
                        ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shiftData.status) ||
                        ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shiftData.status)) {
                    // 希望（シフト作成前）
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
                    holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));
                    holder.statusText.setText(R.string.shift_status_1);
                } else if(ShiftType.HOPE_AFTER_TIME.getCode().equals(shiftData.status) ||
                        ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(shiftData.status) ||
                        ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(shiftData.status)) {
                    // 希望（シフト作成後）
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
                    holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));
                    holder.statusText.setText(R.string.shift_status_2);
                } else if(ShiftType.CONFIRMED.getCode().equals(shiftData.status)) {
                    // 確定
                    int color = DialogHelper.getShiftColor(getContext(), shiftData);
                    // Confirmed shifts take both bar and text color from
                    // DialogHelper.getShiftColor rather than from a fixed resource.
                    holder.statusBar.setBackgroundColor(color);
                    holder.statusText.setTextColor(color);
                    holder.statusText.setText(R.string.shift_status_3);
                } else if(ShiftType.WORK_REQUEST.getCode().equals(shiftData.status)) {
                    // 出勤の依頼
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.jasper));
                    holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.jasper));
                    holder.statusText.setText(R.string.shift_status_4);
                } else if(ShiftType.TIME_CHANGE_REQUEST.getCode().equals(shiftData.status)) {
                    // 時間の変更依頼
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.jasper));
                    holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.jasper));
                    holder.statusText.setText(R.string.shift_status_5);
                } else if(ShiftType.ABSENCE.getCode().equals(shiftData.status)) {
                    // 休み申請
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.jasper));
                    holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.jasper));
                    holder.statusText.setText(R.string.shift_status_6);
                } else if(ShiftType.STAFF_CHANGE.getCode().equals(shiftData.status)) {
                    // 担当の変更依頼
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.jasper));
                    holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.jasper));
                    holder.statusText.setText(R.string.shift_status_7);
                } else if(ShiftType.TIME_CHANGE.getCode().equals(shiftData.status)) {
                    // 時間の変更
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.jasper));
                    holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.jasper));
                    holder.statusText.setText(R.string.shift_status_8);
                } else if("1".equals(shiftData.sendStatus) || "2".equals(shiftData.sendStatus)) {
                    // ステータスを表示しない
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
                    // The text color is still set here even though the status view is hidden on
                    // the next line.
                    holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));
                    holder.statusText.setVisibility(View.GONE);
                } else if(ShiftType.CONFIRMED_DAY_OFF.getCode().equals(shiftData.status)) {
                    // A confirmed day off reuses the same status string as a confirmed shift but
                    // with a gray bar.
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ash_grey));
                    holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));
                    holder.statusText.setText(R.string.shift_status_3);
                } else {
                    // Any status not matched above also takes its color from
                    // DialogHelper.getShiftColor but shows no status text.
                    int color = DialogHelper.getShiftColor(getContext(), shiftData);
                    holder.statusBar.setBackgroundColor(color);
                    holder.statusText.setTextColor(color);
                    holder.statusText.setVisibility(View.GONE);
                }

                // Times are formatted and set for every shift row, including those the next block
                // hides.
                String startTime = DateUtils.formatHourMinuteAlt(shiftData.startTime);
                holder.startTime.setText(startTime);
                String endTime = DateUtils.formatHourMinuteAlt(shiftData.endTime);
                holder.endTime.setText(endTime);

                // The all-day test runs first, so an entry that is both all-day (for example sendStatus
                // "2") and a day off shows the all-day label. The times are already set above and
                // are only hidden; INVISIBLE keeps their space in the row.
                if (ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shiftData.status) ||
                        ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(shiftData.status) ||
                        ("1".equals(shiftData.sendStatus) && "50".equals(shiftData.sendFlag)) ||
                        "2".equals(shiftData.sendStatus)) {
                    // 終日
                    holder.allDayText.setText(getContext().getString(R.string.shift_detail_title_allday));
                    holder.allDayText.setVisibility(View.VISIBLE);
                    holder.startTime.setVisibility(View.INVISIBLE);
                    holder.endTime.setVisibility(View.INVISIBLE);
                } else if (ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shiftData.status) ||
                        ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(shiftData.status) ||
                        ShiftType.CONFIRMED_DAY_OFF.getCode().equals(shiftData.status)) {
                    // 休み
                    holder.allDayText.setText(getContext().getString(R.string.shift_status_absence));
                    holder.allDayText.setVisibility(View.VISIBLE);
                    holder.startTime.setVisibility(View.INVISIBLE);
                    holder.endTime.setVisibility(View.INVISIBLE);
                }
            }
        }

        // タグの設定
        holder.layout.setTag(shiftData);
    }

    /**
     * onClick relies on the tags set in bindView: the add-shift layout carries a ShiftCalendar and
     * the shift layout carries a ShiftData.
     */
    @Override
    public void onClick(View v) {

        if(listener != null) {

            // Any view other than the shift layout is treated as the add-shift layout, so a
            // listener attached to another view would have its tag cast to ShiftCalendar.
            if (v.getId() != R.id.list_calendar_layout) {
                ShiftCalendar date = (ShiftCalendar) v.getTag();
                listener.onAddShiftClick(date);
            } else {
                ShiftData shiftData = (ShiftData) v.getTag();
                // The type passed to the listener is always 1 from this adapter.
                listener.onShiftClick(1, shiftData);
            }
        }
    }

    /**
     * Returns true for every long press on the shift layout, even when the listener is not
     * notified, so that press is consumed; other views and a null listener return false.
     */
    @Override
    public boolean onLongClick(View v) {
        if(listener != null) {

            // The tag is dereferenced without a null check, so every shift layout must have been
            // bound with non-null ShiftData.
            if(v.getId() == R.id.list_calendar_layout) {
                ShiftData shiftData = (ShiftData) v.getTag();

                // linkCancelledFlag が "0" の確定休みは長押しを無視する
                if (ShiftType.CONFIRMED_DAY_OFF.getCode().equals(shiftData.status) &&
                        "0".equals(shiftData.linkCancelledFlag))
                    return true;

                // 給与支給日以外で、連携キャンセル済み、または確定・依頼・作成後の希望でなく sendStatus が "0" のものだけ通知する
                if (!"99".equals(shiftData.sendFlag) &&
                        ("1".equals(shiftData.linkCancelledFlag) ||
                        !ShiftType.CONFIRMED.getCode().equals(shiftData.status) &&
                        !ShiftType.TIME_CHANGE.getCode().equals(shiftData.status) &&
                        !ShiftType.STAFF_CHANGE.getCode().equals(shiftData.status) &&
                        !ShiftType.ABSENCE.getCode().equals(shiftData.status) &&
                        !ShiftType.TIME_CHANGE_REQUEST.getCode().equals(shiftData.status) &&
                        !ShiftType.WORK_REQUEST.getCode().equals(shiftData.status) &&
                        !ShiftType.HOPE_AFTER_TIME.getCode().equals(shiftData.status) &&
                        !ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(shiftData.status) &&
                        !ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(shiftData.status) &&
                        "0".equals(shiftData.sendStatus))) {
                    // Java binds && tighter than ||, so a linkCancelledFlag of "1" alone qualifies
                    // a non-payday entry; otherwise all status exclusions and sendStatus "0" must
                    // hold. For example, status HOPE_BEFORE_TIME with linkCancelledFlag "0" and
                    // sendStatus "0" is notified, while CONFIRMED with the same flags is not.
                    listener.onShiftLongClick(1, shiftData);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Callback for row actions; this adapter is the only caller shown, and it invokes these
     * methods only when a listener was supplied.
     */
    public interface ShiftActionListener {
        /**
         * Receives the ShiftData tagged onto the tapped shift row, with type 1.
         */
        void onShiftClick(int type, ShiftData shiftData);
        /**
         * Receives the date tagged onto the add-shift row that was tapped.
         */
        void onAddShiftClick(ShiftCalendar calendar);
        /**
         * Called only for the long presses that pass the checks in onLongClick.
         */
        void onShiftLongClick(int type, ShiftData shiftData);
    }

    /**
     * Holds the child views of one row so that a recycled row can be rebound without new lookups;
     * it lives as the row view's tag.
     */
    private static class ViewHolder {

        View addShiftLayout;
        TextView addShiftText;
        LinearLayout layout;

        TextView startTime;
        TextView endTime;
        TextView statusText;
        TextView shopName;
        TextView allDayText;
        TextView cancelLinkedMark;

        View statusBar;
    }
}
