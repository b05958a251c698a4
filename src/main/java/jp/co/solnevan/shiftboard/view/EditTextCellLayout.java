/*
 * Makes a whole layout cell act as the tap target for an EditText inside it: a click anywhere
 * focuses that EditText and asks the InputMethodManager to show the keyboard. The EditText is
 * found by a depth-first search of the children on the first pre-draw, when the children exist.
 * The EditText's touches are also passed to the layout's own onTouchEvent.
 */
package jp.co.solnevan.shiftboard.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class EditTextCellLayout extends FrameLayout {
	private View editText;

	public EditTextCellLayout(Context context) {
		super(context);
		initListeners();
	}

	public EditTextCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	public EditTextCellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}

	@TargetApi(21)
	public EditTextCellLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initListeners();
	}

	private void initListeners() {
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener is removed on its first call, so the search runs once, and children
				// added later are not searched.
				getViewTreeObserver().removeOnPreDrawListener(this);
				setChildListener(EditTextCellLayout.this);
				return true;
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on the first pre-draw having already found and stored an EditText.
				editText.requestFocus();
				((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(editText, 0);
			}
		});
	}

	private void setChildListener(ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View childView = vg.getChildAt(i);
			if (childView instanceof EditText) {
				editText = childView;
				childView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						onTouchEvent(motionEvent);
						// Returning false lets the EditText still handle the touch itself.
						return false;
					}
				});
				// This break ends only the current level of the search, so an EditText found later
				// in an enclosing level replaces the stored one.
				break;
			} else if (childView instanceof ViewGroup) {
				setChildListener((ViewGroup) childView);
			}
		}
	}
}
