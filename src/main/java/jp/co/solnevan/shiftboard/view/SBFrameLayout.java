/*
 * Frame layout that reports the press and release of a touch to an OnSBButtonEventListener without
 * consuming the touch. It registers itself as its own touch listener only while a listener is set.
 * After the finger lifts, the release is posted through a Handler and delayed by the system
 * pressed-state duration, while a cancelled gesture is released at once.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SBFrameLayout extends FrameLayout implements View.OnTouchListener {
	
	private final SBFrameLayout self;
	/**
	 * Posted on finger up and removed on the next down, so a quick second press produces no
	 * release for the first press.
	 */
	private final Runnable pressRunnable;
	private final Handler handler;

	private OnSBButtonEventListener listener;
	
	public interface OnSBButtonEventListener {
		void onRelease(View v);
		void onPress(View v);
	}

	public SBFrameLayout(Context context) {
		super(context);
		self = this;
		pressRunnable = new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onRelease(self);
				}
			}
		};
		handler = new Handler();
	}
	
	public SBFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		self = this;
		pressRunnable = new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onRelease(self);
				}
			}
		};
		handler = new Handler();
	}
	
	public SBFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		self = this;
		pressRunnable = new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onRelease(self);
				}
			}
		};
		handler = new Handler();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handler.removeCallbacks(pressRunnable);
			if (listener != null) {
				listener.onPress(self);
			}
			break;
		case MotionEvent.ACTION_UP:
			handler.postDelayed(pressRunnable, ViewConfiguration.getPressedStateDuration());
			break;
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onRelease(self);
			}
			break;
		}
		// Returning false lets the layout's normal touch and click handling still run.
		return false;
	}

	public void setOnSBButtonEventListener(OnSBButtonEventListener listener) {
		// The touch listener is removed only when an existing listener is cleared.
		if (this.listener != null && listener == null) {
			setOnTouchListener(null);
		}
		this.listener = listener;
		if (listener != null) {
			setOnTouchListener(self);
		}
	}
	
}
