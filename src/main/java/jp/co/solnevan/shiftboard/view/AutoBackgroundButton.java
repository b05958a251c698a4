/*
 * Gives a button visual press and disabled feedback by wrapping any background it is given in a
 * single-layer drawable that reacts to state changes. When pressed and enabled, the layer is
 * darkened by a lighting filter. When disabled, it is made partly transparent. Otherwise it is
 * drawn fully opaque.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 状態に応じて背景の色・透明度を自動で変えるButton
 */
public class AutoBackgroundButton extends Button {

    public AutoBackgroundButton(Context context) {
        super(context);
    }

    public AutoBackgroundButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AutoBackgroundButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void setBackground(Drawable drawable) {
        // Every background set on the button, including one set from XML during construction, is
        // wrapped, so the state feedback applies to it.
        super.setBackground(new AutoBackgroundDrawable(drawable));
    }

    protected static class AutoBackgroundDrawable extends LayerDrawable {

        /**
         * LightingColorFilter multiplies each RGB channel by 0xcc/0xff and adds 1, so the pressed
         * background is drawn slightly darker.
         */
        protected ColorFilter colorFilter = new LightingColorFilter(0xffcccccc, 1);
        protected int disabledAlpha = 160;
        protected int enabledAlpha  = 255;

        public AutoBackgroundDrawable(Drawable drawable) {
            super(new Drawable[] { drawable });
        }

        @Override
        protected boolean onStateChange(int[] states) {
            boolean pressed  = false;
            boolean enabled  = false;
            for (int state : states) {
                if (state == android.R.attr.state_enabled) enabled = true;
                else if (state == android.R.attr.state_pressed) pressed = true;
            }

            // Before API 26 the drawable is mutated first, so the alpha and filter changes do not
            // spill into other drawables that share its constant state.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                mutate();
            }
            // The pressed branch leaves alpha as it was, which is 255 when the button came from
            // the enabled state.
            if (enabled && pressed){ // 押された状態
                setColorFilter(colorFilter);
            } else if(!enabled) { // 押せない状態
                setColorFilter(null);
                setAlpha(disabledAlpha);
            } else {
                setColorFilter(null);
                setAlpha(enabledAlpha);
            }
            // The drawable redraws itself once the filter or alpha has changed; the parent class's
            // result is then returned.
            invalidateSelf();
            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            // Returning true makes the framework deliver state changes, without which
            // onStateChange would never run.
            return true;
        }
    }
}
