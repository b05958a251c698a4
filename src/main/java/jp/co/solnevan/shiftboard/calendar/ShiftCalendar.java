/*
 * Extends GregorianCalendar with 1-based month accessors, per-field setters and adders, date-only
 * and time-only copies, a Japanese weekday label, year limits of 2012 to 2033, and splitByDay,
 * which cuts a CalendarDto that spans several days into per-day CalendarDto pieces. Months passed
 * to or returned by its own methods run from 1 to 12, while the inherited MONTH field runs from 0
 * to 11, so getMonth, setMonth and the raw set calls in splitByDay shift the value by one. Setters
 * only mark fields, and values are resolved on the next get or getTime. No method here reads or
 * writes the public modified flag.
 */
package jp.co.solnevan.shiftboard.calendar;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.solnevan.shiftboard.dto.schedule.CalendarDto;

/**
 * 拡張カレンダ.<br>
 * （本クラスは通常カレンダと同じ動作となります）
 */
public class ShiftCalendar extends GregorianCalendar {
    public boolean modified = false;

    /**
     * Starts at the current time in the default zone and locale, as GregorianCalendar() does.
     */
    public ShiftCalendar() {
    }

    /**
     * ロケールを指定してカレンダーを生成する.<br>
     * （本クラスは通常カレンダと同じ動作となります）
     *
     * @param locale ロケール
     * @return ShiftCalendar
     */
    public static ShiftCalendar ofLocale(Locale locale) {
        // Only the locale changes, which sets week rules such as the first day of the week; the
        // zone stays the default.
        return new ShiftCalendar(locale);
    }

    public int getMillisecond() {
        return this.get(GregorianCalendar.MILLISECOND);
    }

    /**
     * ミリ秒をセットする
     *
     * @param value int
     */
    public void setMillisecond(final int value) {
        this.set(GregorianCalendar.MILLISECOND, value);
    }

    public int getMinute() {
        return this.get(GregorianCalendar.MINUTE);
    }

    /**
     * 分をセットする.
     *
     * @param value int
     */
    public void setMinute(final int value) {
        this.set(GregorianCalendar.MINUTE, value);
    }

    /**
     * 日時が 2033 年以前であるか
     */
    static public boolean isBeforeLimitYear(@NonNull Calendar calendar){
        // The bound is inclusive, so any date in 2033 passes; isValidYear and maxDate use the
        // same last year.
        int year = calendar.get(Calendar.YEAR);
        return year <= 2033;
    }
    public int getMonth() {
        // 数値の月に＋１
        return this.get(GregorianCalendar.MONTH) + 1;
    }

    /**
     * Length of the month currently held, for example 29 for February 2024 and 30 for April.
     */
    public int getDaysInMonth() {
        return this.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }

    /**
     * 指定年月の日数を取得する（取得に失敗した場合は既定値を返す）
     *
     * @param year         年
     * @param month        月
     * @param defaultValue 既定値
     * @return 日数
     */
    public static int daysInMonth(final int year, final int month, final int defaultValue) {
        // month is 1-based, and setDate clears the time and moves to day 1, so daysInMonth(2023,
        // 2, 0) gives 28; any exception is sent to Crashlytics and defaultValue is returned.
        try {
            ShiftCalendar calendar = new ShiftCalendar();
            calendar.setDate(year, month, 1);
            return calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return defaultValue;
        }
    }

    /**
     * 日本ロケールで現在日時のカレンダーを生成する
     */
    public static ShiftCalendar today() {
        // The result is the current moment, not midnight: copyDateAndTime copies year through
        // second from baseC, and only the milliseconds end at 0. The Japanese locale does not
        // change the default zone.
        ShiftCalendar baseC = new ShiftCalendar();
        ShiftCalendar destC = ShiftCalendar.ofLocale(Locale.JAPAN);
        destC.clearTime();
        destC.copyDateAndTime(baseC);
        return destC;
    }

    /**
     * Calendar の Day を取得する
     *
     * @return int
     */
    public int getDayOfMonth() {
        return this.get(GregorianCalendar.DAY_OF_MONTH);
    }

    /**
     * Calendar の Hour を取得する
     *
     * @return int
     */
    public int getHour() {
        return this.get(GregorianCalendar.HOUR_OF_DAY);
    }

    /**
     * Calendar の Second を取得する
     *
     * @return int
     */
    public int getSecond() {
        return this.get(GregorianCalendar.SECOND);
    }

    /**
     * Calendar の DayOfWeek を取得する
     *
     * @return int
     */
    public int getDayOfWeekIndex() {
        return this.get(GregorianCalendar.DAY_OF_WEEK);
    }

    /**
     * Calendar の DayOfWeek を取得する (日本語表記.日月火水木金土 の形式)
     *
     * @return String (該当しない場合はnull)
     */
    public String getDayOfWeekJa() {
        // Calendar.SUNDAY is 1 and SATURDAY is 7; each case assigns the single character that the
        // doc lists for that day, and any other index leaves null.
        String weekJpn = null;
        switch (getDayOfWeekIndex()) {
            case 1:
                weekJpn = "\u65e5";
                break;
            case 2:
                weekJpn = "\u6708";
                break;
            case 3:
                weekJpn = "\u706b";
                break;
            case 4:
                weekJpn = "\u6c34";
                break;
            case 5:
                weekJpn = "\u6728";
                break;
            case 6:
                weekJpn = "\u91d1";
                break;
            case 7:
                weekJpn = "\u571f";
                break;
        }
        return weekJpn;
    }

    /**
     * 年が規定の範囲であるかどうかを判定する
     *
     * @param year 年
     * @return boolean
     */
    public static boolean isValidYear(final int year) {
        // Both bounds are inclusive: 2012 and 2033 pass, while 2011 and 2034 fail.
        return 2012 <= year && year <= 2033;
    }

    public int getYear() {
        return this.get(GregorianCalendar.YEAR);
    }

    /**
     * 同月かどうか判定する.
     *
     * @param calendar Calendar
     * @return boolean
     */
    public boolean isSameMonth(ShiftCalendar calendar) {
        // calendar must not be null; isSameMonthNullSafe is the variant that returns false
        // instead. Each side is read in its own time zone.
        if (this.getYear() != calendar.getYear()) {
            return false;
        }
        return this.getMonth() == calendar.getMonth();
    }

    /**
     * 日を跨ぐ予定を日付毎に分割する
     *
     * @param dto 元データ
     * @return 分割後のデータ
     */
    public static List<CalendarDto> splitByDay(CalendarDto dto){
        // The span runs from dto.startDate to dto.endDate. Same-day spans, and
        // same-month spans from 00:00:00 to 00:00:00 of the next day, come back as the input
        // object itself; every other span is cut into per-day pieces. The input is changed in
        // place: entryType may become "2" and statusCode "50".
        ShiftCalendar startCalendar = new ShiftCalendar();
        // originalCalendar holds the end of the span and is compared with the advancing day cursor
        // to decide when the loop stops.
        ShiftCalendar originalCalendar = new ShiftCalendar();
        startCalendar.setTime(dto.startDate);
        originalCalendar.setTime(dto.endDate);

        //年月が違うかチェック
        boolean isDifferentDay = (startCalendar.getYear() != originalCalendar.getYear())
                || (startCalendar.getMonth() != originalCalendar.getMonth());

        //同月で日が違う場合、0:00:00から翌日の0:00:00までであれば日分けしない
        boolean isSplittedByDay = false;
        // Reached only for same-month spans on different days. Cross-month spans are always split,
        // even when both ends are at midnight: the 31st 00:00 to the 1st 00:00 yields one piece
        // ending at the 1st 00:00, with statusCode "50" and entryType unchanged.
        if (!isDifferentDay && startCalendar.getDayOfMonth() != originalCalendar.getDayOfMonth()) {
            // These are built from epoch milliseconds as separate objects, so addDays below leaves
            // startCalendar unmoved.
            ShiftCalendar calendar = new ShiftCalendar(startCalendar.getTime().getTime());
            ShiftCalendar originalEndCalendar = new ShiftCalendar(originalCalendar.getTime().getTime());

            if (calendar.getHour() != 0 || calendar.getMinute() != 0 || calendar.getSecond() != 0 ||
                    originalEndCalendar.getHour() != 0 || originalEndCalendar.getMinute() != 0 || originalEndCalendar.getSecond() != 0) {
                //3:30-19:00などハッキリとスケジュールの違いがあれば日分けする
                isDifferentDay = true;
            } else { //0:00-0:00のようになっている場合を検知する
                // Example: the 10th 00:00 to the 11th 00:00 is one whole day, so it is not split
                // and entryType becomes "2". The 10th 00:00 to the 13th 00:00 moves the copy to
                // the 11th, which differs from the 13th, so that span is split.
                calendar.addDays(1);
                if(calendar.getDayOfMonth() != originalEndCalendar.getDayOfMonth()){
                    isDifferentDay = true;
                }else{
                    isDifferentDay = false;
                    dto.entryType = "2";
                }
            }
        }
        //祝日
        if ("\u65e5\u672c\u306e\u795d\u65e5".equals(dto.calendarName)) {
            // Set on the input before splitting, so the unsplit dto and every piece that copies
            // dto.statusCode carry it.
            dto.statusCode = "50";
        }
        //日跨ぎの場合は日付毎に分ける
        List<CalendarDto> splitCalendarDtos = new ArrayList<>();
        // Example: the 10th 22:00 to the 12th 03:00 gives 10th 22:00–23:59:59, 11th 00:00–23:59:59
        // and a final 12th 00:00–03:00. Every piece's spanStartDate and spanEndDate hold the bounds
        // of the whole span.
        if (isDifferentDay) {
            // 開始日時トリミング用カレンダーの作成
            ShiftCalendar startSetCalendar = new ShiftCalendar();
            // startSetCalendar is the day cursor: it marks the start of the current piece and
            // moves to the next midnight on each pass.
            startSetCalendar.setTime(startCalendar.getTime());
            while (true){
                CalendarDto calendarDto = new CalendarDto();
                GregorianCalendar orginalEndCalendar = new ShiftCalendar();
                // The month goes back to the 0-based field, hence getMonth()-1; the piece ends one
                // second before the next midnight.
                orginalEndCalendar.set(startSetCalendar.getYear(), startSetCalendar.getMonth()-1, startSetCalendar.getDayOfMonth(), 23,59,59);

                calendarDto.startDate = startSetCalendar.getTime();
                calendarDto.endDate = orginalEndCalendar.getTime();
                calendarDto.spanStartDate = dto.startDate;
                calendarDto.spanEndDate = dto.endDate;
                calendarDto.calendarName = dto.calendarName;
                calendarDto.memo = dto.memo;
                calendarDto.place = dto.place;
                calendarDto.entryType = dto.entryType;
                // A piece that starts exactly at midnight covers a whole day and gets "50"; the
                // first piece keeps dto.statusCode unless the span itself starts at midnight.
                if(startSetCalendar.getHour() == 0 && startSetCalendar.getMinute() == 0 && startSetCalendar.getSecond() == 0){
                    calendarDto.statusCode = "50";
                }else{
                    calendarDto.statusCode = dto.statusCode;
                }
                calendarDto.title = dto.title;

                //次の日の0時0分を設定
                startSetCalendar.addDays(1);
                // addDays keeps the time of day, so the hour, minute and second of the cursor are
                // reset here to 00:00:00 of the following day.
                startSetCalendar.set(startSetCalendar.getYear(), startSetCalendar.getMonth() - 1, startSetCalendar.getDayOfMonth(), 0, 0, 0);
                // When the span ends exactly at that midnight, this piece stretches to the real
                // end instead of 23:59:59 and the trailing piece is skipped. Example: the 10th
                // 22:00 to the 11th 00:00 yields the single piece 10th 22:00 to 11th 00:00.
                if(originalCalendar.isSameDay(startSetCalendar) && originalCalendar.getHour() == 0 && originalCalendar.getMinute() == 0 && originalCalendar.getSecond() == 0){
                    calendarDto.endDate = originalCalendar.getTime();
                    isSplittedByDay = true;
                }
                splitCalendarDtos.add(calendarDto);

                //次の日以上は不要
                if(originalCalendar.compareTo(startSetCalendar) < 0){
                    // Stops once the cursor is past the end or on the end's day; otherwise another
                    // whole-day piece follows.
                    break;
                }else if(originalCalendar.isSameDay(startSetCalendar)){
                    break;
                }
            }
            //最後の指定のシフトデータを設定
            if(!isSplittedByDay) {
                // The trailing piece runs from midnight of the end's day to the exact end, and its
                // statusCode is always dto.statusCode, never the midnight "50".
                CalendarDto calendarDto = new CalendarDto();
                calendarDto.startDate = startSetCalendar.getTime();
                calendarDto.endDate = originalCalendar.getTime();
                calendarDto.spanStartDate = dto.startDate;
                calendarDto.spanEndDate = dto.endDate;
                calendarDto.calendarName = dto.calendarName;
                calendarDto.memo = dto.memo;
                calendarDto.place = dto.place;
                calendarDto.entryType = dto.entryType;
                calendarDto.statusCode = dto.statusCode;
                calendarDto.title = dto.title;
                splitCalendarDtos.add(calendarDto);
            }
        } else {
            // Unsplit: the same dto object is returned, with entryType or statusCode possibly
            // changed above.
            splitCalendarDtos.add(dto);
        }
        return splitCalendarDtos;
    }

    /**
     * 時をセットする
     *
     * @param value int
     */
    public void setHour(final int value) {
        this.set(GregorianCalendar.HOUR_OF_DAY, value);
    }

    /**
     * 月をセットする.
     *
     * @param value int
     */
    public void setMonth(final int value) {
        // 月の数値は -1
        this.set(GregorianCalendar.MONTH, value - 1);
    }

    /**
     * 日をセットする
     *
     * @param value int
     */
    public void setDayOfMonth(final int value) {
        this.set(GregorianCalendar.DATE, value);
    }

    /**
     * 秒をセットする
     *
     * @param value int
     */
    public void setSecond(final int value) {
        this.set(GregorianCalendar.SECOND, value);
    }

    /**
     * Date から ShiftCalendar に変換する
     *
     * @param date 元データ
     * @return ShiftCalendar
     */
    public static ShiftCalendar fromDate(Date date) {
        ShiftCalendar newCalendar = new ShiftCalendar();
        newCalendar.setTime(date);
        return newCalendar;
    }

    /**
     * 引数 Date を切り捨てモードでセットする
     *
     * @param date Date
     */
    public void setTimeFromDate(final Date date) {
        // Only the time of day changes. clearTime zeroes hour through millisecond, then the hour,
        // minute and second of the Date, read in the default zone, are applied, so its
        // milliseconds are dropped and the date of this calendar is kept.
        this.clearTime();
        this.setHour(date.getHours());
        this.setMinute(date.getMinutes());
        this.setSecond(date.getSeconds());
    }

    /**
     * 2つのカレンダーの違う日数を取得する
     *
     * @param calendar1 比較元
     * @param calendar2 比較先
     * @return 異なる日数
     */
    public static int daysBetween(ShiftCalendar calendar1,
                                  ShiftCalendar calendar2) {
        // The copies keep both arguments unchanged while their times are cleared.
        ShiftCalendar calendar1Copy = copy(calendar1);
        ShiftCalendar calendar2Copy = copy(calendar2);
        calendar1Copy.clearTime();
        calendar2Copy.clearTime();
        // それぞれミリ秒で計算して、その差分
        long msec = calendar1Copy.getTimeInMillis() - calendar2Copy.getTimeInMillis();
        // Both values are at midnight, so the difference is in whole days. For example, the 1st
        // 23:00 and the 3rd 01:00 give 2 in either order, because of Math.abs.
        return (int) Math.abs(msec / (1000 * 60 * 60 * 24L));
    }

    /**
     * タイムゾーンを UTC に設定する
     */
    public void setUtc() {
        // The held instant stays the same; only the fields read from it change.
        setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * 年月日をセットする
     *
     * @param year
     * @param month
     * @param day
     */
    public void setDate(final int year, final int month, final int day) {
        // 時刻部分だけをクリアさせる
        this.clearTime();

        // month is 1-based and setting is lenient, so setDate(2024, 2, 30) resolves to 1 March
        // 2024 on the next read.
        this.setYear(year);
        this.setMonth(month);
        this.setDayOfMonth(day);
    }

    /**
     * 日を加算する
     *
     * @param value 値
     */
    public void addDays(final int value) {
        // Carries into the month and year: 31 January plus 1 is 1 February.
        this.add(GregorianCalendar.DATE, value);
    }

    /**
     * 月の最終日を取得する
     *
     * @return int
     */
    public int getLastDayOfMonth() {
        return getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }

    /**
     * 年月日をセットする
     *
     * @param calendar ShiftCalendar
     */
    public void copyDate(@NonNull ShiftCalendar calendar) {
        // 時刻部分だけをクリアさせる
        this.clearTime();

        // Year, month and day are read from the source in its own zone, and this calendar keeps
        // its own zone.
        this.setYear(calendar.getYear());
        this.setMonth(calendar.getMonth());
        this.setDayOfMonth(calendar.getDayOfMonth());
    }

    /**
     * 時分秒をセットする
     *
     * @param calendar ShiftCalendar
     */
    public void copyTimeOfDay(@NonNull ShiftCalendar calendar) {
        // 時刻部分だけをクリアさせる
        this.clearTime();

        // The date stays as it is, and the milliseconds end at 0 because only hour, minute and
        // second are copied.
        this.setHour(calendar.getHour());
        this.setMinute(calendar.getMinute());
        this.setSecond(calendar.getSecond());
    }

    /**
     * 年月日時分秒をセットする
     *
     * @param calendar コピー元 ShiftCalendar
     */
    public void copyDateAndTime(@NonNull ShiftCalendar calendar) {
        // copyDate must run first: each step calls clearTime, so a time copied first would be
        // wiped by copyDate.
        copyDate(calendar);
        copyTimeOfDay(calendar);
    }

    /**
     * 年をセットする
     *
     * @param value int
     */
    public void setYear(final int value) {
        this.set(GregorianCalendar.YEAR, value);
    }

    /**
     * 時間を加算する
     *
     * @param value 値
     */
    public void addHours(final int value) {
        this.add(GregorianCalendar.HOUR_OF_DAY, value);
    }

    /**
     * 分を加算する
     *
     * @param value 値
     */
    public void addMinutes(final int value) {
        this.add(GregorianCalendar.MINUTE, value);
    }

    /**
     * 月を加算する
     *
     * @param value 値(マイナス値も可能)
     */
    public void addMonths(final int value) {
        // The day is clamped to the length of the target month: 31 January plus 1 month gives 28
        // or 29 February.
        this.add(GregorianCalendar.MONTH, value);
    }

    /**
     * 秒を加算する
     *
     * @param value 値
     */
    public void addSeconds(final int value) {
        this.add(GregorianCalendar.SECOND, value);
    }

    /**
     * クローン
     *
     * @param calendar ShiftCalendar
     * @return ShiftCalendar
     */
    public static ShiftCalendar copy(@NonNull ShiftCalendar calendar) {
        ShiftCalendar copy = new ShiftCalendar();
        copy.setTimeZone(calendar.getTimeZone());
        // Zone and instant are copied; the week settings that depend on locale come from the
        // default.
        copy.setTimeInMillis(calendar.getTimeInMillis());
        return copy;
    }

    /**
     * 時・分・秒・ミリ秒をクリアする
     */
    public void clearTime() {
        // 時刻部分だけをクリアさせる
        this.setHour(0);
        // Date fields are left as they are; hour 0 is set through HOUR_OF_DAY, so the result is
        // midnight.
        this.setMinute(0);
        this.setSecond(0);
        this.setMillisecond(0);
    }

    /**
     * 同月かどうか判定する.
     * @param calendar Calendar
     * @return boolean
     */
    public boolean isSameMonthNullSafe(ShiftCalendar calendar) {
        if(calendar == null){
            return false;
        }
        if (this.getYear() != calendar.getYear()) {
            return false;
        }
        return this.getMonth() == calendar.getMonth();
    }

    /**
     * ToString でデバッグ情報を表示
     *
     * @return String
     */
    @Override
    @NonNull
    public String toString() {
        // Fields are not zero-padded, for example 2024/3/5 9:7:3.0 followed by the display name of
        // the zone.
        StringBuilder sb = new StringBuilder();
        sb.append(this.getYear()).append("/");
        sb.append(this.getMonth()).append("/");
        sb.append(this.getDayOfMonth()).append(" ");
        sb.append(this.getHour()).append(":");
        sb.append(this.getMinute()).append(":");
        sb.append(this.getSecond()).append(".");
        sb.append(this.getMillisecond()).append(" ");
        sb.append(this.getTimeZone().getDisplayName());
        return sb.toString();
    }

    public ShiftCalendar(Locale locale){
        super(locale);
    }

    /**
     * Starts from the current time, then clears the time and sets the date. month is 1-based, so
     * (2024, 3, 5) gives 5 March 2024 at 00:00:00.000.
     */
    public ShiftCalendar(int year, int month, int day) {
        // 時刻部分だけをクリアさせる
        this.clearTime();

        this.setYear(year);
        this.setMonth(month);
        this.setDayOfMonth(day);
    }

    /**
     * 同日かどうか判定する.
     *
     * @param calendar Calendar
     * @return boolean
     */
    public boolean isSameDay(ShiftCalendar calendar) {
        // Compares year, month and day, each read in its own calendar's zone.
        if(calendar == null){
            return false;
        }
        if (this.getYear() != calendar.getYear()) {
            return false;
        }else if(this.getMonth() != calendar.getMonth()){
            return false;
        }
        return this.getDayOfMonth() == calendar.getDayOfMonth();
    }

    /**
     * Only the date is copied; the time becomes 00:00:00.000 and the zone stays the default
     * instead of taking the source's.
     */
    public ShiftCalendar(ShiftCalendar calendar) {
        this.clearTime();
        this.setYear(calendar.getYear());
        this.setMonth(calendar.getMonth());
        this.setDayOfMonth(calendar.getDayOfMonth());
    }

    public ShiftCalendar(long timeMilliSeconds) {
        // Epoch milliseconds, with fields read in the default zone.
        this.setTimeInMillis(timeMilliSeconds);
    }

    /**
     * 扱える最大の日時（2033/12/31 23:59）を取得する
     */
    static public ShiftCalendar maxDate(){
        // clearTime in the constructor leaves seconds and milliseconds at 0, so the result is
        // 23:59:00.000.
        ShiftCalendar upto = new ShiftCalendar(2033,12,31);
        upto.setHour(23);
        upto.setMinute(59);

        return upto;
    }

    static public ShiftCalendar startOfDay(ShiftCalendar source) {
        // Only the year, month and day of source are kept; the time becomes 00:00:00.000, and the
        // zone is the default.
        ShiftCalendar startOfDay =  ShiftCalendar.ofLocale(Locale.JAPAN);
        startOfDay.clearTime();
        startOfDay.copyDate(source);
        return startOfDay;
    }
}
