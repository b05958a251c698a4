/*
 * Builds display text for numbers, yen amounts, dates, birthdays and durations. Numeric paths go
 * through formatNumberLimited, which caps at the largest keta-digit value when keta is positive
 * and groups digits with Japanese thousands separators. The yen variants place that result into
 * string resources, and the big variant wraps it in HtmlText. The span builders call
 * appendStyledText repeatedly to add separately styled segments to one SpannableStringBuilder. The
 * date helpers give the value 9996 special handling: null, the month-day form or a default.
 */
package jp.co.solnevan.shiftboard.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;

import java.text.NumberFormat;
import java.util.Locale;

import app.util.StringUtils;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.calendar.HtmlText;

/**
 * 画面表示用の書式変換をまとめたユーティリティ実装。
 */
public class DisplayFormats {
	/**
	 * 指定したスタイルを適用した文字列を append する
	 * @return なし
	 */
	public static void appendStyledText(Context context, SpannableStringBuilder ssb, String text, int styleId) {
		// The span covers only the newly appended range. SPAN_EXCLUSIVE_EXCLUSIVE stops text
		// appended later from taking on this style.
		TextAppearanceSpan span = new TextAppearanceSpan(context, styleId);
		int start = ssb.length();
		ssb.append(text);
		int end = ssb.length();
		ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * yyyy-mm-dd形式の文字列を取得
	 * @return yyyy-mm-dd形式の文字列
	 */
	public static String formatDate(int year, int month, int day) {
		// A month or day of 9996 returns null. Otherwise the fields are zero-padded, for example
		// (5, 3, 7) gives "0005-03-07".
		if (month == 9996 || day == 9996) {
			return null;
		} else {
			return String.format(Locale.getDefault(), "%04d", year) + "-" + String.format(Locale.getDefault(), "%02d", month) + "-" + String.format(Locale.getDefault(), "%02d", day);
		}
	}

	/**
	 * 指定した数値をカンマ区切りフォーマットに変換して文字列を取得
	 * @return カンマ区切りフォーマットの文字列
	 */
	public static String formatNumber(Context context, long number) {
		// keta 0 turns the digit cap off.
		return formatNumberLimited(context, number, 0);
	}

	/**
	 * 指定した数値をketa桁の上限値で制限してからカンマ区切りフォーマットに変換して文字列を取得
	 * @return カンマ区切りフォーマットの文字列
	 */
	private static String formatNumberLimited(Context context, long number, int keta) {
		if (keta > 0) {
			// For example, keta 3 gives 999, so 1500 is shown as "999". Values below the cap and
			// negative values pass unchanged.
			long maxNum = maxForDigits(keta);
			if (maxNum <= number) {
				number = maxNum;
			}
		}
		// Groups by thousands, for example 1234567 becomes "1,234,567".
		return NumberFormat.getNumberInstance(Locale.JAPAN).format(number);
	}

	/**
	 * 指定した数値文字列をカンマ区切りフォーマットに変換して文字列を取得
	 * @return カンマ区切りフォーマットの文字列
	 */
	public static String formatNumberString(Context context, String str) {
		return formatNumberStringLimited(context, str, 0);
	}

	/**
	 * 指定した数値文字列をketa桁の上限値で制限してからカンマ区切りフォーマットに変換して文字列を取得
	 * @return カンマ区切りフォーマットの文字列
	 */
	private static String formatNumberStringLimited(Context context, String str, int keta) {
		if (StringUtils.isBlank(str)) {
			// Blank text is shown as 0. Non-numeric text makes Long.valueOf throw
			// NumberFormatException.
			return formatNumberLimited(context, 0, keta);
		} else {
			return formatNumberLimited(context, Long.valueOf(str), keta);
		}
	}

	/**
	 * 指定した数値をyen文字列に変換して文字列を取得
	 * @return yen文字列
	 */
	public static String formatYen(Context context, long number) {
		return formatYenLimited(context, number, 0);
	}

	/**
	 * 指定した数値をyen文字列に変換して文字列を取得
	 * @return 金額
	 */
	private static String formatYenLimited(Context context, long number, int keta) {
		return context.getString(R.string.default_currency_yen, formatNumberLimited(context, number, keta));
	}

	/**
	 * 指定した数値をbig yen文字列に変換してHtmlTextを取得
	 * @return big yen文字列
	 */
	public static HtmlText formatYenBig(Context context, long number) {
		return formatYenBigLimited(context, number, 0);
	}

	/**
	 * 指定した数値をbig yen文字列に変換してHtmlTextを取得
	 * @return 金額
	 */
	public static HtmlText formatYenBigLimited(Context context, long number, int keta) {
		return new HtmlText(context.getString(R.string.default_currency_yen_big, formatNumberLimited(context, number, keta)));
	}

	/**
	 * 指定した数値を日本円文字列に変換して文字列を取得
	 * @return yen文字列
	 */
	public static String formatYenJp(Context context, String numberStr) {
		return formatYenJpLimited(context, numberStr, 0);
	}

	/**
	 * 指定した数値を日本円文字列に変換して文字列を取得
	 * @return yen文字列
	 */
	public static String formatYenJpLimited(Context context, String numberStr, int keta) {
		if (numberStr == null) {
			// Null shows "-" inside the yen resource, while blank text reaches the number path and
			// shows 0.
			return context.getString(R.string.default_currency_yen_jp, "-");
		} else {
			return context.getString(R.string.default_currency_yen_jp, formatNumberStringLimited(context, numberStr, keta));
		}
	}

	/**
	 * 月日または誕生日を取得
	 * @return 戻り値がnullは入力エラー
	 */
	public static String formatBirthday(Context context, int year, int month, int dayOfMonth) {
		if (month == 9996 || dayOfMonth == 9996) {
			return null;
		}
		// A year of 9996 selects the month-day resource. Any other year uses the full date
		// resource.
		if (year == 9996) {
			return context.getString(R.string.edit_account_date_birthday_md, month, dayOfMonth);
		} else {
			return context.getString(R.string.edit_account_date_birthday_ymd, year, month, dayOfMonth);
		}
	}

	/**
	 * 月日または誕生日をyyyy-MM-dd形式から整形して取得
	 * @return 戻り値がnullは入力エラー
	 */
	public static String formatBirthdayString(Context context, String dateStr) {
		// Expects three dash-separated integers. Fewer parts throw ArrayIndexOutOfBoundsException,
		// and non-numeric parts throw NumberFormatException.
		String[] array = dateStr.split("-");
		return formatBirthday(context, Integer.valueOf(array[0]), Integer.valueOf(array[1]), Integer.valueOf(array[2]));
	}

	/**
	 * @return H:mmの形式
	 */
	public static String formatDuration(String durationStr) {
		// The first two characters are hours and the rest are minutes, so "0130" becomes "1:30".
		// Input shorter than two characters throws.
		return String.format(Locale.JAPAN, "%d:%02d", Integer.parseInt(durationStr.substring(0, 2)), Integer.parseInt(durationStr.substring(2)));
	}

	/**
	 * 金額表示（“¥12,345”）を組み立てる
	 * @return 金額を含む SpannableStringBuilder
	 */
	public static SpannableStringBuilder formatAmountSpan(Context context, Long value, int keta, int smallStyleId, int largeStyleId) {
		// clampInt caps at 999999 when keta is 1 and at 9999999 otherwise, then %,d adds thousands
		// separators. A null value shows "-".
		String amountText = (value == null) ? "-" : String.format(Locale.JAPAN, "%,d", clampInt(value.longValue(), keta));
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		appendStyledText(context, ssb, "¥", smallStyleId);
		appendStyledText(context, ssb, amountText, largeStyleId);
		return ssb;
	}

	/**
	 * 時間表示（“1h30m” 等）を組み立てる
	 * @return 時間を含む SpannableStringBuilder
	 */
	public static SpannableStringBuilder formatHoursMinutesSpan(Context context, Long minutes, int smallStyleId, int largeStyleId) {
		String s1 = "--";
		String s2 = "--";
		String s3 = "m";
		if (minutes != null) {
			int h;
			int min;
			// Below 600000 minutes (10000 hours), the value splits into hours and minutes, so 90
			// gives 1h30m. Larger values are pinned to 9999h59m, and null shows "--h--m".
			if (minutes < 60 * 10000) {
				h = (int)(minutes / 60);
				min = (int)(minutes % 60);
			} else {
				h = 9999;
				min = 59;
			}
			s1 = String.valueOf(h);
			s2 = String.format(Locale.JAPAN, "%02d", min);
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		appendStyledText(context, ssb, s1, largeStyleId);
		appendStyledText(context, ssb, "h", smallStyleId);
		appendStyledText(context, ssb, s2, largeStyleId);
		appendStyledText(context, ssb, s3, smallStyleId);
		return ssb;
	}
	
	public static long maxForDigits(int keta) {
		// Computed in double. keta 3 gives 999 and keta 0 gives 0.
		return (long) (Math.pow(10, keta) - 1);
	}

	public static long clampToDigits(long value, int keta) {
		if (keta > 0) {
			long maxNum = maxForDigits(keta);
			if (maxNum <= value) {
				return maxNum;
			}
		}
		return value;
	}

	/**
	 * Blank or unparsable text gives 0. Parsed values are capped only from above.
	 */
	public static long parseClamped(String s, int keta) {
		if (StringUtils.isBlank(s)) {
			return 0;
		}
		try {
			return clampToDigits(Long.parseLong(s), keta);
		} catch (NumberFormatException ignored) {
			return 0;
		}
	}

	public static String padZeros(long value, int width) {
		// First builds the format string itself, so width 5 gives "%05d" and 42 becomes "00042".
		String fmt = String.format(Locale.getDefault(), "%%0%1$dd", width);
		return String.format(fmt, value);
	}

	public static String normalizeInt(String s) {
		if (StringUtils.isBlank(s)) {
			return null;
		}
		try {
			// Reparsing drops leading zeros and a plus sign, so "007" gives "7". Text outside int
			// range gives null.
			return String.valueOf(Integer.parseInt(s));
		} catch (NumberFormatException ignored) {
			return null;
		}
	}

	public static boolean isZeroOrEmpty(String s) {
		// True when nothing is left after removing every '0', so "000" is true and "010" is false.
		return StringUtils.isBlank(s) || StringUtils.isBlank(s.replace("0", ""));
	}

	/**
	 * yyyy-mm-dd形式の文字列を年・月・日に分解
	 * @return 年・月・日の配列
	 */
	public static int[] parseDateParts(String ymd) {
		String[] array = ymd.split("-");
		// Any split count other than three returns {9996, 1, 1}. Three parts with non-numeric text
		// throw NumberFormatException.
		if (array.length == 3) {
			return new int[]{ Integer.valueOf(array[0]), Integer.valueOf(array[1]), Integer.valueOf(array[2]) };
		}
		return new int[]{ 9996, 1, 1 };
	}

	/**
	 * 指定された値を上限値で制限
	 */
	public static float clampFloat(float value, int keta) {
		// 上限を決定
		if (keta == 1) {
			// keta 1 caps at 999999 and every other keta caps at 9999999. There is no lower bound.
			if (value > 999999.0f) {
				value = 999999.0f;
			}
		} else {
			if (value > 9999999.0f) {
				value = 9999999.0f;
			}
		}
		return value;
	}

	/**
	 * 指定された値を上限値で制限
	 */
	public static int clampInt(long value, int keta) {
		// 上限を決定
		if (keta == 1) {
			if (value > 999999) {
				return 999999;
			}
		} else {
			if (value > 9999999) {
				return 9999999;
			}
		}
		return (int)value;
	}
}
