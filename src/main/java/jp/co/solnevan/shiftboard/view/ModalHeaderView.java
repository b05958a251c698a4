/*
 * A BaseHeaderView that only supplies include_modal_header as its layout; every constructor passes
 * straight to the superclass.
 */
package jp.co.solnevan.shiftboard.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import jp.co.solnevan.shiftboard.R;

public class ModalHeaderView extends BaseHeaderView {

	/**
	 * Takes defStyleRes and is meant for API 21 and above.
	 */
	@TargetApi(21)
	public ModalHeaderView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public ModalHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ModalHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ModalHeaderView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.include_modal_header;
	}

}
