/*
 * Turns http and https URLs found in any text set on the view into clickable spans. Each click on
 * a span passes its URL to the registered OnLinkClickListener instead of opening it. setText
 * rebuilds the spans from scratch on every call and installs a LinkMovementMethod, so the spans
 * get touch events.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URLが含まれると自動的にリンクとして処理するTextView
 */
public class AutoLinkTextView extends TextView {

    //リンクがクリックされたことを通知するリスナ
    private OnLinkClickListener linkClickListener;

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //リスナの設定
    public void setOnLinkClickListener(OnLinkClickListener listener) {
        linkClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The text is flattened to a plain String, so any spans the caller already attached are
        // dropped, and text must not be null.
        String string = text.toString();
        SpannableString spannable = new SpannableString(string);

        // URLの正規表現
        Pattern pattern = Pattern.compile("https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
        Matcher matcher = pattern.matcher(string);

        // Matcherが見つけたURLにリンクをつける
        while (matcher.find()) {
            String url = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            // Flag 0 is used, and the span covers exactly the matched characters.
            spannable.setSpan(new UrlSpan(url), start, end, 0);
        }

        super.setText(spannable, type);
        // Without a LinkMovementMethod, ClickableSpan.onClick would never be called from touches.
        super.setMovementMethod(new LinkMovementMethod());
    }

    public class UrlSpan extends ClickableSpan {
        private final String url;

        public UrlSpan(String url) {
            super();
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // When no listener is registered, a click on a link does nothing.
            if (linkClickListener != null) {
                linkClickListener.onLinkClick(url);
            }
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }
}
