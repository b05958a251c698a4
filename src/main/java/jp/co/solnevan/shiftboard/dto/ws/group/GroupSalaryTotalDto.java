/*
 * Holds group salary totals as Gson-mapped strings, with a per-year list that nests per-month
 * entries, and answers lookups by year and month. getSalaryActualSum, getSalaryYear and
 * getWorkingTime first require a non-blank salarySumAll through isEnabled. They skip year entries
 * that ShiftCalendar.isValidYear rejects and match years and months by exact string equality.
 * Values are parsed to numbers only when asked for, so non-numeric text surfaces as an exception
 * at lookup time. The year list travels through Parcel after the base response fields.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.salary.SalarySumMonthListDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.SalarySumYearListDto;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;

/**
 * 給与合計
 */
public class GroupSalaryTotalDto extends BaseWebServiceResponse implements Parcelable {

    // 給与合計（全期間）
    @SerializedName("salarySumAll")
    public String salarySumAll;
    // 交通費合計（全期間）
    @SerializedName("transpSumAll")
    public String transpSumAll;
    // 合計分数（全期間）
    @SerializedName("workMinutesSumAll")
    public String workMinutesSumAll;
    // 合計給与リスト（年ごと）
    @SerializedName("salarySumYearList")
    public List<SalarySumYearListDto> salarySumYearList;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields first, then three strings and the year list. The Parcel constructor
     * must read them in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(salarySumAll);
        dest.writeString(transpSumAll);
        dest.writeString(workMinutesSumAll);
        dest.writeList(salarySumYearList);
    }

    public GroupSalaryTotalDto(Parcel in) {
        super(in);
        salarySumAll = in.readString();
        transpSumAll = in.readString();
        workMinutesSumAll = in.readString();
        // readList fills an existing list, so a fresh one is created first. The year DTOs are
        // rebuilt with their own class loader.
        salarySumYearList = new ArrayList<>();
        in.readList(salarySumYearList, SalarySumYearListDto.class.getClassLoader());
    }

    /**
     * 実給与取得
     *
     * @param level 0の場合は年の実給与を返す
     * @param year  実給与が必要な年
     * @param month 実給与が必要な月
     */
    public String getSalaryActualSum(int level, String year, String month) {

        // Returns null, not zero, when the totals are disabled, the list is null or empty, or
        // nothing matches.
        if (!isEnabled()) return null;

        if (salarySumYearList == null) {
            return null;
        }
        if (salarySumYearList.isEmpty()) {
            return null;
        }
        // Walks the years in list order and stops at the first valid entry equal to year. A year
        // entry whose text is not numeric throws from parseInt before any comparison.
        for (SalarySumYearListDto yearListDto : salarySumYearList) {
            if (!ShiftCalendar.isValidYear(Integer.parseInt(yearListDto.year))) {
                continue;
            }
            if (!yearListDto.year.equals(year)) {
                continue;
            }

            List<SalarySumMonthListDto> monthList = yearListDto.salarySumMonthList;
            // A matching year without a month list ends the search with null, even when level 0
            // only needs the year total.
            if (monthList == null) {
                return null;
            }

            // Level 0 returns the year total, and any other level searches the months. A missing
            // month does not end the loop, so later entries for the same year are still tried.
            if (level == 0) {
                return yearListDto.salaryActualSumYear;
            }
            for (SalarySumMonthListDto monthListDto : monthList) {
                if (!monthListDto.month.equals(month)) {
                    continue;
                }
                return monthListDto.salaryActualSumMonth;
            }
        }
        return null;
    }

    /**
     * Adds the salary and transport totals, treating blank parts as 0, then limits the result
     * through DisplayFormats.clampToDigits with 8. For "120000" and "5000" the sum before clamping
     * is 125000. This method does not check isEnabled.
     */
    public long getSalarySumAll() {

        long sum = 0;

        if (StringUtils.isNotBlank(salarySumAll)) {
            sum += Long.valueOf(salarySumAll);
        }
        if (StringUtils.isNotBlank(transpSumAll)) {
            sum += Long.valueOf(transpSumAll);
        }
        return DisplayFormats.clampToDigits(sum, 8);
    }

    // 指定した年,月の給与を取得する
    public long getSalarySumMonth(int year, int month) {

        // Unlike the other lookups, this one skips the isEnabled and isValidYear checks. It
        // converts year and month with String.valueOf, so month 4 matches only the text "4". A
        // blank monthly salary, or no match at all, yields 0.
        if (salarySumYearList == null) return 0;
        for (SalarySumYearListDto yearSumDto : salarySumYearList) {
            if (!yearSumDto.year.equals(String.valueOf(year))) {
                continue;
            }
            if (yearSumDto.salarySumMonthList == null) return 0;
            for (SalarySumMonthListDto monthSumDto : yearSumDto.salarySumMonthList) {
                if (!monthSumDto.month.equals(String.valueOf(month))) {
                    continue;
                }
                long ret = 0;
                if (StringUtils.isNotBlank(monthSumDto.salarySumMonth)) {
                    // 年・月の給与を取得できた
                    ret = Long.parseLong(monthSumDto.salarySumMonth);
                }
                return ret;
            }
        }
        return 0;
    }

    public SalarySumYearListDto getSalaryYear(int year) {

        // Returns the first year entry that passes ShiftCalendar.isValidYear and equals the given
        // year as text. It returns null when the totals are disabled, the list is empty, or no
        // entry matches.
        if (!isEnabled()) return null;

        if (salarySumYearList == null) {
            return null;
        }
        if (salarySumYearList.isEmpty()) {
            return null;
        }
        for (SalarySumYearListDto yearListDto : salarySumYearList) {
            if (!ShiftCalendar.isValidYear(Integer.parseInt(yearListDto.year))) {
                continue;
            }
            if (!yearListDto.year.equals(String.valueOf(year))) {
                continue;
            }
            return yearListDto;
        }
        return null;
    }

    /**
     * Returns total work minutes as text, with "0" for each not-found case. Level 1 reads the
     * month entry, and any other level reads the year entry. Either value is capped, so 600000
     * minutes or more comes back as "599999": 650000 gives "599999", while 12345 stays "12345".
     */
    public String getWorkingTime(int level, String year, String month) {
        if (!isEnabled()) return "0";

        if (salarySumYearList == null) {
            return "0";
        }
        if (salarySumYearList.isEmpty()) {
            return "0";
        }
        for (SalarySumYearListDto yearListDto : salarySumYearList) {
            if (!ShiftCalendar.isValidYear(Integer.parseInt(yearListDto.year))) {
                continue;
            }
            if (!yearListDto.year.equals(year)) {
                continue;
            }
            List<SalarySumMonthListDto> monthList = yearListDto.salarySumMonthList;
            if (monthList == null) {
                return "0";
            }

            if (level != 1) {//年
                if (Long.parseLong(yearListDto.workMinutesSumYear) >= 600000L) {
                    return String.valueOf(599999);
                } else if (Long.parseLong(yearListDto.workMinutesSumYear) < 600000L) {
                    return yearListDto.workMinutesSumYear;
                }
            } else {//月
                for (SalarySumMonthListDto monthListDto : monthList) {
                    if (!monthListDto.month.equals(String.valueOf(month))) {
                        continue;
                    }
                    if (Long.parseLong(monthListDto.workMinutesSumMonth) >= 600000L) {
                        return String.valueOf(599999);
                    } else if (Long.parseLong(monthListDto.workMinutesSumMonth) < 600000L) {
                        return monthListDto.workMinutesSumMonth;
                    }
                }
            }
        }
        return "0";
    }

    /**
     * A blank salarySumAll marks the totals as unavailable. Then getSalaryActualSum and
     * getSalaryYear return null, and getWorkingTime returns "0".
     */
    public boolean isEnabled() {
        return !StringUtils.isBlank(salarySumAll);
    }

    public static final Parcelable.Creator<GroupSalaryTotalDto> CREATOR = new Parcelable.Creator<GroupSalaryTotalDto>() {
        @Override
        public GroupSalaryTotalDto createFromParcel(Parcel in) {
            return new GroupSalaryTotalDto(in);
        }

        @Override
        public GroupSalaryTotalDto[] newArray(int size) {
            return new GroupSalaryTotalDto[size];
        }
    };
}
