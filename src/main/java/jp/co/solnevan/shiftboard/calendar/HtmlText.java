/*
 * Holds an HTML string together with its Spanned form from Html.fromHtml; every setSource call
 * parses again, so the two always match, and a null source gives a null Spanned.
 */
package jp.co.solnevan.shiftboard.calendar;

import android.text.Html;
import android.text.Spanned;

/**
 * HTMLテキストを処理するヘルパー.<br>
 */
public class HtmlText {

    private Spanned spanned;
    private String source;

    public HtmlText(String source) {
        this.setSource(source);
    }

    public Spanned getSpanned() {
        return spanned;
    }

    public void setSource(String source) {
        this.source = source;
        if (source == null) {
            this.spanned = null;
        } else {
            this.spanned = Html.fromHtml(source);
        }

    }

    public static Spanned spannedOf(HtmlText htmlText) {
        // Null-safe accessor: a null holder gives null, the same result as a holder whose source
        // is null.
        return htmlText == null ? null : htmlText.spanned;
    }

    @Override
    public String toString() {
        return this.source;
    }
}
