/*
 * TextView that does its own ellipsizing. It keeps the caller's full text and, before drawing,
 * shortens it to fit a line limit, putting an ellipsis before a kept tail of ellipsizeIndex
 * characters. onTextChanged records new full text and raises needsUpdate, and onDraw runs
 * ellipsize() while that flag is set. ellipsize() writes the shortened text back with settingText
 * raised, so that write is not taken as new full text. In single-line mode the limit is one line;
 * otherwise it is the maxLines value from XML or from code, where -1 means no limit.
 */
package jp.co.solnevan.shiftboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import app.res.AttrIds;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import calvizo.core.view.EllipsizingTextView;

@SuppressLint("AppCompatCustomView")
public class CustomEllipsizeTextView extends TextView {

    public static interface EllipsizeListener {
    }

    private boolean squeezeSpace;
    /**
     * -1 means no limit. In that case ellipsize() skips measuring and only applies the whitespace
     * handling.
     */
    private int maxLinesCount = -1;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0;
    /**
     * The text as last set by a caller. ellipsizedText is the shortened form currently shown, or
     * null until it is computed for this fullText.
     */
    private String fullText;
    private String ellipsizedText;
    private boolean needsUpdate = false;
    private boolean ellipsized = false;
    /**
     * Raised while this class sets text itself, so that onTextChanged ignores that change.
     */
    private boolean settingText;
    /**
     * Each listener is notified only when the ellipsized state flips, not on every pass.
     */
    private List<EllipsizingTextView.EllipsizeListener> ellipsizeListeners = new ArrayList<>();
    /**
     * Number of trailing characters kept after the ellipsis; 0 keeps none.
     */
    private int ellipsizeIndex = 0;

    /**
     * Creates a new instance.
     */
    public CustomEllipsizeTextView(Context context) {
        this(context, null);
    }

    private Layout createLayout(String text) {
        // Measures using the line spacing this view was given, across the content width inside the
        // padding. ellipsize() runs from onDraw, when the view has been laid out and has a width.
        return new StaticLayout(text, getPaint(), getWidth() - getTotalPaddingLeft()
                - getTotalPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    /**
     * Creates a new instance.
     */
    public CustomEllipsizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new instance.
     */
    public CustomEllipsizeTextView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        // Turns off TextView's own ellipsizing. The call goes through super because this class's
        // setEllipsize ignores its argument.
        super.setEllipsize(null);
        readAttributes(context, attrs);
    }

    /**
     * Reads the attributes for this view.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        String maxLines = null;
        // only process attributes if they were provided
        if (attrs != null) {
            TypedArray tv = null;
            try {
                tv = getContext().obtainStyledAttributes(attrs,
                        new int[]{android.R.attr.maxLines});

                // Read as a string so that a missing attribute stays null. A non-numeric value
                // makes Integer.parseInt below throw NumberFormatException.
                maxLines = tv.getString(0);
            } finally {
                if (tv != null) {
                    tv.recycle();
                }
            }
            tv = null;
            try {
                tv = context.obtainStyledAttributes(attrs,
                        AttrIds.squeezeSpaceAttrs);
                // prefer the styled attribute
                if (tv.hasValue(0)) {
                    squeezeSpace = tv.getBoolean(0, false);
                } else { // otherwise read the plain attribute without namespace
                    squeezeSpace = attrs.getAttributeBooleanValue(null,
                            "squeezeSpace", false);
                }
            } finally {
                if (tv != null) {
                    tv.recycle();
                }
            }
        }
        if (StringUtils.isNotBlank(maxLines)) {
            this.maxLinesCount = Integer.parseInt(maxLines);
        }
    }

    /**
     * Shortens the full text with an ellipsis so that it fits into the maximum
     * number of lines, keeping the last {@code ellipsizeIndex} characters after
     * the ellipsis.
     */
    private void ellipsize() {
        String workingText = null;
        if (isSqueezeSpace()) {
            // Squeezing collapses runs of whitespace; otherwise only leading and trailing
            // whitespace is removed.
            workingText = StringUtils.collapseWhitespace(fullText);
        } else {
            // do not squeeze spaces
            workingText = fullText.trim();
        }
        String leadingText = "";
        // The last ellipsizeIndex characters, or the whole text when ellipsizeIndex is at least
        // the text's length.
        String lastLine = workingText.substring(
                workingText.length() - ellipsizeIndex > 0 ? workingText
                        .length() - ellipsizeIndex : 0);
        String middleOfText = "\u2026" + lastLine;

        SingleLineTransformationMethod singleLineTransformationMethod = getSingleLineTransformationMethod();
        // line length and layout
        int lineLength = 1;
        if (singleLineTransformationMethod == null) {
            // multi-line
            lineLength = this.getMaxLines();
        } else {
            // single line
            workingText = singleLineTransformationMethod
                    .getTransformation(workingText, this).toString();
        }

        boolean isElipseUsed = false;
        Layout layout = null;

        if (lineLength != -1) {
            layout = createLayout(workingText);
            boolean oversized = layout.getLineCount() > lineLength;
            if (oversized) {
                // Everything before the kept tail. In multi-line mode it is first cut at the end
                // of the last allowed line, so the loop below starts near the limit.
                leadingText = workingText.substring(0, workingText.length()
                        - lastLine.length());

                if (singleLineTransformationMethod == null) {
                    leadingText = leadingText.substring(0, createLayout(leadingText)
                            .getLineEnd(lineLength - 1)).trim();
                }
                // Drops one character at a time until leading text plus ellipsis plus tail fit in
                // lineLength lines, or until the leading text is empty. Example: single line,
                // ellipsizeIndex 4, and text "quarterly-summary.pdf" too wide gives the tail
                // ".pdf", and the loop might stop at "quarterly-su….pdf".
                while (leadingText.length() > 0
                        && createLayout(leadingText + middleOfText)
                        .getLineCount() > lineLength) {
                    leadingText = leadingText.substring(0,
                            leadingText.length() - 1);
                }
                workingText = leadingText + middleOfText;
                isElipseUsed = true;
            }
        }
        // Writes only when the shown text differs, and raises settingText so that onTextChanged
        // leaves fullText alone.
        if (!workingText.equals(getText())) {
            settingText = true;
            try {
                setText(workingText);
                ellipsizedText = workingText;
            } finally {
                settingText = false;
            }
        }
        needsUpdate = false;
        if (isElipseUsed != ellipsized) {
            ellipsized = isElipseUsed;
            for (EllipsizingTextView.EllipsizeListener listener : ellipsizeListeners) {
                listener.onEllipsizeChanged(isElipseUsed);
            }
        }
    }

    private SingleLineTransformationMethod getSingleLineTransformationMethod() {
        TransformationMethod method = this.getTransformationMethod();
        if (method instanceof SingleLineTransformationMethod)
            return (SingleLineTransformationMethod) method;
        return null;
    }

    /**
     * Any truncation mode passed here is ignored; only ellipsize() shortens the text.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
    }

    public boolean isSqueezeSpace() {
        return squeezeSpace;
    }

    /**
     * @return the fullText
     */
    public String getFullText() {
        return fullText;
    }

	/*
     * (non-Javadoc)
	 *
	 * @see android.widget.TextView#getMaxLines()
	 */

    @Override
    public int getMaxLines() {
        return this.maxLinesCount;
    }

	/*
     * (non-Javadoc)
	 *
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 */

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsUpdate) {
            ellipsize();
        }
        super.onDraw(canvas);
    }

	/*
     * (non-Javadoc)
	 *
	 * @see android.widget.TextView#onTextChanged(java.lang.CharSequence, int,
	 * int, int)
	 */

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (!settingText) {
            // Text from a caller counts as new unless it equals the stored full text.
            boolean textChanged = fullText == null || !fullText.equals(text);
            // The same full text was set again. If the view now shows something other than the
            // stored shortened form, that form is put back, guarded by settingText.
            if (!textChanged) {
                try {
                    if ((ellipsizedText != null && !ellipsizedText.equals(text))) {
                        settingText = true;
                        super.setText(ellipsizedText);
                    }
                } finally {
                    settingText = false;
                }
            } else {
                // Clearing the old shortened form makes the next draw recompute it from the new
                // text.
                ellipsizedText = null;
                fullText = text.toString();
                needsUpdate = true;
            }
        }

    }

    /**
     * Does not raise needsUpdate, so the new value applies at the next ellipsize pass, which
     * follows a text or max-lines change.
     */
    public void setEllipsizeIndex(int ellipsizeIndex) {
        this.ellipsizeIndex = ellipsizeIndex;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored so that createLayout measures with the same spacing the TextView draws with.
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // Kept here because getMaxLines is overridden to return this field. needsUpdate makes the
        // next draw fit the text again.
        this.maxLinesCount = maxLines;
        needsUpdate = true;
    }

    /**
     * Like setEllipsizeIndex, this takes effect only at the next ellipsize pass.
     */
    public void setSqueezeSpace(boolean squeezeSpace) {
        this.squeezeSpace = squeezeSpace;
    }
}
