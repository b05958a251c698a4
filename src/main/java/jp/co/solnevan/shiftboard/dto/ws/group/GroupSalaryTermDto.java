/*
 * Holds one salary term of a group as Gson-mapped strings and turns them into dates, integer rates
 * and display labels. Dates arrive as yyyyMMdd strings and are parsed through getCalendar into
 * Japanese-locale Calendar values. Rates fall back to fixed defaults when blank. The getDisplay*
 * methods pick hourly or daily wording from termSalCtgry, and the private getDetailDisplay*
 * helpers can write fallback values back into the fields they read. The clear* methods blank
 * groups of related fields, and instances move between components through Parcel, whose write
 * order and read order must stay identical.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.util.DisplayFormats;

public class GroupSalaryTermDto extends BaseWebServiceResponse implements Parcelable, SalaryInterface {

    /**
     * 交通費の表示列数
     */
    private static final int MAX_COLUMN_TRANSPORTATION_COST = 5;

    @SerializedName("termSftSalaryId")
    public String termSftSalaryId; //版ID

    @SerializedName("termSalaryStartDate")
    public String termSalaryStartDate; //適用開始日

    @SerializedName("termSalaryEndDate")
    public String termSalaryEndDate; //適用終了日

    @SerializedName("termSalCtgry")
    public String termSalCtgry; //基準勤務時間

    @SerializedName("termSalary")
    public String termSalary; //給与単価_平日

    @SerializedName("termNightSalary")
    public String termNightSalary; //深夜給与単価_平日

    @SerializedName("termNightWorkStart")
    public String termNightWorkStart; //深夜開始時刻_平日

    @SerializedName("termNightWorkEnd")
    public String termNightWorkEnd; //深夜終了時刻_平日

    /**
     * List of holiday setting flags. clearHolidaySetupF resets it to one default entry, and the
     * copy constructor gives each copy its own list.
     */
    @SerializedName("termHolidaySetupF")
    public List<String> termHolidaySetupF; //休日設定_休日

    @SerializedName("termHolSalary")
    public String termHolSalary; //給与単価_休日

    @SerializedName("termHolNightSalary")
    public String termHolNightSalary; //深夜給与単価_休日

    @SerializedName("termHolNightWorkStart")
    public String termHolNightWorkStart; //深夜開始時刻_休日

    @SerializedName("termHolNightWorkEnd")
    public String termHolNightWorkEnd; //深夜終了時刻_休日

    @SerializedName("termPresWorkTime")
    public String termPresWorkTime; //規定勤務時間

    @SerializedName("termAllowanceKind")
    public String termAllowanceKind; //種類

    @SerializedName("termAllowance")
    public String termAllowance; // 値

    @SerializedName("termTranspCalcType")
    public String termTranspCalcType; //交通費計算タイプ

    @SerializedName("termTransp")
    public String termTransp; //交通費

    @SerializedName("displayTermStartDate")
    public String displayTermStartDate;

    @SerializedName("displayTermEndDate")
    public String displayTermEndDate;

    /**
     * Blanks the holiday rate and resets the holiday flags to the single default entry. The
     * holiday night fields are left alone; clearHolidayNight handles those.
     */
    public void clearHoliday() {
        termHolSalary = null;
        clearHolidaySetupF();
    }

    /**
     * After this, getHolidayNightSalaryInt falls back to 800 and getDisplayHolidayNightSalary
     * shows なし.
     */
    public void clearHolidayNight() {
        termHolNightSalary = null;
        termHolNightWorkStart = null;
        termHolNightWorkEnd = null;
    }

    /**
     * After this, isNightSalary returns false, getNightSalaryInt falls back to 800 and
     * getDisplayNightSalary shows なし.
     */
    public void clearNight() {
        termNightSalary = null;
        termNightWorkStart = null;
        termNightWorkEnd = null;
    }

    /**
     * After this, getDisplayOvertimeAllowance shows なし because termAllowance is null.
     */
    public void clearOvertimeAllowance() {
        termPresWorkTime = null;
        termAllowanceKind = null;
        termAllowance = null;
    }

    /**
     * Clears the old list in place before replacing it. Any other holder of that reference, such
     * as a caller of getHolidaySetupF, sees the old list emptied, while this object gets a fresh
     * list with one entry.
     */
    private void clearHolidaySetupF() {
        if (termHolidaySetupF != null) {
            termHolidaySetupF.clear();
        }
        termHolidaySetupF = new ArrayList<>();
        // 祝日フラグ　９
        String holiday = "9";
        termHolidaySetupF.add(holiday);
    }

    /**
     * Parses termSalaryEndDate as yyyyMMdd and returns 23:59:59 on the day before that date. For
     * "20240401" the result is 2024-03-31 23:59:59. A string shorter than eight characters, or one
     * with non-digits, throws from append or parseInt.
     */
    public Date getEndDate() {

        if (TextUtils.isEmpty(termSalaryEndDate)) {
            //基本的には終了日は入っていないことはないので、とても遠い未来日をreturnする
            Calendar cal = getCalendar();
            cal.set(2099, 1, 1);
            return cal.getTime();
        }

        StringBuilder year = new StringBuilder();
        StringBuilder month = new StringBuilder();
        StringBuilder day = new StringBuilder();
        year.append(termSalaryEndDate, 0, 4);
        month.append(termSalaryEndDate, 4, 6);
        day.append(termSalaryEndDate, 6, 8);

        Calendar cal = getCalendar();
        // Calendar months are zero-based, hence the minus one.
        cal.set(Integer.parseInt(year.toString()),
                Integer.parseInt(month.toString()) - 1,
                Integer.parseInt(day.toString()),
                23, 59, 59);
        // Stepping back one day keeps the 23:59:59 time and rolls the month and year when needed.
        // For example, 20240301 gives 2024-02-29 23:59:59.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return cal.getTime();
    }

    /**
     * A blank value yields 0. Non-numeric text throws NumberFormatException from Integer.valueOf
     * before unboxing.
     */
    public int getTransportationCostInt() {
        if (TextUtils.isEmpty(termTransp)) {
            return 0;
        }
        return Integer.valueOf(termTransp);
    }

    /**
     * A blank holiday rate falls back to 800, the same default the night and holiday-night getters
     * use.
     */
    public int getHolidaySalaryInt() {
        if (TextUtils.isEmpty(termHolSalary)) {
            return 800;
        }
        return Integer.valueOf(termHolSalary);
    }

    public int getHolidayNightSalaryInt() {
        if (TextUtils.isEmpty(termHolNightSalary)) {
            return 800;
        }
        return Integer.valueOf(termHolNightSalary);
    }

    public int getNightSalaryInt() {
        if (TextUtils.isEmpty(termNightSalary)) {
            return 800;
        }
        return Integer.valueOf(termNightSalary);
    }

    /**
     * Returns the weekday rate text, or "1000" when blank. getSalaryInt parses this same value, so
     * it does not see a blank string.
     */
    public String getSalary() {
        if (TextUtils.isEmpty(termSalary)) {
            return "1000";
        }
        return termSalary;
    }

    public int getSalaryInt() {
        return Integer.parseInt(getSalary());
    }

    /**
     * Parses termSalaryStartDate as yyyyMMdd at 00:00:00 of that day, because the cleared calendar
     * leaves the time fields at zero. For example, "20240401" gives 2024-04-01 00:00:00. Blank
     * input yields a far-past fixed date instead.
     */
    public Date getStartDate() {

        if (TextUtils.isEmpty(termSalaryStartDate)) {
            //基本的にはこの状態にはないので、とても遠い過去日をreturnする
            Calendar cal = getCalendar();
            cal.set(1980, 1, 1);
            return cal.getTime();
        }

        StringBuilder year = new StringBuilder();
        StringBuilder month = new StringBuilder();
        StringBuilder day = new StringBuilder();
        year.append(termSalaryStartDate, 0, 4);
        month.append(termSalaryStartDate, 4, 6);
        day.append(termSalaryStartDate, 6, 8);

        Calendar cal = getCalendar();
        cal.set(Integer.parseInt(year.toString()),
                Integer.parseInt(month.toString()) - 1,
                Integer.parseInt(day.toString()));
        return cal.getTime();
    }

    /**
     * Uses the same parse as getEndDate but does not step back a day. For "20240401" the result is
     * 2024-04-01 23:59:59 on the end date itself.
     */
    public Date getTermEndDate() {

        if (TextUtils.isEmpty(termSalaryEndDate)) {
            //基本的には終了日は入っていないことはないので、とても遠い未来日をreturnする
            Calendar cal = getCalendar();
            cal.set(2099, 1, 1);
            return cal.getTime();
        }

        StringBuilder year = new StringBuilder();
        StringBuilder month = new StringBuilder();
        StringBuilder day = new StringBuilder();
        year.append(termSalaryEndDate, 0, 4);
        month.append(termSalaryEndDate, 4, 6);
        day.append(termSalaryEndDate, 6, 8);

        Calendar cal = getCalendar();
        cal.set(Integer.parseInt(year.toString()),
                Integer.parseInt(month.toString()) - 1,
                Integer.parseInt(day.toString()),
                23, 59, 59);

        return cal.getTime();
    }

    /**
     * Builds the weekday rate label. A blank termSalary becomes "1000" when isSettingValue is
     * true, and otherwise becomes the salary_setting_null_value text. A blank or "01" termSalCtgry
     * selects hourly wording, and any other code selects daily wording. In both branches, a
     * null-value salary uses the no-space format padded with spaces and is not passed to
     * DisplayFormats.formatNumberString.
     */
    public String getDisplaySalary(Context context, boolean isSettingValue) {
        String salary;
        //未入力判定
        if (TextUtils.isEmpty(termSalary)) {
            if (isSettingValue) {
                salary = "1000";
            } else {
                salary = context.getString(R.string.salary_setting_null_value);
            }
        } else {
            salary = termSalary;
        }

        //'時給'or'日給'の判定
        if (TextUtils.isEmpty(termSalCtgry) || termSalCtgry.equals("01")) {
            //時給
            if (context.getString(R.string.salary_setting_null_value).equals(salary)) {
                //未入力
                return context.getString(R.string.salary_setting_salary_hour_no_space, " " + salary + " ");
            } else {
                //入力あり
                return context.getString(R.string.salary_setting_salary_hour, DisplayFormats.formatNumberString(context, salary));
            }
        } else {
            //日給
            if (context.getString(R.string.salary_setting_null_value).equals(salary)) {
                //未入力
                return context.getString(R.string.salary_setting_salary_hour_no_space, " " + salary + " ");
            } else {
                //入力あり
                return context.getString(R.string.salary_setting_salary_day, DisplayFormats.formatNumberString(context, salary));
            }
        }
    }

    /**
     * True whenever a weekday night rate is set. getNightSalaryInt returns its default of 800
     * exactly when this is false.
     */
    public boolean isNightSalary() {
        return !TextUtils.isEmpty(termNightSalary);
    }

    public boolean isHolidaySalary() {
        return !TextUtils.isEmpty(termHolSalary);
    }

    /**
     * A blank termSalCtgry counts as hourly, matching the label choice in getDisplaySalary and the
     * getDetailDisplay helpers.
     */
    public boolean isSalaryHour() {

        //日給か時給かの判定
        return TextUtils.isEmpty(termSalCtgry) || "01".equals(termSalCtgry);
    }

    /**
     * A blank transport cost is shown as a formatted zero in the yen format rather than as なし.
     */
    public String getDisplayTransportationCost(Context context) {
        return context.getString(R.string.default_currency_yen_jp,
                DisplayFormats.formatNumberString(context, TextUtils.isEmpty(termTransp) ? "0" : termTransp));
    }

    /**
     * Returns なし for a blank allowance; otherwise it formats the allowance by kind through
     * getDetailDisplayOvertimeAllowance.
     */
    public String getDisplayOvertimeAllowance(Context context) {

        if (TextUtils.isEmpty(termAllowance)) {
            return "なし";
        }
        return getDetailDisplayOvertimeAllowance(context);
    }

    /**
     * Kind "0" renders the allowance as a formatted yen amount. Every other kind renders it with
     * the percent format, without number formatting. A blank allowance first gets a default
     * written back into termAllowance, so the call changes the object.
     */
    private String getDetailDisplayOvertimeAllowance(Context context) {

        //未入力
        if (TextUtils.isEmpty(termAllowance)) {
            if (termAllowanceKind.equals("1")) {
                termAllowance = "25";
            } else {
                termAllowance = "200";
            }
        }
        switch (termAllowanceKind) {

            case "0":
                return context.getString(R.string.default_currency_yen_jp, DisplayFormats.formatNumberString(context, termAllowance));

            default:
                return context.getString(R.string.default_currency_percent, termAllowance);
        }
    }

    /**
     * Returns the same value for every instance, independent of termTransp.
     */
    public int getDisplayColumnTransportationCost() {
        return MAX_COLUMN_TRANSPORTATION_COST;
    }

    /**
     * Locale.JAPAN sets the week rules, while the default time zone still applies. clear() resets
     * every field, so dates built from this calendar carry no leftover time of day or
     * milliseconds.
     */
    private Calendar getCalendar() {
        Calendar cal = Calendar.getInstance(Locale.JAPAN);
        cal.clear();
        return cal;
    }

    /**
     * Returns なし for a blank holiday rate; otherwise it returns the hourly or daily label built by
     * getDetailDisplayHolidaySalary.
     */
    public String getDisplayHolidaySalary(Context context) {

        //入力あり判定
        if (TextUtils.isEmpty(termHolSalary)) {
            return "なし";
        }
        return getDetailDisplayHolidaySalary(context);
    }

    /**
     * Same gate as getDisplayHolidaySalary, but applied to the holiday night rate.
     */
    public String getDisplayHolidayNightSalary(Context context) {

        //入力あり判定
        if (TextUtils.isEmpty(termHolNightSalary)) {
            return "なし";
        }
        return getDetailDisplayHolidayNightSalary(context);
    }

    /**
     * Same gate as getDisplayHolidaySalary, but applied to the weekday night rate.
     */
    public String getDisplayNightSalary(Context context) {

        //入力あり判定
        if (TextUtils.isEmpty(termNightSalary)) {
            return "なし";
        }
        return getDetailDisplayNightSalary(context);
    }

    /**
     * A blank holiday rate is first filled from termSalary, or with "1000" when termSalary is also
     * blank. The filled value stays in termHolSalary. The label then follows the same hourly or
     * daily rule as isSalaryHour.
     */
    private String getDetailDisplayHolidaySalary(Context context) {

        //未入力時
        if (TextUtils.isEmpty(termHolSalary)) {
            //平日→1000
            if (TextUtils.isEmpty(termSalary)) {
                termHolSalary = "1000";
            } else {
                //平日→平日の金額
                termHolSalary = termSalary;
            }
        }
        //時給日給の判定
        if (TextUtils.isEmpty(termSalCtgry) || termSalCtgry.equals("01")) {
            //時給
            return context.getString(R.string.salary_setting_salary_hour, DisplayFormats.formatNumberString(context, termHolSalary));
        } else {
            //日給
            return context.getString(R.string.salary_setting_salary_day, DisplayFormats.formatNumberString(context, termHolSalary));
        }
    }

    /**
     * Same fill-then-format steps as getDetailDisplayHolidaySalary, writing the fallback into
     * termHolNightSalary.
     */
    private String getDetailDisplayHolidayNightSalary(Context context) {

        //未入力時
        if (TextUtils.isEmpty(termHolNightSalary)) {
            //平日→1000
            if (TextUtils.isEmpty(termSalary)) {
                termHolNightSalary = "1000";
            } else {
                //平日→平日の金額
                termHolNightSalary = termSalary;
            }
        }
        //時給日給の判定
        if (TextUtils.isEmpty(termSalCtgry) || termSalCtgry.equals("01")) {
            //時給
            return context.getString(R.string.salary_setting_salary_hour, DisplayFormats.formatNumberString(context, termHolNightSalary));
        } else {
            //日給
            return context.getString(R.string.salary_setting_salary_day, DisplayFormats.formatNumberString(context, termHolNightSalary));
        }
    }

    /**
     * Same fill-then-format steps as getDetailDisplayHolidaySalary, writing the fallback into
     * termNightSalary.
     */
    private String getDetailDisplayNightSalary(Context context) {

        //未入力時
        if (TextUtils.isEmpty(termNightSalary)) {
            //平日→1000
            if (TextUtils.isEmpty(termSalary)) {
                termNightSalary = "1000";
            } else {
                //平日→平日の金額
                termNightSalary = termSalary;
            }
        }

        //時給日給の判定
        if (TextUtils.isEmpty(termSalCtgry) || termSalCtgry.equals("01")) {
            //時給
            return context.getString(R.string.salary_setting_salary_hour, DisplayFormats.formatNumberString(context, termNightSalary));
        } else {
            //日給
            return context.getString(R.string.salary_setting_salary_day, DisplayFormats.formatNumberString(context, termNightSalary));
        }
    }

    /**
     * Leaves every field of this class null, so the getters return their defaults until values are
     * set.
     */
    public GroupSalaryTermDto() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base response first, then each term field in a fixed order. The Parcel
     * constructor reads them back in exactly this sequence, so adding a field needs a matching
     * change in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(termSftSalaryId);
        dest.writeString(termSalaryStartDate);
        dest.writeString(termSalaryEndDate);
        dest.writeString(termSalCtgry);
        dest.writeString(termSalary);
        dest.writeString(termNightSalary);
        dest.writeString(termNightWorkStart);
        dest.writeString(termNightWorkEnd);
        // The holiday list is written with writeList, so it is read back with readArrayList rather
        // than readString.
        dest.writeList(termHolidaySetupF);
        dest.writeString(termHolSalary);
        dest.writeString(termHolNightSalary);
        dest.writeString(termHolNightWorkStart);
        dest.writeString(termHolNightWorkEnd);
        dest.writeString(termPresWorkTime);
        dest.writeString(termAllowanceKind);
        dest.writeString(termAllowance);
        dest.writeString(termTranspCalcType);
        dest.writeString(termTransp);
        dest.writeString(displayTermStartDate);
        dest.writeString(displayTermEndDate);
    }

    /**
     * Reads in the order writeToParcel wrote, starting with the base response fields through
     * super(in).
     */
    protected GroupSalaryTermDto(Parcel in) {
        super(in);
        termSftSalaryId = in.readString();
        termSalaryStartDate = in.readString();
        termSalaryEndDate = in.readString();
        termSalCtgry = in.readString();
        termSalary = in.readString();
        termNightSalary = in.readString();
        termNightWorkStart = in.readString();
        termNightWorkEnd = in.readString();
        // Uses the String class loader to rebuild the list of flag strings. A list written as null
        // comes back as null.
        termHolidaySetupF = in.readArrayList(String.class.getClassLoader());
        termHolSalary = in.readString();
        termHolNightSalary = in.readString();
        termHolNightWorkStart = in.readString();
        termHolNightWorkEnd = in.readString();
        termPresWorkTime = in.readString();
        termAllowanceKind = in.readString();
        termAllowance = in.readString();
        termTranspCalcType = in.readString();
        termTransp = in.readString();
        displayTermStartDate = in.readString();
        displayTermEndDate = in.readString();
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<GroupSalaryTermDto> CREATOR = new Creator<GroupSalaryTermDto>() {
        @Override
        public GroupSalaryTermDto createFromParcel(Parcel in) {
            return new GroupSalaryTermDto(in);
        }

        @Override
        public GroupSalaryTermDto[] newArray(int size) {
            return new GroupSalaryTermDto[size];
        }
    };

    /**
     * コピーコンストラクター
     */
    public GroupSalaryTermDto(GroupSalaryTermDto term) {
        // Copies each term field. The strings can be shared because they are immutable.
        termSftSalaryId = term.termSftSalaryId;
        termSalaryStartDate = term.termSalaryStartDate;
        termSalaryEndDate = term.termSalaryEndDate;
        termSalCtgry = term.termSalCtgry;
        termSalary = term.termSalary;
        termNightSalary = term.termNightSalary;
        termNightWorkStart = term.termNightWorkStart;
        termNightWorkEnd = term.termNightWorkEnd;
        // The holiday list gets a new ArrayList, because clearHolidaySetupF clears the old list in
        // place and would otherwise empty the other object's list too. A null source list leaves
        // this one null.
        if (term.termHolidaySetupF != null) {
            //このリストはString型のオブジェクトをもっているので、浅いコピーでよい
            this.termHolidaySetupF = new ArrayList<>(term.termHolidaySetupF);
        }
        termHolSalary = term.termHolSalary;
        termHolNightSalary = term.termHolNightSalary;
        termHolNightWorkStart = term.termHolNightWorkStart;
        termHolNightWorkEnd = term.termHolNightWorkEnd;
        termPresWorkTime = term.termPresWorkTime;
        termAllowanceKind = term.termAllowanceKind;
        termAllowance = term.termAllowance;
        termTranspCalcType = term.termTranspCalcType;
        termTransp = term.termTransp;
        displayTermStartDate = term.displayTermStartDate;
        displayTermEndDate = term.displayTermEndDate;
    }

    /**
     * These interface accessors return raw field values with no defaults, unlike the int rate
     * getters.
     */
    @Override
    public String getPresWorkTime() {
        return termPresWorkTime;
    }

    @Override
    public String getNightWorkStart() {
        return termNightWorkStart;
    }

    @Override
    public String getNightWorkEnd() {
        return termNightWorkEnd;
    }

    @Override
    public String getHolNightWorkStart() {
        return termHolNightWorkStart;
    }

    @Override
    public String getHolNightWorkEnd() {
        return termHolNightWorkEnd;
    }

    @Override
    public String getSalCtgry() {
        return termSalCtgry;
    }

    @Override
    public String getAllowance() {
        return termAllowance;
    }

    @Override
    public String getAllowanceKind() {
        return termAllowanceKind;
    }

    /**
     * Returns the live list, not a copy. Changes made by the caller show up in this object, and
     * clearHolidaySetupF empties the list the caller holds.
     */
    @Override
    public List<String> getHolidaySetupF() {
        return termHolidaySetupF;
    }
}
