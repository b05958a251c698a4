package jp.co.solnevan.shiftboard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Panel that slides up from the bottom edge of its parent over the content and back down.
 * <br>
 * It starts closed (hidden below its own bottom). isOpened is true from the moment open starts
 * until close starts; isClosing is true while it slides down. The listener hears of each slide
 * when it has ended.
 */
public class SBSlidingDrawer extends FrameLayout {

    public interface OnSBDrawerListener {
        void onDrawerOpened();

        void onDrawerClosed();
    }

    /** スライドにかける時間 [ms] */
    private static final long SLIDE_DURATION = 250L;

    private boolean opened;
    private boolean closing;
    private OnSBDrawerListener listener;
    private ObjectAnimator slide;

    public SBSlidingDrawer(Context context) {
        this(context, null);
    }

    public SBSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Laid out but not shown, so its height is known before the first open.
        setVisibility(View.INVISIBLE);
    }

    public void setOnDrawerListener(OnSBDrawerListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isClosing() {
        return closing;
    }

    public void toggle() {
        if (opened) {
            close();
        } else {
            open();
        }
    }

    public void open() {
        if (opened) {
            return;
        }
        opened = true;
        closing = false;
        if (getVisibility() != View.VISIBLE) {
            setTranslationY(getHeight());
            setVisibility(View.VISIBLE);
        }
        slideTo(0, true);
    }

    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        closing = true;
        slideTo(getHeight(), false);
    }

    /**
     * Slides from where the panel is now; a slide still running is stopped and replaced.
     */
    private void slideTo(float translationY, final boolean toOpen) {
        if (slide != null) {
            slide.cancel();
        }
        slide = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, translationY);
        slide.setDuration(SLIDE_DURATION);
        slide.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // The slide that replaced this one reports instead.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (toOpen) {
                    if (listener != null) {
                        listener.onDrawerOpened();
                    }
                } else {
                    closing = false;
                    setVisibility(View.INVISIBLE);
                    if (listener != null) {
                        listener.onDrawerClosed();
                    }
                }
            }
        });
        slide.start();
    }
}
