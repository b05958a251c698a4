/*
 * Converts between Date, Calendar and text for the app's screens and data. Parsers turn
 * fixed-pattern strings into Date and mostly return null on failure, some also recording the
 * ParseException to Crashlytics. Formatters render a Date, or re-render a "yyyy/MM/dd HH:mm:ss" or
 * ISO-style string, in another pattern. Every SimpleDateFormat is created inside the call that
 * uses it, so no formatter state is shared between methods or threads. The Calendar helpers other
 * than clearTimeFields copy the Date into a fresh Calendar, adjust its fields and return a new
 * Date. formatDateSlashTime and formatMonthDayTime both build on parseIsoDateTime.
 */
package jp.co.solnevan.shiftboard.util;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.util.StringUtils;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;

/**
 * 日付・時刻の生成やフォーマット、計算処理をまとめたユーティリティクラス。
 */
public final class DateUtils {

	/**
	 * Locale.JAPAN makes E a Japanese weekday name, which the pattern wraps in full-width
	 * parentheses; month and day carry no leading zero.
	 */
	public static String formatDateWithWeekday(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/M/d（E）", Locale.JAPAN);
		return dateFormat.format(date);
	}

	public static Date parseDateTime(String timeString) {
		SimpleDateFormat timeFormat;
		// The pattern is chosen by length alone. Anything longer than six characters is read as
		// "yyyy-MM-dd HH:mm:ss" and anything shorter as "HH:mm", so "9:30" takes the time branch
		// and yields that time on the epoch's first day in the default time zone. A null string
		// throws NullPointerException here.
		if (timeString.length() > 6) {
			timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
		} else {
			timeFormat = new SimpleDateFormat("HH:mm", Locale.JAPANESE);
		}

		try {
			// A string that does not fit the chosen pattern gives null, and nothing is recorded.
			// SimpleDateFormat.parse(String) only needs a leading match, so any trailing text is
			// ignored.
			return timeFormat.parse(timeString);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Unlike the other parsers, a failure here reaches the caller as a ParseException.
	 */
	public static Date parseSlashDateTime(String dateString) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
		return sdf.parse(dateString);
	}

	public static Date parseCompactDate(String ymd) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.JAPANESE);
		try {
			// On failure the exception is recorded and null is returned, so callers must check for
			// null.
			return formatter.parse(ymd);
		} catch (ParseException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return null;
		}
	}

	public static Date parseDateWithPattern(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.JAPAN);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
		// the next year, and such input ends in the null return below.
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return null;
		}
	}

	public static Date fromUnixSeconds(long seconds) {
		// The multiplication is done in long, so for example 90 seconds becomes 90000 ms after the
		// epoch without int overflow.
		return new Date(seconds * 1000);
	}

	public static Date parseIsoDateTime(String isoDate) {
		Date result = null;
		// Null or empty input returns null without building a formatter. A parse failure also
		// leaves result at null.
		if (TextUtils.isEmpty(isoDate) == false) {
			SimpleDateFormat inputDateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPANESE);
			try {
				result = inputDateformat.parse(isoDate);
			} catch (Exception e) {
				// ログには出さない
			}
		}
		return result;
	}

	public static void clearTimeFields(Calendar calendar) {
		// Clearing AM_PM and HOUR as well as HOUR_OF_DAY leaves no hour field for the calendar to
		// resolve from, so the next computation uses zero time. This mutates the caller's Calendar
		// in place.
		calendar.clear(Calendar.AM_PM);
		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.HOUR_OF_DAY);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
	}

	public static Date withDateOf(Date dateTime, Date datePart) {
		// Keeps the time of day from dateTime and takes the year, month and day from datePart
		// through ShiftCalendar. The code subtracts 1 from getMonth because Calendar.set counts
		// months from 0.
		Calendar calendar = Calendar.getInstance(Locale.JAPAN);
		calendar.setTime(dateTime);
		ShiftCalendar sourceDay = new ShiftCalendar(datePart.getTime());
		calendar.set(sourceDay.getYear(),
				sourceDay.getMonth() - 1,
				sourceDay.getDayOfMonth());
		return calendar.getTime();
	}

	/**
	 * 日付時刻文字列から日付部分のみを切り出し
	 * @param text yyyy/MM/dd HH:mm:ss
	 * @param showYear true: yyyy-MM-dd / false: M-d
	 */
	public static String formatShortDate(String text, boolean showYear) {
		SimpleDateFormat formatFull = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
		try {
			// Input must match "yyyy/MM/dd HH:mm:ss". The time is parsed but dropped from the
			// output. Without the year, leading zeros go, so month 03 day 07 becomes "3-7". A
			// parse failure is recorded and gives null.
			if (showYear) {
				SimpleDateFormat formatY = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);
				return formatY.format(formatFull.parse(text));
			} else {
				SimpleDateFormat formatMD = new SimpleDateFormat("M-d", Locale.JAPANESE);
				return formatMD.format(formatFull.parse(text));
			}
		} catch (ParseException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return null;
		}
	}

	/**
	 * 日付をフォーマット
	 * @return yyyy-MM-dd'T'HH:mm:ss
	 */
	public static String formatIsoDateTime(Date date) {
		// Uses the same pattern that parseIsoDateTime reads, so the output parses back to the same
		// second; milliseconds are dropped.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPANESE);
		return formatter.format(date);
	}

	/**
	 * 日付をフォーマット
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(Date date) {
		// Same pattern as the long branch of parseDateTime, so the output round-trips to the
		// second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
		return formatter.format(date);
	}

	/**
	 * 日付をフォーマット
	 * @return M月d日
	 */
	public static String formatMonthDay(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("M月d日", Locale.JAPAN);
		return formatter.format(date);
	}

	/**
	 * yyyy年M月d日形式で日付を取得
	 * @return yyyy年M月d日
	 */
	public static String formatDateJapanese(Date date) {
		return (String) DateFormat.format("yyyy年M月d日", date);
	}

	/**
	 * yyyy年M月d日 H:mm形式で日付を取得
	 * @return yyyy年M月d日 H:mm
	 */
	public static String formatDateTimeJapanese(Date date) {
		return new SimpleDateFormat("yyyy年M月d日 H:mm", Locale.JAPAN).format(date);
	}

	/**
	 * yyyy年M月形式の文字列を取得
	 * @return 戻り値例：“2010年 11月 ”
	 */
	public static String formatYearMonth(Date date) {
		// The pattern includes the spaces after 年 and after 月, so the returned text ends with a
		// space.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年 M月 ", Locale.JAPAN);
		return formatter.format(date);
	}

	/**
	 * 休憩時間の表示文字列を取得
	 * @param isRequired true のとき0分以下でも時間として表示する
	 * @return 休憩時間の表示文字列
	 */
	public static String formatBreakTime(Activity activity, int breakTime, boolean isRequired) {
		// 未入力だった場合
		if (breakTime <= 0 && !isRequired) {
			// Zero or negative minutes with isRequired false give the placeholder resource. With
			// isRequired true, such values fall through and are shown in the minutes-only form.
			return activity.getString(R.string.shift_detail_init_value);
		}
		// 時間表示
		if (breakTime < 60) {
			// Values below 60 go into the minutes-only resource as one format argument.
			return activity.getString(R.string.label_shift_detail_break_time_minute_value_text, breakTime);
		} else {
			// Splits the total into hours and remaining minutes, for example 95 gives 1 and 35 for
			// the two-argument resource.
			int hours = breakTime / 60;
			int minutes = breakTime % 60;
			return activity.getString(R.string.label_shift_detail_break_time_hour_minute_value_text, hours, minutes);
		}
	}

	/**
	 * 変更後日付を取得（日付を増減させる）
	 * @param d 元日付
	 * @param day 増減させる日数
	 * @return 変更後日付
	 */
	public static Date addDays(Date d, int day) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar.add carries over month and year boundaries. Adding 1 to a month's last day
		// gives the next month's first day, and a negative day subtracts.
		c.add(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}

	/**
	 * 時刻を切り捨て（時、分、秒、ミリ秒を0に）日付を取得
	 * @param d 元日付
	 * @return 変更後日付
	 */
	public static Date truncateToDay(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Sets HOUR_OF_DAY rather than HOUR, so afternoon times also go to midnight and not to
		// noon.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * 日付から時を取得
	 * @return 時
	 */
	public static int getHour(Date date) {
		Calendar calendar = Calendar.getInstance(Locale.JAPAN);
		calendar.setTime(date);
		// Returns 0 to 23 in the device's default time zone. Locale.JAPAN sets only the locale,
		// not the zone.
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 日付をフォーマット
	 * @return H:mm
	 */
	public static String formatHourMinute(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("H:mm", Locale.JAPANESE);
		return formatter.format(date);
	}

	/**
	 * 日付から分を取得
	 * @return 分
	 */
	public static int getMinute(Date date) {
		Calendar calendar = Calendar.getInstance(Locale.JAPAN);
		calendar.setTime(date);
		return calendar.get(Calendar.MINUTE);
	}

	/**
	 * 日付をフォーマット
	 * @return yyyy-MM-dd-HH-mm
	 */
	public static String formatDateHourMinute(Date date) {
		// Every field is zero-padded and dash-separated, so 9:05 ends in "-09-05".
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.JAPANESE);
		return formater.format(date);
	}

	/**
	 * 日付をフォーマット
	 * @return H:mm
	 */
	public static String formatHourMinuteAlt(Date date) {
		// Produces the same output as formatHourMinute.
		SimpleDateFormat formatter = new SimpleDateFormat("H:mm", Locale.JAPANESE);
		return formatter.format(date);
	}

	/**
	 * 日付をフォーマット
	 * @return yyyy-MM
	 */
	public static String formatYearMonthDash(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.JAPANESE);
		return formatter.format(date);
	}

	/**
	 * 日付時刻文字列から日付・曜日を取得
	 * @param dt 日付時刻文字列
	  * @return M/d（E）形式で切り出した日付文字列（曜日付き）
	 */
	public static String formatSlashToWeekday(String dt) {
		// Blank input returns null before any parsing.
		if (StringUtils.isBlank(dt)) {
			return null;
		} else {
			// 日付時刻文字列：yyyy/MM/dd HH:mm:ss
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("M/d（E）", Locale.JAPAN);
				// Parses the full date-time and keeps only month, day and the Japanese weekday
				// name in full-width parentheses.
				return formatter.format(format.parse(dt));
			} catch (ParseException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				return null;
			}
		}
	}

	/**
	 * 日付時刻文字列から日付（月日）を取得
	 * @param dt 日付時刻文字列
	 * @return M/d形式で切り出した日付文字列
	 */
	public static String formatSlashToMonthDay(String dt) {
		if (StringUtils.isBlank(dt)) {
			return null;
		} else {
			// 日付時刻文字列：yyyy/MM/dd HH:mm:ss
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("M/d", Locale.JAPANESE);
				// Unlike the two sibling methods, a parse failure here returns null without
				// recording it.
				return formatter.format(format.parse(dt));
			} catch (ParseException e) {
				return null;
			}
		}
	}

	/**
	 * 日付時刻文字列から時刻を取得
	 * @param dt 日付時刻文字列
	 * @return H:mm形式で切り出した時刻文字列
	 */
	public static String formatSlashToTime(String dt) {
		if (StringUtils.isBlank(dt)) {
			return null;
		} else {
			// 日付時刻文字列：yyyy/MM/dd HH:mm:ss
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("H:mm", Locale.JAPAN);
				return formatter.format(format.parse(dt));
			} catch (ParseException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				return null;
			}
		}
	}

	/**
	 * 指定日付に、現在時刻の分を30分単位で切り上げた時刻を組み合わせる
	 * @param orig 日付部分の元になる日時
	 * @param plus true のとき更に60分進める
	 * @return 丸め後の時刻
	 */
	public static Date roundToHalfHour(Date orig, boolean plus) {
		// Takes the date from orig but the time from the current clock. Only the minutes are
		// rounded up to the next half hour.
		Calendar c2 = GregorianCalendar.getInstance(Locale.JAPAN);
		c2.setTime(orig);

		Calendar c3 = GregorianCalendar.getInstance(Locale.JAPAN);
		// The current minute is read before any field is overwritten, so rounding follows the real
		// clock, not orig.
		int minute = c3.get(Calendar.MINUTE);
		c3.set(Calendar.YEAR, c2.get(Calendar.YEAR));
		c3.set(Calendar.MONTH, c2.get(Calendar.MONTH));
		c3.set(Calendar.DATE, c2.get(Calendar.DATE));
		c3.set(Calendar.SECOND, 0);
		// Minute 0 and exactly 30 are left as they are. For example, 10:17 becomes 10:30 and 10:45
		// gains 15 minutes to become 11:00. At 23:45 the add rolls into the day after orig's date.
		if (minute > 0 && minute < 30) {
			// 現在分が30分未満の場合、30分にする
			c3.set(Calendar.MINUTE, 30);
		} else if (minute > 30 && minute < 60) {
			// 現在分が30分を超えている場合、次の正時にする
			c3.add(Calendar.MINUTE, 60 - minute);
		}
		// With plus, the rounded time moves one more hour, so 10:45 gives 12:00.
		if (plus) {
			c3.add(Calendar.MINUTE, 60);
		}
		return c3.getTime();
	}

	/**
	 * ISO文字列→「yyyy/M/d H:mm」※M/d H:mmは半角、年は西暦とする
	 */
	public static String formatDateSlashTime(String strV) {
		// For empty or unparsable input, dt is null and null is returned.
		Date dt = DateUtils.parseIsoDateTime(strV);
		if (dt == null) {
			return null;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d H:mm", Locale.JAPAN);
		return formatter.format(dt);
	}

	/**
	 * ISO文字列→「M/d H:mm」※M/d H:mmは半角
	 */
	public static String formatMonthDayTime(String strV) {
		Date dt = DateUtils.parseIsoDateTime(strV);
		if (dt == null) {
			return null;
		}
		// Reuses parseIsoDateTime, so empty or unparsable input returns null just like
		// formatDateSlashTime.
		SimpleDateFormat formatter = new SimpleDateFormat("M/d H:mm", Locale.JAPAN);
		return formatter.format(dt);
	}

	/**
	 * 日付を曜日付きの日時形式に変換する
	 * @param date 日付
	 * @return 変換後の文字列（yyyy/M/d (E) H:mm）
	 */
	public static String formatDateWeekdayTime(Date date) {
		// Uses half-width parentheses with surrounding spaces, unlike the full-width ones in
		// formatDateWithWeekday.
		return new SimpleDateFormat("yyyy/M/d (E) H:mm", Locale.JAPAN).format(date);
	}
}
