/*
 * Holds one group's data (shop, location, business type, salary and premium settings, pay
 * schedule, holidays, shift patterns), mapped from JSON through Gson field names and passed
 * between Android components as a Parcelable. Salary getters fill blank fields with fixed defaults
 * and build display text from Context string resources. Several "detail display" getters write
 * their default back into the field, so calling one changes what the matching isXxx check and the
 * int getters return afterwards. Codes are kept as strings: a blank or "01" salCtgry means hourly,
 * and payday uses "99", "90", "91" and values above 100 for month offsets. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.gson.annotations.SerializedName;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;
import jp.co.solnevan.shiftboard.dto.group.GroupSelectionDto;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.WorkTimeItem;

/**
 * Implements SalaryInterface so salary code can read base, night, holiday and overtime settings
 * through int getters with defaults. Implements Cloneable so clone can give a copy whose holiday
 * and salary-term lists can be edited without touching the original.
 */
public class GroupDto implements Parcelable, SalaryInterface, Cloneable {

    /** 休日設定の曜日表示用文字列リソースID */
    private static final int[] convertStringIdFromHolidaySetupF = {
        R.string.button_selection_week_sunday,
        R.string.button_selection_week_monday,
        R.string.button_selection_week_tuesday,
        R.string.button_selection_week_wednesday,
        R.string.button_selection_week_thursday,
        R.string.button_selection_week_friday,
        R.string.button_selection_week_saturday,
        R.string.button_selection_week_holiday,
    };

    // 給与種別が【時給】の場合の表示カラム数
    private static final int MAX_COLUMN_SALARY_HOUR = 4;
    // 給与種別が【日給】の場合の表示カラム数
    private static final int MAX_COLUMN_SALARY_DAY  = 5;
    // 交通費の表示カラム数
    private static final int MAX_COLUMN_TRANSPORTATION_COST = 5;

    /** グループID */
    @SerializedName("groupId")
    public String groupId;

    @SerializedName("staffId")
    public String staffId;
    
    /** 店舗名 */
    @SerializedName("shopNm")
    public String shopNm;
    /** グループ名 */
    @SerializedName("groupNm")
    public String groupNm;
    @SerializedName("locationType")
    public String locationType;
    @SerializedName("locationCd")
    public String locationCd;
    @SerializedName("locationPfeCd")
    public String locationPfeCd;
    @SerializedName("locationNm")
    public String locationNm;

    /** 業態コード */
    @SerializedName("bizcndCd")
    public String bizcndCd;
    /** 業態名 */
    @SerializedName("bizcndNm")
    public String bizcndNm;
    /** 電話番号 */
    @SerializedName("telNo")
    public String telNo;
    /** 給与カテゴリ */
    @SerializedName("salCtgry")
    public String salCtgry;
    /** 給与 */
    @SerializedName("salary")
    public String salary;

    /**
     * Transport cost as a numeric string; a blank value is treated as 0 by
     * getDisplayTransportationCost and getTransportationCostInt, and any other value must parse as
     * an int.
     */
    @SerializedName("transp")
    public String transp;

    @SerializedName("transpCalcType")
    public String transpCalcType;

    /**
     * Holiday codes "0" to "7", used as indexes into convertStringIdFromHolidaySetupF (0 Sunday
     * through 6 Saturday, 7 the public-holiday label). A list containing "9" means no holidays are
     * set, as do an empty list and null (see isHolidaySetupF).
     */
    @SerializedName("holidaySetupF")
    public List<String> holidaySetupF;
    
    @SerializedName("sftGroupIconImgUrl")
    public String sftGroupIconImgUrl;

    @SerializedName("sftGroupCoverImgUrl")
    public String sftGroupCoverImgUrl;

    /** 締日 */
    @SerializedName("cutOffDate")
    public String cutOffDate;
    /** 支給月 */
    @SerializedName("paymonth")
    public String paymonth;
    /** 支給日 */
    @SerializedName("payday")
    public String payday;
    
    @SerializedName("sftUserId")
    public String sftUserId;
    
    /** グループタイプ */
    @SerializedName("groupType")
    public String groupType;

    @SerializedName("quitFlg")
    public String quitFlg;

    @SerializedName("sftStartDay")
    public String sftStartDay;

    /**
     * These three fields and the three sums below are neither written by writeToParcel nor read by
     * the Parcel constructor, so they are null after a Parcel round trip.
     */
    public String originalGroupId;
    public String originalGroupType;
    public String originalStaffId;
    public String salarySum;
    public String salaryActualSum;
    public String workTimeSum;

    @SerializedName("inviteRecvF")
    public String inviteRecvF;
    @SerializedName("memNum")
    public String memNum;
    @SerializedName("publicStatus")
    public String publicStatus;
    @SerializedName("groupEntryF")
    public String groupEntryF;
    @SerializedName("preUpdtDt")
    public String preUpdtDt;
    @SerializedName("preUpdtDtLong")
    public String preUpdtDtLong;

    @SerializedName("sbDelFlg")
    public String sbDelFlg;

    @SerializedName("sftGroupColorKbn")
    public String sftGroupColorKbn;
    /**
     * Private, unlike the other fields, and reached only through getShiftPatterns and
     * setShiftPatterns. clone shares this list with the copy rather than copying it.
     */
    @SerializedName("shiftPatterns")
    private List<ShiftPattern> shiftPatterns;

    public GroupDto() {
        super();
    }

    /**
     * Sets only the id and the two names; every other field stays null, so getters fall back to
     * their defaults.
     */
    public GroupDto(String groupId, String shopNm, String groupNm) {
        super();
        this.groupId = groupId;
        this.shopNm = shopNm;
        this.groupNm = groupNm;
    }

    /**
     * Copies id, names, business code and salary from a selection entry. The salary category stays
     * null, which isSalaryHour treats as hourly.
     */
    public GroupDto(GroupSelectionDto group) {
        super();
        this.groupId = group.groupId;
        this.shopNm = group.shopName;
        this.groupNm = group.groupName;
        this.bizcndCd = group.businessCode;
        this.salary = group.salary;
    }

    /**
     * Returns a shallow copy in which holidaySetupF and groupSalaryTermList are new ArrayLists, so
     * adding to or removing from them on the copy leaves this object's lists unchanged. The list
     * elements and shiftPatterns are still shared.
     */
    @Override
    public GroupDto clone() {
        GroupDto obj = null;
        try {
            // Object.clone copies every field by reference, which is why the two lists are
            // replaced with copies right after.
            obj = (GroupDto) super.clone();
            if (this.holidaySetupF != null) {
                obj.holidaySetupF = new ArrayList<>(this.holidaySetupF);
            }
            if (this.groupSalaryTermList != null) {
                obj.groupSalaryTermList = new ArrayList<>(this.groupSalaryTermList);
            }

        } catch (final Exception e) {
            DebugDump.logError(this.getClass(), "GroupDto clone()", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // If cloning threw, the error is logged and reported to Crashlytics, and this same
        // instance is returned, so callers then edit the original.
        return ((obj != null) ? obj : this);
    }

    @SerializedName("presWorkTime")
    public String presWorkTime;
    /** 割増賃金種別 */
    @SerializedName("allowanceKind")
    public String allowanceKind;
    /** 割増賃金 */
    @SerializedName("allowance")
    public String allowance;
    
    /** 期間別給与 */
    @SerializedName("groupSalaryTermList")
    public List<GroupSalaryTermDto> groupSalaryTermList;

    // 割増賃金
    @SerializedName("nightWorkStart")
    public String nightWorkStart;
    @SerializedName("nightWorkEnd")
    public String nightWorkEnd;
    @SerializedName("nightSalary")
    public String nightSalary;
    @SerializedName("holNightWorkStart")
    public String holNightWorkStart;
    @SerializedName("holNightWorkEnd")
    public String holNightWorkEnd;
    @SerializedName("holSalary")
    public String holSalary;
    @SerializedName("holNightSalary")
    public String holNightSalary;

    /**
     * Resets the night premium to unset. isNightSalary then returns false, and the night start and
     * end getters fall back to "2200" and "0500".
     */
    public void clearNight() {
        this.nightSalary = null;
        nightWorkStart = null;
        nightWorkEnd = null;
    }

    /**
     * Clears only the holiday daily premium and the holiday days. The holiday night premium is
     * cleared separately by clearHolidayNight.
     */
    public void clearHoliday() {
        holSalary = null;
        clearHolidaySetupF();
    }

    /**
     * Replaces the list with a single "9", the marker that isHolidaySetupF reads as "no holidays".
     * getDetailDisplayHolidayWeek then substitutes its default days.
     */
    private void clearHolidaySetupF() {
        if (holidaySetupF != null) {
            // Empties the old list in place before dropping it, so any other holder of that same
            // list object also sees it empty.
            holidaySetupF.clear();
        }
        holidaySetupF = new ArrayList<>();
        holidaySetupF.add("9");
    }

    public void clearHolidayNight() {
        this.holNightSalary = null;
        holNightWorkStart = null;
        holNightWorkEnd = null;
    }

    public void clearOvertimeAllowance() {
        presWorkTime = null;
        allowanceKind = null;
        allowance = null;
    }

    /**
     * Hourly when the category is blank or "01"; any other code counts as daily.
     * getDisplayColumn*, getDisplaySalary and the detail display getters use the same test.
     */
    public boolean isSalaryHour() {
        return (StringUtils.isBlank(salCtgry) || this.salCtgry.equals("01"));
    }

    /**
     * For example, salCtgry "01" or null gives 4 columns and "02" gives 5. The night and
     * holiday-night variants below use the same rule.
     */
    public int getDisplayColumnHolidaySalary() {
        // 日給・時給に合わせて、表示内容のカラム数を返す（時給：4、日給：5）
        return ((this.isSalaryHour() == true) ? MAX_COLUMN_SALARY_HOUR : MAX_COLUMN_SALARY_DAY);
    }

    public int getDisplayColumnHolidayNightSalary() {
        // 日給・時給に合わせて、表示内容のカラム数を返す（時給：4、日給：5）
        return ((this.isSalaryHour() == true) ? MAX_COLUMN_SALARY_HOUR : MAX_COLUMN_SALARY_DAY);
    }

    public int getDisplayColumnNightSalary() {
        // 日給・時給に合わせて、表示内容のカラム数を返す（時給：4、日給：5）
        return ((this.isSalaryHour() == true) ? MAX_COLUMN_SALARY_HOUR : MAX_COLUMN_SALARY_DAY);
    }
    /**
     * Independent of the salary category: always 5 columns.
     */
    public int getDisplayColumnTransportationCost() {
        // 表示内容のカラム数を返す
        return MAX_COLUMN_TRANSPORTATION_COST;
    }

    /**
     * Writes "2200" into nightWorkStart when it is blank, before formatting, so the default then
     * stays on the object.
     */
    public String getDetailDisplayNightWorkStart() {
        if (StringUtils.isBlank(nightWorkStart)) {
            nightWorkStart = "2200";
        }
        return DisplayFormats.formatDuration(nightWorkStart);
    }

    public String getDetailDisplayNightWorkEnd() {
        if (StringUtils.isBlank(nightWorkEnd)) {
            nightWorkEnd = "0500";
        }
        return DisplayFormats.formatDuration(nightWorkEnd);
    }

    /**
     * Works on a local copy, so unlike getDetailDisplayNightWorkStart it never changes the field.
     * The value must be at least four digits in HHmm form, e.g. "2230" gives hour 22 from
     * substring(0, 2) and minute 30 from substring(2, 4).
     */
    public int getNightWorkStartHour() {
        String nightWorkStart = this.nightWorkStart;
        if (StringUtils.isBlank(nightWorkStart)) {
            nightWorkStart = "2200";
        }
        String hour = nightWorkStart.substring(0, 2);
        return Integer.valueOf(hour);
    }

    public int getNightWorkStartMinute() {
        String nightWorkStart = this.nightWorkStart;
        if (StringUtils.isBlank(nightWorkStart)) {
            nightWorkStart = "2200";
        }
        String minute = nightWorkStart.substring(2, 4);
        return Integer.valueOf(minute);
    }

    /**
     * Same HHmm parsing with a "0500" default. For example, "0530" gives hour 5.
     */
    public int getNightWorkEndHour(Context context) {
        String nightWorkEnd = this.nightWorkEnd;
        if (StringUtils.isBlank(nightWorkEnd)) {
            nightWorkEnd = "0500";
        }
        String hour = nightWorkEnd.substring(0, 2);
        return Integer.valueOf(hour);
    }

    public int getNightWorkEndMinute() {
        String nightWorkEnd = this.nightWorkEnd;
        if (StringUtils.isBlank(nightWorkEnd)) {
            nightWorkEnd = "0500";
        }
        String minute = nightWorkEnd.substring(2, 4);
        return Integer.valueOf(minute);
    }

    /**
     * Holiday-night counterparts of the night getters, with the same "2200" and "0500" defaults
     * and no change to the fields.
     */
    public int getHolidayNightWorkStartHour() {
        String holNightWorkStart = this.holNightWorkStart;
        if (StringUtils.isBlank(holNightWorkStart)) {
            holNightWorkStart = "2200";
        }
        String hour = holNightWorkStart.substring(0, 2);
        return Integer.valueOf(hour);
    }

    public int getHolidayNightWorkStartMinute() {
        String holNightWorkStart = this.holNightWorkStart;
        if (StringUtils.isBlank(holNightWorkStart)) {
            holNightWorkStart = "2200";
        }
        String minute = holNightWorkStart.substring(2, 4);
        return Integer.valueOf(minute);
    }

    public int getHolidayNightWorkEndHour() {
        String holNightWorkEnd = this.holNightWorkEnd;
        if (StringUtils.isBlank(holNightWorkEnd)) {
            holNightWorkEnd = "0500";
        }
        String hour = holNightWorkEnd.substring(0, 2);
        return Integer.valueOf(hour);
    }

    public int getHolidayNightWorkEndMinute() {
        String holNightWorkEnd = this.holNightWorkEnd;
        if (StringUtils.isBlank(holNightWorkEnd)) {
            holNightWorkEnd = "0500";
        }
        String minute = holNightWorkEnd.substring(2, 4);
        return Integer.valueOf(minute);
    }

    /**
     * Like the night versions, these write the "2200" or "0500" default into the holiday-night
     * fields when they are blank.
     */
    public String getDetailDisplayHolidayNightWorkStart() {
        if (StringUtils.isBlank(holNightWorkStart)) {
            holNightWorkStart = "2200";
        }
        return DisplayFormats.formatDuration(holNightWorkStart);
    }

    public String getDetailDisplayHolidayNightWorkEnd() {
        if (StringUtils.isBlank(holNightWorkEnd)) {
            holNightWorkEnd = "0500";
        }
        return DisplayFormats.formatDuration(holNightWorkEnd);
    }

    /**
     * When nightSalary is blank it is set to the base salary, or to "1000" if that is blank too,
     * and then stays set. isNightSalary returns true afterwards, while getNightSalaryInt would
     * have returned 800 before.
     */
    public String getDetailDisplayNightSalary(Context context) {
        if (StringUtils.isBlank(nightSalary)) {
            if (StringUtils.isBlank(salary)) {
                nightSalary = "1000";
            } else {
                nightSalary = salary;
            }
        }
        // Picks the per-hour or per-day resource with the same blank-or-"01" rule as isSalaryHour.
        // The number is formatted through DisplayFormats.formatNumberString.
        if (StringUtils.isBlank(salCtgry) || salCtgry.equals("01")) {
            return context.getString(R.string.salary_setting_salary_hour,DisplayFormats.formatNumberString(context,nightSalary));
        } else {
            return context.getString(R.string.salary_setting_salary_day,DisplayFormats.formatNumberString(context,nightSalary));
        }
    }

    /**
     * Same fallback and write-back as the night salary, for holSalary.
     */
    public String getDetailDisplayHolidaySalary(Context context) {
        if (StringUtils.isBlank(holSalary)) {
            if (StringUtils.isBlank(salary)) {
                holSalary = "1000";
            } else {
                holSalary = salary;
            }
        }
        if (StringUtils.isBlank(salCtgry) || salCtgry.equals("01")) {
            return context.getString(R.string.salary_setting_salary_hour,DisplayFormats.formatNumberString(context,holSalary));
        } else {
            return context.getString(R.string.salary_setting_salary_day,DisplayFormats.formatNumberString(context,holSalary));
        }
    }

    /**
     * Same fallback and write-back, for holNightSalary.
     */
    public String getDetailDisplayHolidayNightSalary(Context context) {
        if (StringUtils.isBlank(holNightSalary)) {
            if (StringUtils.isBlank(salary)) {
                holNightSalary = "1000";
            } else {
                holNightSalary = salary;
            }
        }
        if (StringUtils.isBlank(salCtgry) || salCtgry.equals("01")) {
            return context.getString(R.string.salary_setting_salary_hour,DisplayFormats.formatNumberString(context,holNightSalary));
        } else {
            return context.getString(R.string.salary_setting_salary_day,DisplayFormats.formatNumberString(context,holNightSalary));
        }
    }

    /**
     * Builds text such as "Sat・Sun・Holiday" from the holiday codes, with Sunday moved after
     * Saturday. If no holidays are set, the field is replaced with the default "0", "6", "7".
     */
    public String getDetailDisplayHolidayWeek(Context context) {
        if (!isHolidaySetupF()) {
            holidaySetupF = new ArrayList<>();
            holidaySetupF.add("0");
            holidaySetupF.add("6");
            holidaySetupF.add("7");
        }
        List<String> holidayList = new ArrayList<>();
        boolean isSunday = false;
        // Trace for ["0","6","7"]: 0 sets isSunday; 6 adds Saturday and then Sunday; 7 adds the
        // holiday label. For ["0","1","7"]: Monday, then Sunday just before the holiday label. For
        // ["0","1"]: Monday, then Sunday at the end.
        for (String sId : holidaySetupF) {
            int val = Integer.valueOf(sId);
            // Codes of 8 or more have no label in the 8-entry array and are skipped. Each code
            // must still parse as an int.
            if (val >= convertStringIdFromHolidaySetupF.length) {
                continue;
            }
            // Sunday is only noted here and added later, after Saturday, before the holiday label,
            // or at the end.
            if (val == 0) {
                isSunday = true;
                continue;
            }
            // The list reached the public-holiday code without a Saturday, so the pending Sunday
            // goes in front of it.
            if (isSunday && val > 6) {
                holidayList.add(context.getString(convertStringIdFromHolidaySetupF[0]));
                isSunday = false;
            }
            holidayList.add(context.getString(convertStringIdFromHolidaySetupF[val]));
            if (isSunday && val == 6) {
                // 日曜は土曜の後ろに並べる
                holidayList.add(context.getString(convertStringIdFromHolidaySetupF[0]));
                isSunday = false;
                continue;
            }
        }
        // No Saturday or holiday code followed Sunday, so it is appended last.
        if (isSunday) {
            holidayList.add(context.getString(convertStringIdFromHolidaySetupF[0]));
        }
        // Entries are joined with "・", the Japanese middle dot.
        return AppUtils.joinStrings(holidayList, "・");
    }

    /**
     * True only for a non-null, non-empty list without the "9" marker. For example, null, [] and
     * ["9"] all give false.
     */
    public boolean isHolidaySetupF() {
        if (holidaySetupF != null) {
            if (holidaySetupF.isEmpty()) {
                return false;
            } else {
                return !holidaySetupF.contains("9");
            }
        }
        return false;
    }

    /**
     * 給与期間の現在の給与期間Dtoを返す
     */
    private GroupSalaryTermDto getCurrentTermDto() {
        // Takes the first entry, in list order, whose start date is set and strictly earlier than
        // now. It returns null when the list is null or no entry qualifies. A start equal to the
        // current instant does not qualify.
        if (groupSalaryTermList != null) {
            Calendar today = Calendar.getInstance();
            for (GroupSalaryTermDto dto : groupSalaryTermList) {
                // The isNotBlank check runs first, so getStartDate is only called on entries that
                // have a start date string.
                if (StringUtils.isNotBlank(dto.termSalaryStartDate) && today.getTime().compareTo(dto.getStartDate()) > 0) {
                    return dto;
                }
            }
        }
        return null;
    }

    /** 現在の給与期間の給与情報を取得し、時給・日給文言を返す */
    public String getDisplaySalaryCategory(Context context) {
        // The category of the current salary term, when one exists, takes precedence over this
        // group's own salCtgry. The labels are fixed Japanese text rather than resources.
        GroupSalaryTermDto termDto = getCurrentTermDto();
        if (termDto != null) {
            if( StringUtils.isBlank(termDto.termSalCtgry) || termDto.termSalCtgry.equals("01")){
                return "時給";
            }else{
                return "日給";
            }
        } else {
            if (StringUtils.isBlank(salCtgry) || salCtgry.equals("01")) {
                return "時給";
            } else {
                return "日給";
            }
        }
    }

    /** 給与を時給・日給の文言付きで返す */
    public String getDisplaySalary(Context context) {
        // Uses only the group's own salary and category, not the salary terms. The "1000" fallback
        // lives in a local variable, so the field is not changed.
        String _salary;
        if (StringUtils.isBlank(salary)) {
            _salary = "1000";
        } else {
            _salary = salary;
        }
        if( StringUtils.isBlank(salCtgry) || salCtgry.equals("01")){
            return context.getString(R.string.salary_setting_salary_hour,DisplayFormats.formatNumberString(context,_salary));
        }else{
            return context.getString(R.string.salary_setting_salary_day,DisplayFormats.formatNumberString(context,_salary));
        }
    }

    /** 現在の給与期間の給与情報を取得し、時給・日給の値を返す */
    public String getDisplaySalaryCurrencyNumber(Context context) {
        // A blank base salary gives "1000" even if a current term exists. Otherwise the current
        // term's salary is used instead of the base salary, formatted as a yen amount.
        String _salary;
        if (StringUtils.isBlank(salary)) {
            _salary = "1000";
        } else {
            GroupSalaryTermDto termDto = getCurrentTermDto();
            if (termDto != null) {
                _salary = termDto.termSalary;
            } else {
                _salary = salary;
            }
        }
        return context.getString(R.string.default_currency_yen_jp,DisplayFormats.formatNumberString(context,_salary));
    }

    @SerializedName("sftCycleKbn")
    public String sftCycleKbn;

    @SerializedName("sftStartDayKbn")
    public String sftStartDayKbn;

    @SerializedName("copiedFlag")
    public String copiedFlag;

    @SerializedName("sftStartDate")
    public String sftStartDate;

    /**
     * Returns a 0-based day index, e.g. "15" gives 14. Blank and "99", which getDisplayCutOffDate
     * shows as month end, both give 28, the same as day 29.
     */
    public int getCutOffDateIndex() {
        if (StringUtils.isBlank(cutOffDate) || cutOffDate.equals("99")) {
            return (29 - 1);
        }
        return (Integer.valueOf(cutOffDate) - 1);
    }

    /**
     * Blank or "99" (month end) gives 28, "90" gives 29, "91" gives 30, and other values give
     * value minus 1, e.g. "10" gives 9.
     */
    public int getPaydayIndex() {
        if (StringUtils.isBlank(payday)) {
            return (29 - 1);
        }
        if(payday.equals("99")){
            return (29 - 1);
        }
        if(payday.equals("90")){
            return 30 - 1;
        }
        if(payday.equals("91")){
            return 31 - 1;
        }
        return (Integer.valueOf(payday) - 1);
    }

    //---------------------------------------------------------------------------
    // SalaryInterface 実装
    //---------------------------------------------------------------------------
    @Override
    public int getSalaryInt() {
        // A blank salary gives 1000; otherwise salary must parse as an int.
        if (StringUtils.isBlank(salary)) {
            return 1000;
        }
        return Integer.valueOf(salary);
    }

    @Override
    public String getNightWorkStart() {
        return nightWorkStart;
    }

    @Override
    public String getNightWorkEnd() {
        return nightWorkEnd;
    }

    /**
     * Blank night, holiday and holiday-night premiums give 800 here. The detail display getters
     * fall back to the base salary or "1000" instead.
     */
    @Override
    public int getNightSalaryInt() {
        if (StringUtils.isBlank(nightSalary)) {
            return 800;
        }
        return Integer.valueOf(nightSalary);
    }

    @Override
    public List<String> getHolidaySetupF() {
        return holidaySetupF;
    }

    @Override
    public String getHolNightWorkStart() {
        return holNightWorkStart;
    }

    @Override
    public String getHolNightWorkEnd() {
        return holNightWorkEnd;
    }

    @Override
    public int getHolidaySalaryInt() {
        if (StringUtils.isBlank(holSalary)) {
            return 800;
        }
        return Integer.valueOf(holSalary);
    }

    @Override
    public int getHolidayNightSalaryInt() {
        if (StringUtils.isBlank(holNightSalary)) {
            return 800;
        }
        return Integer.valueOf(holNightSalary);
    }

    /**
     * Fills a blank allowance with "200" when allowanceKind is "0" (yen, as in
     * getDetailDisplayOvertimeAllowance) and with "25" otherwise, storing it in the field.
     * allowanceKind is read with equals and so must be non-null when allowance is blank.
     */
    public int getOvertimeAllowanceInt() {
        // 割増賃金が未設定の場合はデフォルト値を設定
        if(StringUtils.isBlank(allowance)){
            if (allowanceKind.equals("0")) {
                allowance = "200";
            } else {
                allowance = "25";
            }
        }
        return Integer.parseInt(allowance);
    }

    @Override
    public String getAllowanceKind() {
        return allowanceKind;
    }

    @Override
    public String getAllowance() {
        return allowance;
    }

    @Override
    public String getPresWorkTime() {
        return presWorkTime;
    }

    @Override
    public String getSalCtgry() {
        return salCtgry;
    }

    /**
     * Folds the pay month into payday as month * 100 + day, the form getDisplayPayday decodes. For
     * example, payday "25" with paymonth "1" becomes "125" and paymonth becomes "0".
     */
    public void convertPaymonthIntoPayday() {
        // Codes 90 and above ("90", "91", "99") are month-end markers and are left alone. A blank
        // payday reads as "99" through getPayday, so the conversion is skipped.
        if(Integer.parseInt(getPayday()) < Integer.parseInt("90") ){
            if(!StringUtils.isBlank(paymonth)){
                payday = String.valueOf(Integer.parseInt(payday) + Integer.parseInt(paymonth)*100);
                paymonth = "0";
            }
        }
    }

    /**
     * A blank cut-off date reads as "99", the month-end code.
     */
    public String getCutOffDate() {
        return (StringUtils.isBlank(cutOffDate) ? "99" : cutOffDate);
    }

    /**
     * Returns one string (the month-end label) for code "99", and two strings otherwise: the
     * monthly label and the day label.
     */
    public String[] getDisplayCutOffDate(Context context) {
        String key;
        if(StringUtils.isBlank(cutOffDate)){
            key = "99";
        }else{
            // If normalizeInt yields a blank result, the raw field is used as the key instead.
            key = DisplayFormats.normalizeInt(cutOffDate);
            if(StringUtils.isBlank(key)){
                key = cutOffDate;
            }
        }
        if (TextUtils.equals(key, "99")) {

            return new String[]{
                context.getString(R.string.salary_setting_end_of_month),
            };
        } else {
            String[] strings = new String[2];

            strings[0] = context.getString(R.string.salary_setting_cutoff_monthly);
            strings[1] = context.getString(R.string.salary_setting_day,key);
            return strings;
        }
    }

    /**
     * A blank payday reads as "99", the month-end code.
     */
    public String getPayday() {
        return (StringUtils.isBlank(payday) ? "99" : payday);
    }

    /**
     * Returns two strings: which month (this, next or the one after) and which day. "99", "90" and
     * "91" are month end of this, the next and the month after next.
     */
    public String[] getDisplayPayday(Context context) {
        String key = DisplayFormats.normalizeInt(getPayday());
        if (TextUtils.equals(key, "99")) {
            String[] strings = new String[2];

            strings[0] = context.getString(R.string.salary_setting_day_month);
            strings[1] = context.getString(R.string.salary_setting_end_of_month);
            return strings;
        }else if (TextUtils.equals(key, "90")){
            String[] strings = new String[2];
            strings[0] = context.getString(R.string.salary_setting_day_next_month);
            strings[1] = context.getString(R.string.salary_setting_end_of_month);
            return strings;
        }else if (TextUtils.equals(key, "91")){
            String[] strings = new String[2];
            strings[0] = context.getString(R.string.salary_setting_day_month_after_next);
            strings[1] = context.getString(R.string.salary_setting_end_of_month);
            return strings;
        }else{
            // Any other key must parse as an int. Values above 200 and above 100 carry the month
            // offset written by convertPaymonthIntoPayday, e.g. 225 gives the month after next,
            // day 25, and 125 gives next month, day 25.
            int intKey = Integer.parseInt(key);

            if(intKey > 200 ){
                String newKey = String.valueOf(intKey - 200);
                String[] strings = new String[2];
                strings[0] = context.getString(R.string.salary_setting_day_month_after_next);
                strings[1] = context.getString(R.string.salary_setting_day, newKey);
                return strings;
            }else if(intKey > 100){
                String newKey = String.valueOf(intKey - 100);
                String[] strings = new String[2];
                strings[0] = context.getString(R.string.salary_setting_day_next_month);
                strings[1] = context.getString(R.string.salary_setting_day, newKey);
                return strings;
            }else{
                String[] strings = new String[2];
                strings[0] = context.getString(R.string.salary_setting_day_month);
                strings[1] = context.getString(R.string.salary_setting_day, key);
                return strings;
            }
        }
    }

    public String getSalary() {
        return (StringUtils.isBlank(salary) ? "1000" : salary);
    }

    public String getSalaryCategory() {
        return (StringUtils.isBlank(salCtgry) ? "01" : salCtgry);
    }

    /**
     * Defaults for single-job pay: a blank category gives "02" (daily, since only "01" is hourly)
     * and a blank salary gives "8000". The regular getters above give "01" and "1000" instead.
     */
    public String getOneshotSalaryCategory() {
        return (StringUtils.isBlank(salCtgry) ? "02" : salCtgry);
    }

    public String getOneshotSalary() {
        return (StringUtils.isBlank(salary) ? "8000" : salary);
    }

    /**
     * A blank transport cost is shown as a yen amount of 0.
     */
    public String getDisplayTransportationCost(Context context) {
        String cost = StringUtils.isBlank(transp) ? "0" : transp;
        return context.getString(R.string.default_currency_yen_jp,DisplayFormats.formatNumberString(context,cost));
    }

    public int getTransportationCostInt() {
        if (StringUtils.isBlank(transp)) {
            return 0;
        }
        return Integer.valueOf(transp);
    }

    /**
     * Returns "なし" for a blank premium without calling the detail getter, so the field is not
     * filled with a default here. The two holiday versions below work the same way.
     */
    public String getDisplayNightSalary(Context context) {
        if (StringUtils.isBlank(nightSalary)) {
            return "なし";
        }
        return getDetailDisplayNightSalary(context);
    }

    public String getDisplayHolidaySalary(Context context) {
        if (StringUtils.isBlank(holSalary)) {
            return "なし";
        }
        return getDetailDisplayHolidaySalary(context);
    }

    public String getDisplayHolidayNightSalary(Context context) {
        if (StringUtils.isBlank(holNightSalary)) {
            return "なし";
        }
        return getDetailDisplayHolidayNightSalary(context);
    }

    /**
     * Fills a blank allowance with "25" when allowanceKind is "1" and with "200" otherwise,
     * storing it in the field. Kind "0" is shown as yen and every other kind as a percentage.
     */
    public String getDetailDisplayOvertimeAllowance(Context context) {
        if (StringUtils.isBlank(allowance)) {
            if (allowanceKind.equals("1")) {
                allowance = "25";
            } else {
                allowance = "200";
            }
        }
        switch (allowanceKind) {
            case "0":
                return context.getString(R.string.default_currency_yen_jp,DisplayFormats.formatNumberString(context,allowance));
            default:
                return context.getString(R.string.default_currency_percent,allowance);
        }
    }

    /**
     * Writes "480" into presWorkTime when it is blank, then shows the label WorkTimeItem gives for
     * that code.
     */
    public String getDetailDisplayOvertimeValidTime(Context context) {
        if (StringUtils.isBlank(presWorkTime)) {
            presWorkTime = "480";
        }
        return context.getString(R.string.overtime_allowance_pres_work_time, WorkTimeItem.getLabelByCode(presWorkTime));
    }

    /**
     * Stores "1" as the kind when it is blank. It returns only the unit: the yen or percent
     * resource formatted with an empty number.
     */
    public String getDetailDisplayOvertimeAllowanceKind(Context context) {
        if (StringUtils.isBlank(allowanceKind)) {
            allowanceKind = "1";
        }
        switch (allowanceKind) {
            case "0":
                return context.getString(R.string.default_currency_yen_jp, "");
            default:
                return context.getString(R.string.default_currency_percent, "");
        }
    }

    /**
     * Returns "なし" when no allowance is set, without filling in a default.
     */
    public String getDisplayOvertimeAllowance(Context context) {
        if (StringUtils.isBlank(allowance)) {
            return "なし";
        }
        return getDetailDisplayOvertimeAllowance(context);
    }

    /**
     * These four checks read the fields directly, so they turn true once a detail display getter
     * has written a default.
     */
    public boolean isNightSalary() {
        return !StringUtils.isBlank(this.nightSalary);
    }

    public boolean isHolidaySalary() {
        return !StringUtils.isBlank(this.holSalary);
    }

    public boolean isHolidayNightSalary() {
        return !StringUtils.isBlank(this.holNightSalary);
    }

    public boolean isOvertimeAllowance() {
        return !StringUtils.isBlank(this.allowance);
    }

    /**
     * Parses the business code as an int. A null or non-numeric code makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getBizcndCdImageLevel() {
        return Integer.parseInt(this.bizcndCd);
    }

    // ************************
    // ********シフトパターン**********
    // ************************
    public List<ShiftPattern> getShiftPatterns() {
        return shiftPatterns;
    }

    public void setShiftPatterns(List<ShiftPattern> shiftPatterns) {
        this.shiftPatterns = shiftPatterns;
    }

    //---------------------------------------------------------------------------
    // Parcelable 実装
    //---------------------------------------------------------------------------
    public GroupDto(Parcel in) {
        // Reads values in exactly the order writeToParcel writes them. Adding, removing or moving
        // a field on one side without the other shifts every later value into the wrong field.
        this.groupType = in.readString();
        this.groupId = in.readString();
        this.staffId = in.readString();
        this.groupNm = in.readString();
        this.sftUserId = in.readString();

        this.shopNm = in.readString();
        this.locationType = in.readString();
        this.locationCd = in.readString();
        this.locationPfeCd = in.readString();
        this.locationNm = in.readString();

        this.telNo = in.readString();
        this.bizcndCd = in.readString();
        this.bizcndNm = in.readString();

        this.memNum = in.readString();
        this.publicStatus = in.readString();
        this.inviteRecvF = in.readString();
        this.groupEntryF = in.readString();

        this.preUpdtDt = in.readString();
        this.preUpdtDtLong = in.readString();
        this.paymonth = in.readString();
        this.payday = in.readString();
        this.cutOffDate = in.readString();

        this.nightWorkStart = in.readString();
        this.nightWorkEnd = in.readString();
        this.salCtgry = in.readString();
        this.salary = in.readString();
        this.nightSalary = in.readString();

        // Each writeList here is read back with readArrayList into a new ArrayList, and a null
        // list stays null.
        this.holidaySetupF = in.readArrayList(String.class.getClassLoader());
        this.holNightWorkStart = in.readString();
        this.holNightWorkEnd = in.readString();
        this.holSalary = in.readString();
        this.holNightSalary = in.readString();

        this.transpCalcType = in.readString();
        this.transp = in.readString();
        this.sftGroupIconImgUrl = in.readString();
        this.sftGroupCoverImgUrl = in.readString();

        this.presWorkTime = in.readString();
        this.allowanceKind = in.readString();
        this.allowance = in.readString();
        this.groupSalaryTermList = in.readArrayList(GroupSalaryTermDto.class.getClassLoader());

        this.quitFlg = in.readString();
        this.sftCycleKbn = in.readString();
        this.sftStartDay = in.readString();
        this.sftStartDayKbn = in.readString();
        this.copiedFlag = in.readString();

        this.sftStartDate = in.readString();
        this.sbDelFlg = in.readString();
        this.sftGroupColorKbn = in.readString();
        this.shiftPatterns = in.readArrayList(ShiftPattern.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupType);
        dest.writeString(this.groupId);
        dest.writeString(this.staffId);
        dest.writeString(this.groupNm);
        dest.writeString(this.sftUserId);

        dest.writeString(this.shopNm);
        dest.writeString(this.locationType);
        dest.writeString(this.locationCd);
        dest.writeString(this.locationPfeCd);
        dest.writeString(this.locationNm);

        dest.writeString(this.telNo);
        dest.writeString(this.bizcndCd);
        dest.writeString(this.bizcndNm);

        dest.writeString(this.memNum);
        dest.writeString(this.publicStatus);
        dest.writeString(this.inviteRecvF);
        dest.writeString(this.groupEntryF);

        dest.writeString(this.preUpdtDt);
        dest.writeString(this.preUpdtDtLong);
        dest.writeString(this.paymonth);
        dest.writeString(this.payday);
        dest.writeString(this.cutOffDate);

        dest.writeString(this.nightWorkStart);
        dest.writeString(this.nightWorkEnd);
        dest.writeString(this.salCtgry);
        dest.writeString(this.salary);
        dest.writeString(this.nightSalary);

        dest.writeList(this.holidaySetupF);
        dest.writeString(this.holNightWorkStart);
        dest.writeString(this.holNightWorkEnd);
        dest.writeString(this.holSalary);
        dest.writeString(this.holNightSalary);

        dest.writeString(this.transpCalcType);
        dest.writeString(this.transp);
        dest.writeString(this.sftGroupIconImgUrl);
        dest.writeString(this.sftGroupCoverImgUrl);

        dest.writeString(this.presWorkTime);
        dest.writeString(this.allowanceKind);
        dest.writeString(this.allowance);
        dest.writeList(this.groupSalaryTermList);

        dest.writeString(this.quitFlg);
        dest.writeString(this.sftCycleKbn);
        dest.writeString(this.sftStartDay);
        dest.writeString(this.sftStartDayKbn);
        dest.writeString(this.copiedFlag);

        dest.writeString(this.sftStartDate);
        dest.writeString(this.sbDelFlg);
        dest.writeString(this.sftGroupColorKbn);
        dest.writeList(this.shiftPatterns);
    }

    /**
     * Lets Android rebuild GroupDto objects and arrays of them from a Parcel, for example when one
     * is passed in an Intent or Bundle.
     */
    public static final Creator<GroupDto> CREATOR = new Creator<GroupDto>() {

        @Override
        public GroupDto createFromParcel(Parcel source) {
            return new GroupDto(source);
        }

        @Override
        public GroupDto[] newArray(int size) {
            return new GroupDto[size];
        }
    };
}
