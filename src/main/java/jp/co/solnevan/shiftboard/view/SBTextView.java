package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that breaks its lines itself (SBNoWrapFilter): runs of digits, letters and signs such
 * as "1,000円" are not split over two lines, and with maxLines and END ellipsize the text ends
 * in "…".
 * <br>
 * The text as set is kept in rawText; when the width changes it is wrapped again.
 */
public class SBTextView extends AppCompatTextView {

    /** 設定された折り返し前の文字列 */
    String rawText;
    /** true のとき次の setText で折り返しをやり直す (幅が変わったとき) */
    boolean needsRelayout;

    private int sbMaxLines = -1;
    private float sbLineSpacingMultiplier = 1.0f;
    private float sbLineAdditionalVerticalPadding = 0.0f;

    public SBTextView(Context context) {
        this(context, null);
    }

    public SBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taken over from the attributes the platform has read.
        sbMaxLines = getMaxLines() == Integer.MAX_VALUE ? -1 : getMaxLines();
        sbLineSpacingMultiplier = getLineSpacingMultiplier();
        sbLineAdditionalVerticalPadding = getLineSpacingExtra();
        setFilters(new InputFilter[]{new SBNoWrapFilter(this)});
        // The text from the attributes went in before the filter; it is set again through it.
        if (getText().length() > 0) {
            setText(getText().toString());
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The constructor of TextView sets text before this class's fields exist.
        rawText = text == null ? "" : text.toString();
        super.setText(text, type);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && rawText != null) {
            needsRelayout = true;
            final String text = rawText;
            // Not from inside the layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    setText(text);
                }
            });
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        sbMaxLines = maxLines;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        sbLineAdditionalVerticalPadding = add;
        sbLineSpacingMultiplier = mult;
    }

    /**
     * @return 最大行数 (-1 は制限なし)
     */
    public int getSBMaxLines() {
        return sbMaxLines;
    }

    public float getSBLineSpacingMultiplier() {
        return sbLineSpacingMultiplier;
    }

    public float getSBLineAdditionalVerticalPadding() {
        return sbLineAdditionalVerticalPadding;
    }
}
