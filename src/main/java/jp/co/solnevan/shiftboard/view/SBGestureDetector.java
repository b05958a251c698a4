/*
 * Adapts GestureDetector callbacks into SBGestureListener calls that also carry the watched view.
 * The constructors install this object as that view's touch listener and make the view clickable.
 * Each touch is first offered to onInterceptTouch. Move events are then held back until enough
 * motion has accumulated, and the rest go to the wrapped GestureDetector, whose callbacks are
 * forwarded along with the view.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.util.DisplayUtil;

public class SBGestureDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	public interface SBGestureListener {
		boolean onInterceptTouch(View v, MotionEvent event);
		boolean onDown2(View v, MotionEvent e);
		boolean onScroll2(View v, MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY);
		boolean onFling2(View v, MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY);
		void onLongPress2(View v, MotionEvent e);
		boolean onSingleTapUp2(View v, MotionEvent e);
		void onShowPress2(View v, MotionEvent e);
	}

	private final View view;
	private final GestureDetector gestureDetector;
	private final SBGestureListener gestureListener;
	/**
	 * Each axis's accumulated movement has to exceed this value before move events reach the
	 * detector.
	 */
	private final int touchSlop;
	private float downX;
	private float downY;
	private float totalDy;
	private float totalDx;

	public SBGestureDetector(Context context, View parent, int id, SBGestureListener listener) {
		this.gestureDetector = new GestureDetector(context, this);
		this.view = parent.findViewById(id);
		this.view.setOnTouchListener(this);
		this.view.setClickable(true);
		this.gestureListener = listener;
		touchSlop = DisplayUtil.dpToPx(context, 20);
	}

	public SBGestureDetector(Context context, View view, SBGestureListener listener) {
		this.gestureDetector = new GestureDetector(context, this);
		this.view = view;
		this.view.setOnTouchListener(this);
		this.view.setClickable(true);
		this.gestureListener = listener;
		touchSlop = DisplayUtil.dpToPx(context, 20);
	}
	
	public View getView() {
		return view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A true result consumes the event outright and skips the movement bookkeeping.
		if (gestureListener.onInterceptTouch(v, event)) {
			return true;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Totals restart on every down, so each gesture has to pass the threshold again.
			totalDx = totalDy = 0;
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float cx = event.getX();
			float cy = event.getY();

			// dx and dy are measured from the down point, not from the previous move, and are
			// added on each move. The totals therefore grow faster than the finger travels: moves
			// at 10, 20 and 30 px from the start give totalDx 60.
			float dx = Math.abs(cx - downX);
			float dy = Math.abs(cy - downY);

			totalDx += dx;
			totalDy += dy;

			// the detector only sees moves once both directions have passed the slop
			if (totalDx <= touchSlop || totalDy <= touchSlop) {
				return false;
			}
			break;
		}

		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return gestureListener.onDown2(view, e);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		gestureListener.onShowPress2(view, e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return gestureListener.onSingleTapUp2(view, e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return gestureListener.onScroll2(view, e1, e2, distanceX, distanceY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		gestureListener.onLongPress2(view, e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return gestureListener.onFling2(view, e1, e2, velocityX, velocityY);
	}
}
