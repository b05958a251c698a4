/*
 * Text helpers for styled labels. One appends a string to a SpannableStringBuilder and applies a
 * text appearance style resource to just that string. The other formats an int with
 * Japanese-locale digit grouping.
 */
package jp.co.solnevan.shiftboard.common;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import java.util.Arrays;
import java.util.Locale;

public final class SpanUtils {

    public static final Companion Companion = new Companion();

    public static void appendStyledText(Context context, SpannableStringBuilder spannableStringBuilder, String str, int i) {
        Companion.appendStyledText(context, spannableStringBuilder, str, i);
    }

    public static String formatNumber(int i) {
        return Companion.formatNumber(i);
    }

    public static final class Companion {
        private Companion() {
        }

        public void appendStyledText(Context context, SpannableStringBuilder spannableStringBuilder, String str, int i) {
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, i);
            // The start offset is taken before appending, so the span covers only the new text.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends outside the span.
            int length = spannableStringBuilder.length();
            spannableStringBuilder.append(str);
            spannableStringBuilder.setSpan(textAppearanceSpan, length, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public String formatNumber(int i) {
            // %,d inserts grouping separators, so 1234567 becomes 1,234,567.
            return String.format(Locale.JAPAN, "%,d", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1));
        }
    }
}
