/*
 * ImageView that measures itself from its own cached copies of padding, drawable, intrinsic
 * drawable size and the adjustViewBounds flag. The setters for adjustViewBounds and for the image
 * call the superclass first and then refresh those copies. onMeasure combines the copies with the
 * measure specs. When adjustViewBounds is on and a dimension is not EXACTLY, it keeps the
 * drawable's aspect ratio, with no upper size limit.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SBImageView extends ImageView {

	/**
	 * Copies filled by the setters and by cachePadding; onMeasure reads only these.
	 */
	boolean adjustViewBounds;
	int paddingRight;
	int paddingLeft;
	int paddingTop;
	int paddingBottom;
	Drawable drawable;
	int intrinsicWidth;
	int intrinsicHeight;

	public SBImageView(Context context) {
		super(context);
		cachePadding();
	}

	public SBImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cachePadding();
	}

	public SBImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		cachePadding();
	}

	/**
	 * Caps the result at maxSize and records no too-small state. onMeasure always passes
	 * Integer.MAX_VALUE, so AT_MOST yields the smaller of size and specSize and UNSPECIFIED yields
	 * size.
	 */
	private int resolveSize(int size, int maxSize, int measureSpec) {
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);
		final int result;
		switch (specMode) {
		case MeasureSpec.AT_MOST:
			result = Math.min(Math.min(size, specSize), maxSize);
			break;
		case MeasureSpec.UNSPECIFIED:
			result = Math.min(size, maxSize);
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		default:
			result = size;
			break;
		}
		return result;
	}

	/**
	 * Under AT_MOST, a size larger than the spec is cut to the spec and flagged
	 * MEASURED_STATE_TOO_SMALL, e.g. size 300 under AT_MOST 200 returns 200 with the flag. Only
	 * the MEASURED_STATE_MASK bits of the child state are merged in.
	 */
	public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);
		final int result;
		switch (specMode) {
		case MeasureSpec.AT_MOST:
			if (specSize < size) {
				result = specSize | MEASURED_STATE_TOO_SMALL;
			} else {
				result = size;
			}
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		default:
			result = size;
			break;
		}
		return result | (childMeasuredState & MEASURED_STATE_MASK);
	}

	/**
	 * Runs in each constructor and again at the end of every onMeasure.
	 */
	protected void cachePadding() {
		paddingTop = getPaddingTop();
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		paddingBottom = getPaddingBottom();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		float desiredAspect = 0.0f;

		boolean resizeWidth = false;
		boolean resizeHeight = false;

		int w;
		int h;
		// Without a drawable, the intrinsic size is reset to -1 and the content counts as 0 x 0. A
		// non-positive intrinsic dimension is measured as 1, so desiredAspect never divides by
		// zero.
		if (drawable == null) {
			this.intrinsicWidth = -1;
			this.intrinsicHeight = -1;
			w = h = 0;
		}
		else {
			if ((w = intrinsicWidth) <= 0) w = 1;
			if ((h = intrinsicHeight) <= 0) h = 1;

			if (adjustViewBounds) {
				resizeWidth = widthSpecMode != MeasureSpec.EXACTLY;
				resizeHeight = heightSpecMode != MeasureSpec.EXACTLY;
				desiredAspect = (float)w / (float)h;
			}
		}

		// Padding comes from the cache, which is refreshed only at the end of this method. A pass
		// therefore uses the padding cached at construction or by the previous pass.
		final int pleft = paddingLeft;
		final int pright = paddingRight;
		final int ptop = paddingTop;
		final int pbottom = paddingBottom;

		int widthSize;
		int heightSize;

		if (resizeWidth || resizeHeight) {
			/* If we get here, it means we want to resize to match the
                drawables aspect ratio, and we have the freedom to change at
                least one dimension. */

			widthSize = resolveSize(w + pleft + pright, Integer.MAX_VALUE, widthMeasureSpec);
			heightSize = resolveSize(h + ptop + pbottom, Integer.MAX_VALUE, heightMeasureSpec);

			// Example without padding: a 200 x 100 drawable gives desiredAspect 2. Width EXACTLY
			// 300 and height AT_MOST 500 resolve to 300 and 100, whose ratio of 3 differs from 2.
			// The width cannot change, so the height becomes ceil(300 / 2) = 150.
			if (desiredAspect != 0.0f) {
				final float contentHeight = heightSize - ptop - pbottom;

				// Adjust the width to the height if it may change, else the height to the width
				if (Math.abs((widthSize - pleft - pright) / contentHeight - desiredAspect) > 0.0000001) {
					if (resizeWidth) {
						widthSize = resolveSize((int)(Math.ceil(contentHeight * desiredAspect) + pleft + pright), Integer.MAX_VALUE, widthMeasureSpec);
					} else {
						heightSize = (int)(Math.ceil((widthSize - pleft - pright) / desiredAspect) + ptop + pbottom);
					}
				}
			}
		} else {
			/* We are either don't want to preserve the drawables aspect ratio,
               or we are not allowed to change view dimensions. Just measure in
               the normal way.
			 */
			w += pleft + pright;
			h += ptop + pbottom;

			w = Math.max(w, getSuggestedMinimumWidth());
			h = Math.max(h, getSuggestedMinimumHeight());

			widthSize = resolveSizeAndState(w, widthMeasureSpec, 0);
			heightSize = resolveSizeAndState(h, heightMeasureSpec, 0);
		}

		cachePadding();
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		super.setAdjustViewBounds(adjustViewBounds);
		this.adjustViewBounds = adjustViewBounds;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A null drawable leaves the old intrinsic size in place until onMeasure resets it to -1.
		this.drawable = drawable;
		if (drawable != null) {
			this.intrinsicHeight = drawable.getIntrinsicHeight();
			this.intrinsicWidth = drawable.getIntrinsicWidth();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		storeCurrentDrawable();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		storeCurrentDrawable();
	}

	/**
	 * Reads back whatever drawable the superclass ended up with, so resource and URI loads also
	 * update the cached drawable and its intrinsic size.
	 */
	private void storeCurrentDrawable() {
		Drawable current = getDrawable();
		this.drawable = current;
		if (current != null) {
			this.intrinsicHeight = current.getIntrinsicHeight();
			this.intrinsicWidth = current.getIntrinsicWidth();
		}
	}
}
