/*
 * Date helpers for formatting, parsing and same-day comparison of date strings, all using
 * Locale.JAPAN. The static methods forward to one shared Companion instance. isSameDay builds on
 * parseDate, so blank or unparsable input never counts as the same day.
 */
package jp.co.solnevan.shiftboard.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import kotlin.text.StringsKt;

public final class DateFormats {

    public static final Companion Companion = new Companion();

    public static String format2(Date date, String str) {
        return Companion.format2(date, str);
    }

    public static boolean isSameDay(String str, String str2) {
        return Companion.isSameDay(str, str2);
    }

    public static Date parseDate(String str, String str2) {
        return Companion.parseDate(str, str2);
    }

    public static final class Companion {
        private Companion() {
        }

        public String format2(Date date, String str) {
            // A new SimpleDateFormat is built on every call, so no formatter instance is shared
            // between threads. str is the pattern, for example yyyy/MM/dd.
            return new SimpleDateFormat(str, Locale.JAPAN).format(date);
        }

        // Compares two dates written as yyyy-MM-dd or yyyy/MM/dd
        public boolean isSameDay(String str, String str2) {
            if (!(str == null || str2 == null)) {
                // Slashes become hyphens, so slash-separated and hyphen-separated values both
                // parse with the one pattern. parse(String) may stop before the end of the text,
                // so trailing text such as a time is ignored.
                Date parseDate = parseDate(StringsKt.replace(str, "/", "-", false), "yyyy-MM-dd");
                // The non-null check matters because two unparsable strings both give null, and
                // Objects.equals would call them equal.
                if (Objects.equals(parseDate, parseDate(StringsKt.replace(str2, "/", "-", false), "yyyy-MM-dd")) && parseDate != null) {
                    return true;
                }
            }
            return false;
        }

        public Date parseDate(String str, String str2) {
            Date date;
            // Null or blank input returns null before any formatter is built.
            if (str == null || StringsKt.isBlank(str)) {
                return null;
            }
            try {
                date = new SimpleDateFormat(str2, Locale.JAPAN).parse(str);
            } catch (ParseException e) {
                // unparsable input yields null
                date = null;
            }
            return date;
        }
    }
}
