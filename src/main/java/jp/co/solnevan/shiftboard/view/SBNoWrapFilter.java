/*
 * InputFilter for an SBTextView that rewrites incoming text with explicit line breaks so each line
 * fits the view's content width. Where possible it breaks before a run of word characters, then it
 * may cut the text to the view's maximum line count with a trailing ellipsis. The result is built
 * in one reused StringBuilder that is returned directly. It is served again while the view's
 * needsRelayout is false and the text equals its rawText.
 */
package jp.co.solnevan.shiftboard.view;

import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class SBNoWrapFilter implements InputFilter {

	private final SBTextView textView;

	private final StringBuilder buffer = new StringBuilder(64);

	public SBNoWrapFilter(SBTextView textView) {
		this.textView = textView;
	}

	private Layout createLayout(String s) {
		return new StaticLayout(s, textView.getPaint(),
				textView.getWidth() - textView.getPaddingLeft()
						- textView.getPaddingRight(),
				Layout.Alignment.ALIGN_NORMAL, textView.getSBLineSpacingMultiplier(),
				textView.getSBLineAdditionalVerticalPadding(), false);
	}

	/**
	 * Keeps the text up to the end of the last allowed line, then drops characters one at a time
	 * until the text plus an ellipsis lays out in maxLines lines; -1 means no limit.
	 */
	private String truncateWithEllipsis(String s) {
		int maxLines = textView.getSBMaxLines();
		if (maxLines != -1) {
			Layout layout = createLayout(s);
			if (layout.getLineCount() > maxLines) {
				s = s.substring(0, layout.getLineEnd(maxLines - 1)).trim();
				while (createLayout(s + "\u2026").getLineCount() > maxLines) {
					s = s.substring(0, s.length() - 1);
				}
				s = s + "\u2026";
			}
		}
		return s;
	}

	private boolean isWordChar(char c) {
		return "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz０１２３４５６７８９￥¥,円＠@：:％%".indexOf(c) >= 0;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		if (textView.needsRelayout == false && buffer.length() > 0
				&& source.equals(textView.rawText)) {
			return buffer;
		}

		int width = textView.getWidth();
		// Before the view has a width there is nothing to fit, so the text passes through
		// unchanged and the cached buffer is left as it was.
		if (width == 0) {
			return source;
		}

		TextPaint textPaint = textView.getPaint();

		width = width - textView.getCompoundPaddingLeft()
				- textView.getCompoundPaddingRight();
		if (width <= 0) {
			return source;
		}

		textView.needsRelayout = false;
		buffer.setLength(0);

		int oneLineIndex = start;
		int i = start;
		int wordIndex = -1;
		while (i < end) {
			char c = source.charAt(i);

			if (isWordChar(c)) {
				if (wordIndex < 0) {
					wordIndex = i;
				}
			} else {
				wordIndex = -1;
			}

			// When the line from oneLineIndex through i overflows, the break moves back to the
			// start of the current word run, if that run began after the line start. Example: in
			// "Total 1234" overflowing at the '3' (index 8), the run began at 6, so "Total " is
			// emitted and the next line starts at "1234".
			if (Layout.getDesiredWidth(source, oneLineIndex, i + 1, textPaint) > width) {
				if (wordIndex > oneLineIndex) {
					i = wordIndex;
				}
				buffer.append(source.subSequence(oneLineIndex, i));
				buffer.append('\n');
				oneLineIndex = i;
			} else if (c == '\n') {
				buffer.append(source.subSequence(oneLineIndex, i));
				oneLineIndex = i;
			}

			i++;
		}

		if (oneLineIndex < end) {
			buffer.append(source.subSequence(oneLineIndex, end));
		}

		if (textView.getSBMaxLines() != -1
				&& textView.getEllipsize() == TextUtils.TruncateAt.END) {
			String truncate = truncateWithEllipsis(buffer.toString());
			buffer.setLength(0);
			buffer.append(truncate);
		}

		return buffer;
	}
}
