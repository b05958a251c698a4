/*
 * Animates a view's layout height from startHeight by heightDelta, rewriting the height on each
 * frame and requesting layout.
 */
package jp.co.solnevan.shiftboard.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    View view;
    final int heightDelta; //distance between start and end height
    int startHeight;

    public HeightAnimation(View v, int heightDelta, int startHeight) {
        this.view = v;
        this.heightDelta = heightDelta;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The cast truncates toward zero: with start 100 and delta -60, time 0.5 gives 70 and time
        // 1.0 gives 40.
        int newHeight = (int) (startHeight + heightDelta * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the animation framework that the view's bounds change during the
        // animation.
        return true;
    }
}
