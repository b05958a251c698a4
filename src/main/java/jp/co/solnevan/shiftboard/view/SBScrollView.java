/*
 * A ScrollView subclass that can ignore touches, limit scrolling to one pointer, stop scrolling or
 * flinging, report scroll changes, and animate a scroll over a set time. shouldIntercept decides
 * which events reach ScrollView's own handling; onInterceptTouchEvent and onTouchEvent consume the
 * rest, so child views do not see them and nothing scrolls. smoothScrollTo turns touch off while
 * its animation runs and turns it back on at the end. When interceptEnabled is set, touchStarted
 * lets a gesture that was blocked resume with a synthetic ACTION_DOWN.
 */
package jp.co.solnevan.shiftboard.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.ViewHelper;

public class SBScrollView extends ScrollView {
    
    // タッチ有効フラグ
    private boolean touchEnabled;

    // StartMoveありの先頭となるDownを受け取ったか
    // true Downを受け取った or Upを先に受け取ったイベントは対象外
    // false Moveを受け取っただけの状態 「先頭でないDownイベントの可能性」
    private boolean touchStarted;

    // インターセプトFLAG
    private boolean interceptEnabled;

    // マルチタッチ有効フラグ
    private boolean multiTouchEnabled;

    // スクロール可能
    private boolean scrollable = true;

    // フリック有効
    private boolean flingEnabled = true;

    // スクロール位置変更リスナー
    private ScrollViewListener scrollViewListener = null;

    // スクロールアニメーション終了時リスナー
    private ScrollAnimationListener scrollAnimationListener = null;

    /**
     * コンストラクタ
     * 
     * @param context
     */
    public SBScrollView(Context context) {
        // Each constructor calls initState, so touch starts enabled and touchStarted true.
        super(context);
        initState();
    }

    /**
     * タッチ状態を初期化する
     */
    private void initState() {

        // 初期値はタッチON
        touchEnabled = true;

        // タッチスタートを初期値はtrueに
        touchStarted = true;

        // インターセプトは初期値OFF
        interceptEnabled = false;
    }

    /**
     * タッチイベントを取得するか判断
     * 
     * @param event タッチイベント
     * @return タッチイベントを処理するかの判定
     */
    private boolean shouldIntercept(MotionEvent event) {

        // True sends the event on to ScrollView; false makes the caller consume it. With touch
        // off, only ACTION_DOWN is refused, which makes this view take the whole gesture. With
        // touch on and multi-touch off, a two-finger event is refused because its pointer count is
        // 2.
        if (!touchEnabled) {

            // touchEnabledではないときはACTION_DOWN以外をtrueとする
            return event.getAction() == MotionEvent.ACTION_DOWN ? false : true;
        }

        // マルチタッチ無効時は1本指のみ対象
        return multiTouchEnabled || event.getPointerCount() <= 1;
    }

    //////////////////////////////////////////////
    //
    // クラス定義
    //
    //////////////////////////////////////////////

    // スクロール位置変更リスナー
    interface ScrollViewListener {
        /**
         * Receives the new and old scroll offsets from onScrollChanged after ScrollView has
         * handled the change.
         */
        void onScrollPositionChanged(SBScrollView view, int l, int t, int oldl, int oldt);
    }

    // スクロールアニメーション終了時リスナー
    interface ScrollAnimationListener {
        /**
         * Called when an animated scroll finishes, and also right away when smoothScrollTo is
         * already at its target.
         */
        void onScrollAnimationEnd();
    }

    public boolean isTouchEnabled() {
        return this.touchEnabled;
    }

    /**
     * アニメーション付きでスクロールする。
     * 
     * @param scrollY
     * @param duration
     */
    public void smoothScrollTo(final int scrollY, final long duration) {
        // post処理を挟んでからスクロールアニメーションを開始する
        this.post(new Runnable() {

            @Override
            public void run() {
                // Posting defers the check until after pending layout. If the view is already at
                // the target, the end listener fires at once and touch is left as it is.
                if (getScrollY() == scrollY) {
                    if (scrollAnimationListener != null) {
                        scrollAnimationListener.onScrollAnimationEnd();
                    }
                    return;
                }

                // Touch is off during the animation so a drag cannot fight the animator; only
                // onAnimationEnd turns it back on.
                setEnabledTouch(false);

                // アニメーションを有効にする
                ValueAnimator scrollAnimator = ValueAnimator.ofInt(getScrollY(), scrollY);
                scrollAnimator.setDuration(duration);
                scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each animation frame applies the interpolated offset through
                        // ViewHelper.scrollToY.
                        ViewHelper.scrollToY(SBScrollView.this, (Integer) animation.getAnimatedValue());
                    }
                });
                scrollAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (scrollAnimationListener != null) {
                            scrollAnimationListener.onScrollAnimationEnd();
                        }
                        setEnabledTouch(true);
                    }

                    // A cancelled Animator still calls onAnimationEnd after this, so touch is
                    // restored there.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });

                scrollAnimator.start();
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ScrollView#fling(int)
     */
    @Override
    public void fling(int velocityY) {
        if (!flingEnabled) {
            // A zero velocity still runs ScrollView's fling, but with no momentum.
            velocityY = 0;
        }
        super.fling(velocityY);
    }

    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (shouldIntercept(event)) {
            try {
                // An IllegalArgumentException from ScrollView is logged and sent to Crashlytics,
                // and the event is then treated as not intercepted.
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                DebugDump.logVerbose(this.getClass(), e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
        }

        // 処理対象外のイベントはインターセプトする
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onScrollChanged(int, int, int, int)
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener runs after ScrollView has updated its own state for the new position.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollPositionChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed; when this happens on ACTION_DOWN, the rest
        // of the gesture is not sent here.
        if (!scrollable) {
            return false;
        }

        if (shouldIntercept(event)) {

            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {

                // With interceptEnabled set and touch off, down, up and cancel events are absorbed
                // and the gesture is marked as not started. This makes a later ACTION_MOVE get
                // turned into a fresh down.
                if (interceptEnabled && !touchEnabled) {
                    touchStarted = false;
                    return true;
                }

                touchStarted = true;

            } else if (!touchEnabled) {
                // With touch off, move and other events are absorbed without scrolling.
                return true;

            } else if (interceptEnabled && !touchStarted) {

                if (action == MotionEvent.ACTION_MOVE) {
                    // 動いて始めた場合ACTION_MOVEとなる場合があるため
                    // 先頭のDownを発行してtouchStartedをtrueに変更しておく
                    touchStarted = true;
                    // A copy of the move event is given ACTION_DOWN so that ScrollView starts a
                    // new gesture from this position.
                    MotionEvent ev = MotionEvent.obtain(event);
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    return super.onTouchEvent(ev);

                } else {
                    //touchStartedがfalseで、かつACTION_MOVE以外はtrueを返して本クラスで処理させる（ACTION_UP, ACTION_CANCEL等）
                    return true;
                }
            }

            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                DebugDump.logVerbose(this.getClass(), e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Reached only after the exception above, and reports the event as not handled.
            return false;
        }

        // Events that shouldIntercept refuses, such as extra-finger events, are consumed without
        // scrolling.
        return true;
    }

    /**
     * マルチタッチを有効にする。
     * 
     * @param enabled true:有効 false:無効
     */
    public void setEnabledMultiTouch(boolean enabled) {
        multiTouchEnabled = enabled;
    }

    /**
     * タッチを有効にする。
     * 
     * @param enabled true:有効 false:無効
     */
    public void setEnabledTouch(boolean enabled) {

        touchEnabled = enabled;

        // インターセプト有効時に無効化する場合はタッチ開始状態をリセットする
        if (interceptEnabled && !enabled) {
            touchStarted = false;
        }

    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }

    /**
     * スクロールアニメーションリスナー設定
     * 
     * @param listener リスナー
     */
    public void setOnScrollAnimationListener(ScrollAnimationListener listener) {
        scrollAnimationListener = listener;
    }

    /**
     * スクロール位置変更リスナー設定
     * 
     * @param listener リスナー
     */
    public void setOnScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    /**
     * スクロール可否モード
     * 
     * @param flag true: スクロール可能
     */
    public void setScrollable(boolean flag) {
        // Only onTouchEvent reads this flag; fling and onInterceptTouchEvent behave the same
        // either way.
        scrollable = flag;
    }

    public SBScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public SBScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initState();
    }

}
