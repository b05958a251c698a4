/*
 * A header view that only forwards its constructors to BaseHeaderView and hands it the push header
 * layout through getLayoutResourceId.
 */
package jp.co.solnevan.shiftboard.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import jp.co.solnevan.shiftboard.R;

public class PushHeaderView extends BaseHeaderView {

	public PushHeaderView(Context context) {
		super(context);
	}
	
	public PushHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PushHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    /**
     * The four-argument View constructor exists only from Lollipop, hence the API target on this
     * overload.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	public PushHeaderView(
		Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.include_push_header;
	}
}
