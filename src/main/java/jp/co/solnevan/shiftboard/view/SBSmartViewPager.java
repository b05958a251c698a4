package jp.co.solnevan.shiftboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off (setScrollEnable), e.g. while its pages are loading.
 * Pages can still be changed from code with setCurrentItem.
 */
public class SBSmartViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public SBSmartViewPager(Context context) {
        super(context);
    }

    public SBSmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param enabled false でスワイプによるページ移動を止める
     */
    public void setScrollEnable(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled the touches go on to the page's own views.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
