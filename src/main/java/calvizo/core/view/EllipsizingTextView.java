/*
 * Shows a TextView whose text is cut to fit the line limit and ended with "..." by the view
 * itself, with the platform's own ellipsizing switched off. Text changes and setMaxLines only
 * record the full text and set needsUpdate, and the cut is worked out later in onDraw, once the
 * view has a width to lay text out against. updateEllipsis measures with StaticLayout using the
 * view's paint, padding and line spacing. It writes the result back with setText under the
 * settingText guard and tells listeners when the ellipsized state flips.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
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

/**
 * A {@link TextView} that ends its text with "..." when it does not fit into the maximum number of lines.
 */
@TargetApi(4)
public class EllipsizingTextView extends TextView {
  /**
   * Notified from updateEllipsis only when the ellipsized flag changes, not on every recompute.
   */
  private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();

  private boolean squeezeSpace;
  /**
   * -1 means no line limit, and updateEllipsis then skips measuring and only trims or collapses
   * whitespace.
   */
  private int maxLines = -1;

  /**
   * Copied from setLineSpacing so that buildLayout measures lines with the same spacing the view
   * draws with.
   */
  private float lineSpacingMultiplier = 1.0f;
  private float lineSpacingExtra = 0.0f;

  /**
   * Last state reported to listeners; it starts false, so a first update that does not ellipsize
   * sends nothing.
   */
  private boolean ellipsized;
  private boolean needsUpdate;
  /**
   * True while this view calls setText itself, so onTextChanged does not take its own output as
   * new full text.
   */
  private boolean settingText;
  /**
   * Untruncated text last supplied from outside; ellipsizedText is the string this view last set
   * in its place.
   */
  private String fullText;
  private String ellipsizedText;

  /**
   * Constructor.
   *
   * @param context The context.
   */
  public EllipsizingTextView(Context context) {
    this(context, null);
  }

  /**
   * Constructor.
   *
   * @param context The context.
   * @param attrs   The attribute set.
   */
  public EllipsizingTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Constructor.
   *
   * @param context  The context.
   * @param attrs    The attribute set.
   * @param defStyle The style.
   */
  public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Turns off the platform ellipsis; the no-op override below stops later setEllipsize calls
    // from turning it back on.
    super.setEllipsize(null);
    readAttributes(context, attrs);
  }

  @Override
  public void setEllipsize(TextUtils.TruncateAt where) {
    // ellipsizing is done by this view itself
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Done at draw time because buildLayout needs the view's measured width.
    if (needsUpdate) {
      updateEllipsis();
    }
    super.onDraw(canvas);
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);

    if (!settingText) {
      // A different text becomes the new full text, and any earlier cut result is dropped.
      if (fullText == null || !fullText.equals(text)) {
        ellipsizedText = null;
        fullText = text.toString();
        needsUpdate = true;
      } else if (ellipsizedText != null && !ellipsizedText.equals(text)) {
        // The same full text was set again while a cut version exists, so the cut version is put
        // back without measuring again.
        try {
          settingText = true;
          setText(ellipsizedText);
        } finally {
          settingText = false;
        }
      }
    }
  }

  @Override
  public void setLineSpacing(float spacingAdd, float spacingMultiplier) {
    lineSpacingExtra = spacingAdd;
    lineSpacingMultiplier = spacingMultiplier;
    super.setLineSpacing(spacingAdd, spacingMultiplier);
  }

  @Override
  public void setMaxLines(int maxLines) {
    super.setMaxLines(maxLines);
    this.maxLines = maxLines;
    // Only flags the recompute; the new limit takes effect on the next draw.
    needsUpdate = true;
  }

  @Override
  public int getMaxLines() {
    // Returns the value tracked here, which is -1 until setMaxLines or the maxLines attribute sets
    // it.
    return maxLines;
  }

  public boolean isSqueezeSpace() {
    return squeezeSpace;
  }

  /**
   * The listener to get notifications about ellipsize state.
   */
  public interface EllipsizeListener {
    /**
     * Called when ellipsize state changes.
     *
     * @param ellipsized Whether the text has actually been ellipsized.
     */
    void onEllipsizeChanged(boolean ellipsized);
  }

  /**
   * Indicates whether to squeeze multiple whitespace in text into one before ellipsize or not.
   *
   * @param squeezeSpace Whether to squeeze whitespace or not.
   */
  public void setSqueezeSpace(boolean squeezeSpace) {
    this.squeezeSpace = squeezeSpace;
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    String attrMaxLines = null;
    if (attrs != null) {

      // android:maxLines is read as a string so that an absent or blank value leaves maxLines at
      // -1, while "3" becomes 3.
      final TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{
          android.R.attr.maxLines // 0
      });
      try {
        attrMaxLines = a.getString(0);
      } finally {
        a.recycle();
      }

      TypedArray b = null;
      try {
        b = context.obtainStyledAttributes(attrs, AttrIds.squeezeSpaceAttrs);
        // Prefers the styled attribute, otherwise falls back to a plain squeezeSpace attribute
        // with no namespace, defaulting to false.
        if (b.hasValue(0)) {
          squeezeSpace = b.getBoolean(0, false);
        } else {
          squeezeSpace = attrs.getAttributeBooleanValue(null, "squeezeSpace", false);
        }
      } finally {
        if (b != null) {
          b.recycle();
        }
      }
    }

    if (StringUtils.isNotBlank(attrMaxLines)) {
      maxLines = Integer.parseInt(attrMaxLines);
    }
  }

  private void updateEllipsis() {
    String text = fullText;
    if (isSqueezeSpace()) {
      text = StringUtils.collapseWhitespace(text);
    } else {
      text = text.trim();
    }

    int maxLines;
    final SingleLineTransformationMethod singleLineTransformationMethod = getSingleLineTransformationMethod();
    // A single-line transformation forces a one-line limit and maps line breaks in the text the
    // way the view displays them.
    if (singleLineTransformationMethod != null) {
      maxLines = 1;
      text = singleLineTransformationMethod.getTransformation(text, this).toString();
    } else {
      maxLines = getMaxLines();
    }

    boolean ellipsized = false;
    if (maxLines != -1) {
      Layout layout = buildLayout(text);
      if (layout.getLineCount() > maxLines) {
        if (singleLineTransformationMethod == null) {
          // Single-line text skips this cut, so the loop below may remove many characters, each
          // removal building a new StaticLayout.
          text = text.substring(0, layout.getLineEnd(maxLines - 1)).trim();
        }

        // drop characters until the text with the ellipsis fits
        while (text != null && text.length() > 0 && buildLayout(text + "...").getLineCount() > maxLines) {
          text = text.substring(0, text.length() - 1);
        }
        // If the loop emptied the text, the result is just "...".
        text += "...";

        ellipsized = true;
      }
    }

    // setText runs only when the result differs from what is shown. ellipsizedText records it so
    // onTextChanged can restore it, even when only whitespace was trimmed.
    if (!text.equals(getText())) {
      try {
        settingText = true;
        setText(text);
        ellipsizedText = text;
      } finally {
        settingText = false;
      }
    }

    needsUpdate = false;

    if (ellipsized != this.ellipsized) {
      this.ellipsized = ellipsized;
      for (EllipsizeListener listener : listeners) {
        listener.onEllipsizeChanged(ellipsized);
      }
    }
  }

  private Layout buildLayout(String text) {
    // Width is the view's width minus total left and right padding, the area the text is drawn in.
    return new StaticLayout(text, getPaint(), getWidth() - getTotalPaddingLeft() - getTotalPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
  }

  private SingleLineTransformationMethod getSingleLineTransformationMethod() {
    final TransformationMethod method = getTransformationMethod();
    // Only a SingleLineTransformationMethod, such as the one setSingleLine installs, counts; any
    // other method gives null, and the maxLines limit applies instead.
    if (method instanceof SingleLineTransformationMethod) {
      return (SingleLineTransformationMethod) method;
    }

    return null;
  }
}
