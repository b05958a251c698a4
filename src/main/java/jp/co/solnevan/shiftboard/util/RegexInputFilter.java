/*
 * Android InputFilter that keeps an inserted chunk only when the whole chunk matches the regular
 * expression, and otherwise discards it.
 */
package jp.co.solnevan.shiftboard.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 入力文字列全体が指定した正規表現に合致する場合のみ許可
 */
public final class RegexInputFilter implements InputFilter {
    private final String pattern;

    public RegexInputFilter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // String.matches needs the full source to match, and the text already in dest is not
        // checked.
        if (source.toString().matches(pattern)) {
            return source;
        } else {
            return "";
        }
    }
}
