/*
 * Animates a view's layout height in a straight line from one value to another over the
 * animation's interpolated time.
 */
package jp.co.solnevan.shiftboard.view.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation
{
	private final View targetView;
	private final int startHeight;
	private final float heightDelta;

	public HeightAnimation(View view, int fromHeight, int toHeight)
	{
		targetView = view;
		startHeight = fromHeight;
		heightDelta = toHeight - fromHeight;
		// The start height is applied when the animation is built, before it begins.
		view.getLayoutParams().height = fromHeight;
	}

	@Override
	protected void applyTransformation(float interTime, Transformation transformation)
	{
		// From 100 to 300 at interTime 0.5 this gives 100 + 200 × 0.5 = 200; the cast drops
		// fractions, and requestLayout makes each frame's height take effect.
		final int newHeight = (int)(startHeight + heightDelta * interTime);
		targetView.getLayoutParams().height = newHeight;
		targetView.requestLayout();
		super.applyTransformation(interTime, transformation);
	}
}
