/*
 * Shows one calendar entry's date range, title, place and memo on a detail screen. onCreate sets
 * the layout, reads a CalendarDto from the launching intent under the class's canonical name, and
 * hands it to bindCalendar. bindCalendar turns the entry's dates into ShiftCalendar values, has
 * buildDateText format them through string resources, and hides each text row whose value is
 * blank. With no intent or no entry, nothing is bound and the layout's defaults stay.
 */
package jp.co.solnevan.shiftboard.activity.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.StringUtils;

import java.util.Date;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.calendar.HtmlText;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.dto.schedule.CalendarDto;
import jp.co.solnevan.shiftboard.util.ViewHelper;

/**
 * 予定詳細画面の主画面。
 *
 */
public class ScheduleDetailActivity extends BaseTabFragmentActivity {

    /**
     * Builds the date line from string resources: the all-day form uses only from, the same-day
     * form gives from's date with both times, and otherwise both full dates and times are given.
     * For example, from 10:00 and to 18:00 on the same day pass month, day, weekday, 10, 0, 18 and
     * 0 to the same-day format. Outside the all-day case, null is returned when either end is
     * missing.
     */
    private HtmlText buildDateText(ShiftCalendar from, ShiftCalendar to, boolean isAllDay) {
        String format = "";
        if (isAllDay) {
            format = this.getString(R.string.schedule_detail_allday_text,
                    from.getMonth(), from.getDayOfMonth(), from.getDayOfWeekJa());
            return new HtmlText(format);
        } else {
            if (from == null || to == null) {
                return null;
            }

            // isSameDay chooses between the two formats, so a range that crosses midnight takes
            // the two-date form.
            if (from.isSameDay(to)) {
                format = this.getString(R.string.group_timeline_item_date_sameday,
                        from.getMonth(), from.getDayOfMonth(), from.getDayOfWeekJa(),
                        from.getHour(), from.getMinute(), to.getHour(), to.getMinute());
            } else {
                format = this.getString(R.string.group_timeline_item_shift_date,
                        from.getMonth(), from.getDayOfMonth(), from.getDayOfWeekJa(),
                        from.getHour(), from.getMinute(),
                        to.getMonth(), to.getDayOfMonth(), to.getDayOfWeekJa(),
                        to.getHour(), to.getMinute());
            }

            return new HtmlText(format);
        }
    }

    /**
     * カレンダー情報を画面に反映する。
     *
     * @param calendar カレンダー詳細DTO。
     */
    private void bindCalendar(CalendarDto calendar) {
        if (calendar != null) {
            // 表示項目を設定
            TextView dateTimeTv = (TextView) this.findViewById(R.id.schedule_detail_datetime_text);

            // A missing span start falls back to the start date. The span start goes in as from and
            // the span end as to.
            Date fromDate = calendar.spanStartDate == null ? calendar.startDate : calendar.spanStartDate;
            ShiftCalendar fromShiftCalendar = ShiftCalendar.fromDate(fromDate);
            Date toDate = calendar.spanEndDate == null ? calendar.endDate : calendar.spanEndDate;
            ShiftCalendar toShiftCalendar = ShiftCalendar.fromDate(toDate);
            // The all-day form is chosen when isFixedShift() returns true.
            HtmlText scheduleDateText = buildDateText(fromShiftCalendar, toShiftCalendar, calendar.isFixedShift());

            dateTimeTv.setText(HtmlText.spannedOf(scheduleDateText));

            // A null, empty or whitespace-only value hides the whole row. Otherwise the untrimmed
            // value is shown. The same rule applies to place and memo below.
            if (calendar.title == null || !StringUtils.isNotBlank(calendar.title.trim())) {
                ViewHelper.setVisibilityById(this, R.id.schedule_detail_schedule_name_layout, View.GONE);
            } else {
                ViewHelper.setTextById(this, R.id.schedule_detail_schedule_name_text, calendar.title);
            }

            if (calendar.place == null || !StringUtils.isNotBlank(calendar.place.trim())) {
                ViewHelper.setVisibilityById(this, R.id.schedule_detail_schedule_place_layout, View.GONE);
            } else {
                ViewHelper.setTextById(this, R.id.schedule_detail_schedule_place_text, calendar.place);
            }

            if (calendar.memo == null || !StringUtils.isNotBlank(calendar.memo.trim())) {
                ViewHelper.setVisibilityById(this, R.id.schedule_detail_schedule_memo_layout, View.GONE);
            } else {
                ViewHelper.setTextById(this, R.id.schedule_detail_schedule_memo_text, calendar.memo);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 表示画面の設定
        this.setContentView(R.layout.activity_schedule_detail);

        // 画面に引数情報を適用
        Intent i = this.getIntent();
        // A null intent or an absent extra gives null, which bindCalendar ignores.
        CalendarDto calendar = i == null ? null : i.<CalendarDto>getParcelableExtra(CalendarDto.class.getCanonicalName());
        // カレンダーを画面に反映
        bindCalendar(calendar);
    }
}
