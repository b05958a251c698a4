/*
 * Lists shift requests with checkboxes and keeps a running estimate of pay for the checked ones,
 * reporting it through OnSalaryChangeListener. For each shift, findSalaryTerm picks the salary
 * settings whose date range holds the shift's start. computeShiftPay then splits the worked time
 * of day into 48 half-hour slots and prices each slot at the day or night rate. It adds a full
 * day's pay for each whole 24 hours and applies the overtime allowance from computeAllowance. The
 * constructor totals the initial selection, and each row tap toggles one shift and recomputes the
 * whole total. A null total means some selected shift had no start or end time when it was priced.
 */
package jp.co.solnevan.shiftboard.activity.shift.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ds.masterdao.HolidayDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTermDto;
import jp.co.solnevan.shiftboard.dto.ws.group.SalaryInterface;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.util.ShiftUtils;

/**
 * シフト一括希望用リストアダプタ
 */
public class ShiftBulkRequestAdapter extends ArrayAdapter<ShiftData> {

    /**
     * Receives the new total, or null when a selected shift could not be priced, together with the
     * adapter's own selection set rather than a copy, so later row taps change the set the callee
     * holds.
     */
    public interface OnSalaryChangeListener {
        void onSalaryChanged(Long totalSalary, Set<Long> selectedIds);
    }

    /**
     * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private static class BulkItemViewHolder {
        private View rowView;
        private TextView termText;
        private TextView patternText;
        private CheckBox checkBox;
        private TextView actionText;
    }

    /**
     * Last minute of a day, 23:59; a minute value above it makes toHalfHourSlots return null.
     */
    private static final int MAX_MINUTE_OF_DAY = 1439;
    /**
     * A day split into 30-minute slots; index i covers minutes 30*i to 30*i+29.
     */
    private static final int HALF_HOURS_OF_DAY = 48;
    /**
     * computeShiftPay adds one day's pay for each whole multiple of this in the net worked
     * minutes.
     */
    private static final int MINUTES_OF_DAY = 1440;

    private final List<ShiftData> shifts;
    /**
     * Ids of checked shifts; both the constructor and the row click rebuild the total from this
     * set and shifts instead of adjusting it per tap.
     */
    private final Set<Long> selectedIds = new HashSet<>();
    private final GroupDto group;
    private final OnSalaryChangeListener listener;
    /**
     * Starts at 0, so an empty selection reports 0; it becomes null once a selected shift yields
     * null.
     */
    private Long totalSalary = 0L;

    public ShiftBulkRequestAdapter(Context context, List<ShiftData> objects, GroupDto group,
            Set<Long> selected, OnSalaryChangeListener listener) {
        // The -1 layout id is never inflated, because getView builds its own rows.
        super(context, -1, objects);
        this.shifts = objects;
        this.group = group;
        this.listener = listener;
        for (ShiftData shift : objects) {
            // A null selection marks every shift as selected.
            if (selected == null) {
                selectedIds.add(shift.id);
            }
            if (selectedIds.contains(shift.id)) {
                Long pay = computeShiftPay(getContext(), shift, findSalaryTerm(shift, group));
                if (pay == null) {
                    // Stops at the first shift that cannot be priced, so the listener gets null
                    // rather than a partial sum.
                    totalSalary = null;
                    break;
                }
                totalSalary += pay;
            }
        }
        // Reports the initial total once, before any row is tapped.
        if (listener != null) {
            listener.onSalaryChanged(totalSalary, selectedIds);
        }
    }

    /**
     * Returns the first entry of groupSalaryTermList, in list order, whose range holds the shift's
     * start, falling back to the group's own settings. With a start date the shift must begin
     * strictly after it, and with an end date at or before it. Entries with a blank start date are
     * matched by end date alone.
     */
    private static SalaryInterface findSalaryTerm(ShiftData shift, GroupDto group) {
        // The calendar only carries shift.startTime, so cal.getTime() gives that same instant for
        // every comparison.
        Calendar cal = Calendar.getInstance();
        cal.setTime(shift.startTime);
        if (group.groupSalaryTermList != null && !group.groupSalaryTermList.isEmpty()) {
            for (GroupSalaryTermDto groupSalaryTerm : group.groupSalaryTermList) {
                if (StringUtils.isNotBlank(groupSalaryTerm.termSalaryStartDate)) {
                    // compareTo is positive only when the shift starts strictly after the term
                    // start, so a shift starting exactly at that instant does not match this
                    // entry.
                    int beforeDate = cal.getTime().compareTo(groupSalaryTerm.getStartDate());
                    if (groupSalaryTerm.termSalaryEndDate == null) {
                        // 開始適用日付より後
                        if (beforeDate > 0) {
                            return groupSalaryTerm;
                        }
                    } else {
                        // 開始適用日付より後かつ終了適用日付以前
                        int afterDate = cal.getTime().compareTo(groupSalaryTerm.getTermEndDate());
                        if (afterDate <= 0 && beforeDate > 0) {
                            return groupSalaryTerm;
                        }
                    }
                } else {
                    // With no start date, any shift starting on or before the end date matches, so
                    // such an entry takes every earlier shift that reaches it.
                    int afterDate = cal.getTime().compareTo(groupSalaryTerm.getTermEndDate());
                    if (afterDate <= 0) {
                        return groupSalaryTerm;
                    }
                }
            }
        }
        // GroupDto is used as the SalaryInterface when no term entry matches.
        return group;
    }

    /**
     * 時間帯を半時間刻みの時刻に変換します。
     *
     * @param startHourMinute 開始時刻（HHmm形式）
     * @param endHourMinute 終了時刻（HHmm形式）
     * @return 半時間スロットに分けた配列
     */
    private static int[] toHalfHourSlots(String startHourMinute, String endHourMinute) {
        // Each slot receives the minutes of [start, end) that fall inside it; when end is earlier
        // than start, the range wraps past midnight.
        int start = toMinuteOfDay(startHourMinute);
        int end = toMinuteOfDay(endHourMinute);
        if (MAX_MINUTE_OF_DAY < start || MAX_MINUTE_OF_DAY < end) {
            return null;
        }

        int[] slots = new int[HALF_HOURS_OF_DAY];
        // Equal times give all zeros, so an equal night window leaves every slot at the day rate.
        if (start == end) {
            return slots;
        }

        int startHalfHour = start / 30;
        int startMod = start % 30;
        int endHalfHour = end / 30;
        int endMod = end % 30;
        // Same-day case, e.g. 09:15–10:40: start 555, end 640, so slot 18 gets 15, slots 19 and 20
        // get 30 and slot 21 gets 10, 85 minutes in all.
        if (start < end) {
            if (startHalfHour == endHalfHour) {
                slots[startHalfHour] = endMod - startMod;
            } else {
                slots[startHalfHour] = 30 - startMod;
                for (int i = startHalfHour + 1; i < endHalfHour; i++) {
                    slots[i] = 30;
                }
                slots[endHalfHour] = endMod;
            }
        } else {
            for (int i = 0; i < endHalfHour; i++) {
                slots[i] = 30;
            }
            // 終了分のスロットを埋める
            if (startHalfHour != endHalfHour) {
                slots[endHalfHour] = endMod;
                // 開始分のスロットを埋める
                if (startMod != 0) {
                    slots[startHalfHour] = 30 - startMod;
                    startHalfHour++;
                }
            } else {
                // When both ends share one slot, e.g. 10:20–10:10, that slot holds 10 + 10 = 20
                // and every other slot is full, 1430 minutes.
                slots[endHalfHour] = endMod + (30 - startMod);
                startHalfHour = endHalfHour + 1;
            }
            // 最後まで埋める
            for (int i = startHalfHour; i < HALF_HOURS_OF_DAY; i++) {
                slots[i] = 30;
            }
        }
        return slots;
    }

    /**
     * 時間帯を半時間刻みの時刻に変換します。
     *
     * @param start 開始時刻
     * @param end 終了時刻
     * @return 半時間スロットに分けた配列
     */
    private static int[] toHalfHourSlotsOf(Date start, Date end) {
        if (start == null || end == null) {
            return null;
        }
        // Only hour and minute survive the format, in the default time zone, so the date is
        // dropped and a range past midnight goes through the wrap case.
        SimpleDateFormat sf = new SimpleDateFormat("HHmm", Locale.JAPAN);
        return toHalfHourSlots(sf.format(start), sf.format(end));
    }

    /**
     * 時刻を1日のどこの分にあたるかに変換します。
     *
     * @param time HHmm形式
     * @return 1日のうちの何分に寄って変換された値
     */
    private static int toMinuteOfDay(String time) {
        // A string that is not four characters long, or that StringUtils.isNumeric rejects, counts as 00:00.
        if (4 != time.length() || !StringUtils.isNumeric(time)) {
            return 0;
        }
        // Calendar.getInstance() is lenient by default, so an out-of-range field rolls into the
        // next unit: "0075" reads as 01:15, i.e. 75. Reading back only hour and minute keeps the
        // result within 0–1439.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        cal.set(Calendar.MINUTE, Integer.parseInt(time.substring(2)));
        return getMinuteOfDay(cal);
    }

    /**
     * 時分を1日のどこの分にあたるかに変換します。
     *
     * @param cal カレンダー
     * @return 1日のうちの何分に寄って変換された値
     */
    private static int getMinuteOfDay(Calendar cal) {
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    /**
     * Adds an allowance for minutes worked beyond the prescribed working time, then truncates to
     * int. Kind "0" adds the allowance value per extra hour as a flat amount, and other kinds add
     * that percentage of salaryInt per extra hour. With 540 worked, 480 prescribed, salaryInt 1000
     * and allowance 25, kind "0" adds 25 and other kinds add 250.
     */
    private static int computeAllowance(double pay, long workingMinutes, int salaryInt,
            SalaryInterface termData) {
        if (termData.getAllowanceKind() == null) {
            // With no kind set, the only change is truncation toward zero.
            return (int)pay;
        }

        String allowanceKind = termData.getAllowanceKind();

        // 所定労働時間または加算率が未設定、0の場合は、加算しない
        if (TextUtils.isEmpty(termData.getPresWorkTime())
                || "0".equals(termData.getPresWorkTime())
                || TextUtils.isEmpty(termData.getAllowance())
                || "0".equals(termData.getAllowance())) {
            return (int)pay;
        }

        // 所定労働時間
        double jdgPresWorkTime = Double.parseDouble(termData.getPresWorkTime());
        // 加算率
        double allowanceRate = Integer.parseInt(termData.getAllowance());
        // 勤務時間に対する増加労働時間
        double extraMinutes = workingMinutes - jdgPresWorkTime;

        // Divided by 60 below. For example, 540 worked against 480 prescribed gives 60.
        if (extraMinutes > 0) {
            // 時間単価設定加算対象額
            if ("0".equals(allowanceKind)) {
                pay += (extraMinutes / (double) 60 * allowanceRate);
            }
            // 時間外設定加算対象額
            else {
                pay += (extraMinutes / (double) 60 * (double) salaryInt * allowanceRate) / 100;
            }
        }

        return (int)pay;
    }

    /**
     * Prices one shift from the chosen settings. All-day and absence requests cost 0, and so does
     * a shift whose breaks exceed its length. On the timed path, a missing start or end time gives
     * null.
     */
    private static Long computeShiftPay(Context context, ShiftData shiftData,
            SalaryInterface termData) {
        if (ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shiftData.status)
                || ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shiftData.status)) {
            // 全日・休希望の場合、給与ゼロ
            return 0L;
        }

        String nightWorkStart = termData.getNightWorkStart();
        String nightWorkEnd = termData.getNightWorkEnd();
        Integer salaryInt = termData.getSalaryInt();
        Integer nightSalaryInt = termData.getNightSalaryInt();

        if (termData.getHolidaySetupF() != null
                && !termData.getHolidaySetupF().isEmpty()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(shiftData.startTime);
            // Holiday rates replace the normal ones when getHolidaySetupF holds the weekday digit
            // (DAY_OF_WEEK minus 1: 0 for Sunday through 6 for Saturday). They also apply when it
            // holds "7" and HolidayDao reports the start date as a holiday.
            if (termData.getHolidaySetupF().contains(String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1))
                    || (termData.getHolidaySetupF().contains("7")
                    && new HolidayDao(context).isHoliday(shiftData.startTime))) {
                nightWorkStart = termData.getHolNightWorkStart();
                nightWorkEnd = termData.getHolNightWorkEnd();
                salaryInt = termData.getHolidaySalaryInt();
                nightSalaryInt = termData.getHolidayNightSalaryInt();
            }
        }

        // When getSalCtgry is "02", salaryInt is returned as the whole shift's pay, with no time
        // or allowance calculation.
        if (TextUtils.equals("02", termData.getSalCtgry())) {
            // 賃金区分が02の場合
            return salaryInt.longValue();
        } else {
            int[] nightSlots = null;
            int nightWorkStartTime = 0;
            int nightWorkEndTime = 0;
            if (!TextUtils.isEmpty(nightWorkStart) && !TextUtils.isEmpty(nightWorkEnd)) {
                nightWorkStartTime = toMinuteOfDay(nightWorkStart);
                nightWorkEndTime = toMinuteOfDay(nightWorkEnd);

                nightSlots = toHalfHourSlots(nightWorkStart, nightWorkEnd);
            }
            // Without a usable night window, every slot counts as daytime.
            if (nightSlots == null) {
                nightSlots = new int[HALF_HOURS_OF_DAY];
                Arrays.fill(nightSlots, 0);
            }
            // Pay for a full 24 hours: each slot adds half its hourly rate.
            double onedayPay = 0;
            for (int i = 0; i < HALF_HOURS_OF_DAY; i++) {
                onedayPay += (nightSlots[i] != 0 ? nightSalaryInt : salaryInt) / 2D;
            }

            // 休憩時間を取得
            int breakTime = shiftData.breakTime;
            int nightBreakTime = shiftData.nightBreakTime;
            if ((shiftData.startTime == null) || (shiftData.endTime == null)) {
                return null;
            }
            // Whole minutes from start to end, truncated; the net figure then subtracts both break
            // fields.
            long workingMinutes = (shiftData.endTime.getTime() - shiftData.startTime.getTime()) / (60 * 1000);
            long termWorkingMinutes = workingMinutes - (breakTime + nightBreakTime);
            if (0 > termWorkingMinutes) {
                return 0L;
            }

            // Also taken when both night times resolve to the same minute, so an equal window
            // prices everything at salaryInt.
            if (StringUtils.isBlank(nightWorkStart) || StringUtils.isBlank(nightWorkEnd)
                    || (nightWorkStartTime == nightWorkEndTime)) {
                // 夜勤指定していない場合
                double pay = termWorkingMinutes * salaryInt / 60D;
                // E.g. 450 net minutes at 1000 per hour gives 7500 before the allowance.
                return (long)computeAllowance(pay, termWorkingMinutes, salaryInt, termData);
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(shiftData.startTime);
                // Breaks are taken off the start of the shift, so 09:00–18:00 with 60 break
                // minutes prices the slots from 10:00 to 18:00.
                cal.add(Calendar.MINUTE, breakTime + nightBreakTime);
                int[] slots = toHalfHourSlotsOf(cal.getTime(), shiftData.endTime);
                if (slots == null) {
                    slots = new int[HALF_HOURS_OF_DAY];
                    Arrays.fill(slots, 0);
                }
                double pay = 0;
                for (int i = 0; i < HALF_HOURS_OF_DAY; i++) {
                    // Each slot adds its minutes times its hourly rate over 60; only the time of
                    // day decides day or night.
                    pay += (slots[i] * (double) (nightSlots[i] != 0 ? nightSalaryInt : salaryInt))
                            / (double) 60;
                }

                // For 24 hours or more, the slots hold only the remainder past whole days, and
                // integer division adds onedayPay once per whole day, e.g. twice for 2900 minutes.
                if (MINUTES_OF_DAY <= termWorkingMinutes) {
                    // １日分の勤務で計算
                    pay += onedayPay * ((int)termWorkingMinutes / MINUTES_OF_DAY);
                }
                // 小数点以下5桁で四捨五入
                pay = Math.round(pay * 100000.0) / 100000.0;
                // computeAllowance truncates the rounded amount to int before the cast to long.
                pay = computeAllowance(pay, termWorkingMinutes, salaryInt, termData);
                return (long)pay;
            }
        }
    }

    /**
     * タイムフォーマットします.<br>
     * 5文字でない場合は、先頭に半角スペース2文字を入れます。
     *
     * @param time タイム文字列
     * @return フォーマット済のタイム文字列
     */
    private String padTime(String time) {
        // Applied only on rows that show a pattern name; e.g. "9:00" becomes "  9:00" while
        // "10:00" is kept.
        if (time.length() == 5) {
            return time;
        }
        return "  " + time;
    }

    /**
     * Binds one row: the date with a coloured weekday, an optional pattern name, a time range or
     * an all-day or off label, and the checkbox. The row click toggles selection and recomputes
     * the total.
     */
    @Override
    @SuppressLint("SwitchIntDef")
    public View getView(int position, View convertView, ViewGroup parent) {
        final BulkItemViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.adapter_shift_bulk_request_item, null);

            holder = new BulkItemViewHolder();
            holder.rowView = convertView.findViewById(R.id.adapter_shift_bulk_request_item);
            holder.actionText = (TextView) convertView
                    .findViewById(R.id.tv_shift_action);
            holder.termText = (TextView) convertView
                    .findViewById(R.id.adapter_shift_bulk_request_item_term);
            holder.patternText = (TextView) convertView
                    .findViewById(R.id.adapter_shift_bulk_request_item_pattern);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.adapter_shift_bulk_request_item_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (BulkItemViewHolder) convertView.getTag();
        }

        final ShiftData shift = getItem(position);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The " (" appended to the date pattern puts the weekday in parentheses, and start records
        // where the weekday begins so only it is coloured.
        sb.append(DateFormat.format(getContext().getString(R.string.shift_bulk_request_term_current_date_format) + " (", shift.startTime));
        int start = sb.length();
        sb.append(DateFormat.format("E", shift.startTime));
        // A public holiday gets the Sunday colour even on a Saturday; other days colour only
        // Sundays and Saturdays.
        if (new HolidayDao(getContext()).isHoliday(shift.startTime)) {
            sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.burnt_sienna)), start,
                    sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(shift.startTime);
            switch (cal.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.burnt_sienna)), start,
                            sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case Calendar.SATURDAY:
                    sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.celestial_blue)), start,
                            sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                default:
                    break;
            }
        }
        sb.append(")");

        holder.actionText.setText(sb);

        String shiftName = ShiftUtils.findPatternNameFor(shift);
        if (TextUtils.isEmpty(shiftName)) {
            holder.patternText.setVisibility(View.GONE);
        } else {
            holder.patternText.setVisibility(View.VISIBLE);
            holder.patternText.setText(shiftName);
        }

        String term;
        if (ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shift.status)) {
            term = getContext().getString(R.string.shift_bulk_request_list_all_day);
        }
        else if (ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shift.status)) {
            term = getContext().getString(R.string.shift_bulk_request_list_off);
        } else {
            String timeFormat = getContext().getString(R.string.shift_bulk_request_list_time_format);
            // When a pattern name is shown, both times go through padTime so that shorter times
            // line up.
            String startTime = TextUtils.isEmpty(shiftName)
                    ? DateFormat.format(timeFormat, shift.startTime).toString()
                    : padTime(DateFormat.format(timeFormat, shift.startTime).toString());
            String endTime = TextUtils.isEmpty(shiftName)
                    ? DateFormat.format(timeFormat, shift.endTime).toString()
                    : padTime(DateFormat.format(timeFormat, shift.endTime).toString());
            term = getContext().getString(R.string.shift_bulk_request_list_time_term, startTime, endTime);
        }
        holder.termText.setText(term);
        // Set on every bind, because a recycled row still shows the previous shift's check state.
        holder.checkBox.setChecked(selectedIds.contains(shift.id));
        // A new listener on each bind captures this position's shift and holder instead of those
        // of the row's earlier use.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIds.contains(shift.id)) {
                    selectedIds.remove(shift.id);
                    holder.checkBox.setChecked(false);
                } else {
                    selectedIds.add(shift.id);
                    holder.checkBox.setChecked(true);
                }
                // Rebuilt from every shift like the constructor, so a null from a selected shift
                // returns to a number once that shift is deselected.
                totalSalary = 0L;
                for (ShiftData shift : shifts) {
                    if (selectedIds.contains(shift.id)) {
                        Long pay = computeShiftPay(getContext(), shift, findSalaryTerm(shift, group));
                        if (pay == null) {
                            totalSalary = null;
                            break;
                        }
                        totalSalary += pay;
                    }
                }
                if (listener != null) {
                    listener.onSalaryChanged(totalSalary, selectedIds);
                }
            }
        });
        return convertView;
    }

}
