/*
 * Watches an AbsListView's scrolling and touches and reports direction, top, bottom and idle
 * events to a listener, with each report delayed 200 ms on a Handler. attachTo makes this object
 * the list's touch and scroll listener, and it forwards scroll callbacks to an optional wrapped
 * listener. onScroll keeps lastScrollY, atTop, atBottom and bottomOffset current, and a change of
 * direction posts directionRunnable. Lifting the finger posts idleRunnable, which keeps re-posting
 * itself until two samples 200 ms apart show the same offset, then reports the resting position.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import jp.co.solnevan.shiftboard.util.ViewHelper;

/**
 * Viewを表示上からDisplayするHelperクラス
 */
public class SBPoppyViewHelper implements View.OnTouchListener, AbsListView.OnScrollListener {

    private final SBPoppyViewHelper self = this;

    /**
     * Integer direction codes held in scrollDirection; UNKNOWN means no direction has been
     * reported since the last idle report.
     */
    private static class ScrollDirection {
        static final int UP = -1;
        static final int UNKNOWN = 0;
        static final int DOWN = 1;
    }

    public interface OnSBPoppyViewListener {
        void onHideView();
        void onAtTop();
        void onAtBottom(int offset);
        void onScrollUp();
        void onScrollDown();
    }

    private final Handler handler = new Handler();
    private int scrollDirection = ScrollDirection.UNKNOWN;
    /**
     * Holds the lastScrollY seen by the previous idle check; -1 means no sample has been taken
     * yet.
     */
    private int pendingDirection = -1;

    private int lastScrollY;
    private boolean touching;
    private boolean atTop;
    private boolean atBottom;
    private int bottomOffset;

    private AbsListView list;
    private AbsListView.OnScrollListener scrollListener;
    private final OnSBPoppyViewListener listener;

    /**
     * When the finger is up and the list rests at the top or bottom, the position is reported in
     * place of the direction.
     */
    private final Runnable directionRunnable = new Runnable() {
        @Override
        public void run() {
            if (!touching) {
                if (atTop) {
                    listener.onAtTop();
                    return;
                } else if (atBottom) {
                    listener.onAtBottom(bottomOffset);
                    return;
                }
            }

            switch (scrollDirection) {
                case ScrollDirection.DOWN:
                    listener.onScrollDown();
                    break;
                case ScrollDirection.UP:
                    listener.onScrollUp();
                    break;
                case ScrollDirection.UNKNOWN:
                default:
                    break;
            }
        }
    };

    private final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {

            // Nothing is re-posted while a finger is down; the ACTION_UP path in onTouch schedules
            // the check again.
            if (touching) {
               return;
            }

            // On the first run the offset is only recorded, and the check repeats 200 ms later to
            // compare against it.
            if (pendingDirection < 0) {
                pendingDirection = lastScrollY;
                scheduleIdleCheck();
                return;
            }

            // pendingDirection is reset afterwards, so the next idle report again needs two
            // matching samples.
            if (pendingDirection == lastScrollY) {

                // This removes any idleRunnable still queued, so the report below happens once.
                cancelDelayed();

                if (atTop) {
                    listener.onAtTop();
                }
                // onAtTop and onAtBottom can both fire; onHideView fires only away from both.
                if (atBottom) {
                    listener.onAtBottom(bottomOffset);
                } else if (!atTop) {
                    listener.onHideView();
                }
                // With direction UNKNOWN, the next scroll of 5 or more pixels counts as a change
                // and posts directionRunnable again.
                scrollDirection = ScrollDirection.UNKNOWN;
                pendingDirection = -1;

            } else {
                // The offset moved between samples, for example 120 then 180, so 180 becomes the
                // new sample and the list is checked again after 200 ms.
                pendingDirection = lastScrollY;
                scheduleIdleCheck();
            }
        }
    };

    /**
     * The listener is called from both runnables without a null check, so it must be non-null.
     */
    public SBPoppyViewHelper(final Context context, final OnSBPoppyViewListener listener) {
        this.listener = listener;
    }

    private void cancelDelayed() {
        handler.removeCallbacks(idleRunnable);
    }

    /**
     * Replaces any touch and scroll listeners already on the view; an earlier scroll listener
     * keeps running only if it is passed in here.
     */
    private void bindScrollView(final AbsListView view, final AbsListView.OnScrollListener listener) {
        list = view;
        setupView(view);
        scrollListener = listener;
        view.setOnTouchListener(self);
        view.setOnScrollListener(self);
    }

    /**
     * ScrollBar方向判定
     *
     * @param from
     * @param to
     */
    private void updateDirection(final int from, final int to) {
        // An equal offset counts as DOWN, but onScroll only calls this after a move of at least 5
        // pixels.
        final int direction = to < from ? ScrollDirection.UP : ScrollDirection.DOWN;
        if (direction != scrollDirection) {
            scrollDirection = direction;
            scheduleDirectionCheck();
        }
    }

    /**
     * Idle状態の実行処理をpost
     */
    private void scheduleIdleCheck() {
        // Cancelling first keeps a single idle check queued, and each call restarts the 200 ms
        // wait.
        cancelDelayed();
        handler.postDelayed(idleRunnable, 200L);
    }

    /**
     * ScrollBar方向判定を200ms後にpost
     */
    private void scheduleDirectionCheck() {
        handler.removeCallbacks(directionRunnable);
        handler.postDelayed(directionRunnable, 200L);
    }

    private void setupView(final View view) {
    }

    public void attachTo(final AbsListView view) {
        attachWithListener(view, null);
    }

    public void attachWithListener(final AbsListView view, final AbsListView.OnScrollListener listener) {
        bindScrollView(view, listener);
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
        // The wrapped listener is called first, before any state here changes.
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        final int newScrollY = ViewHelper.getScrollOffset(view);
        // lastScrollY only moves on a change of 5 or more pixels, so small steps add up: steps of
        // 3 are ignored until the total reaches 6.
        if (Math.abs(newScrollY - lastScrollY) >= 5) {
            updateDirection(lastScrollY, newScrollY);
            lastScrollY = newScrollY;
        }

        atTop = false;
        // At the top means the first item is visible and the offset is at most 5 pixels.
        if (firstVisibleItem <= 0 && newScrollY <= 5) {
            atTop = true;
        }
        atBottom = false;

        // The bottom can only be reached once the last adapter item is visible.
        if (firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }

        final int lastItem = visibleItemCount - 1;
        if (lastItem < 0) {
            return;
        }

        final View lastChild = view.getChildAt(lastItem);
        final int lastBottom = list.getBottom();
        final int childBottom = lastChild.getBottom();

        // If the last child's bottom lies beyond list.getBottom(), it is cut off and atBottom
        // stays false.
        if (lastBottom < childBottom) {
            return;
        }

        // The gap is only measured when the first item is also visible, meaning all items are on
        // screen; for example 800 - 600 gives 200.
        bottomOffset = 0;
        if (firstVisibleItem == 0) {
            bottomOffset = lastBottom - childBottom;
        }
        atBottom = true;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Touches are always passed on (false), so the list still scrolls. Down and move mark the
        // finger as down and cancel the idle check; up and cancel clear the mark and start it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    break;
                }
                touching = true;
                cancelDelayed();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!touching) {
                    break;
                }
                touching = false;
                scheduleIdleCheck();
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Restarts the 200 ms idle detection from outside, without a touch event.
     */
    public void resetIdleTimer() {
        scheduleIdleCheck();
    }
}
