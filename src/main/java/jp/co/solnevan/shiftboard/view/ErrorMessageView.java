/*
 * Shows a list of error messages, each inflated from R.layout.error_message_item into
 * confirm_error_layout with an alert icon. The show methods append to the messages already shown,
 * while the set methods clear them first. In every method, empty input hides the whole view with
 * GONE. setColorType picks between jasper-coloured text with the normal icon and white text with
 * the white icon.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.solnevan.shiftboard.R;

public final class ErrorMessageView extends LinearLayout {

	// true:白色基調、false(default):黒or灰色基調
	private boolean colorTypeWhite = false;

	public ErrorMessageView(Context context) {
		this(context, null);
	}

	public ErrorMessageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ErrorMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.view_error_message, this);
	}

	private void addErrorMessage(LinearLayout errorLayout, String msg) {

		View errorItem = LinearLayout.inflate(getContext(), R.layout.error_message_item, null);
		errorLayout.addView(errorItem);

		TextView v = (TextView) errorItem.findViewById(R.id.confirm_error_message);

		v.setText(msg);
		// The colour is chosen per item when it is added, so setColorType affects only messages
		// added after it is called.
		v.setTextColor(!colorTypeWhite ? ContextCompat.getColor(getContext(), R.color.jasper)
				: ContextCompat.getColor(getContext(), R.color.white));
		ImageView icon = (ImageView) errorItem.findViewById(R.id.confirm_error_icon);
		icon.setImageResource(!colorTypeWhite ? R.drawable.icon_alart
				: R.drawable.icon_alart_white);
	}

	public void showError(String error) {
		LinearLayout errorLayout = (LinearLayout) findViewById(R.id.confirm_error_layout);

		if (!TextUtils.isEmpty(error)) {
			addErrorMessage(errorLayout, error);
			setVisibility(VISIBLE);
		} else {
			// Messages added earlier stay in the layout while it is hidden and reappear on the
			// next non-empty call.
			setVisibility(GONE);
		}
	}

	public void showErrors(List<String> errors) {
		LinearLayout errorLayout = (LinearLayout) findViewById(R.id.confirm_error_layout);

		if (!errors.isEmpty()) {
			for (String error : errors) {
				addErrorMessage(errorLayout, error);
			}
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	public void setError(String error) {
		LinearLayout errorLayout = (LinearLayout) findViewById(R.id.confirm_error_layout);
		// Clearing first makes the set methods replace the shown list rather than extend it.
		errorLayout.removeAllViews();

		if (!TextUtils.isEmpty(error)) {
			addErrorMessage(errorLayout, error);
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	public void setErrorText(StringBuilder errorSb) {
		LinearLayout errorLayout = (LinearLayout) findViewById(R.id.confirm_error_layout);
		errorLayout.removeAllViews();

		if (errorSb != null && errorSb.length() > 0) {
			// Each line becomes one message, so "A\nB" gives two items. split drops trailing empty
			// lines, but a blank line in the middle gives an empty item.
			ArrayList<String> errorList = new ArrayList<String>(Arrays.asList(errorSb.toString()
					.split("\n")));

			for (String error : errorList) {
				addErrorMessage(errorLayout, error);
			}
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	public void setErrors(List<String> errors) {
		LinearLayout errorLayout = (LinearLayout) findViewById(R.id.confirm_error_layout);
		errorLayout.removeAllViews();

		if (!errors.isEmpty()) {
			for (String error : errors) {
				addErrorMessage(errorLayout, error);
			}
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	public void setColorType(boolean isWhite) {
		colorTypeWhite = isWhite;
	}
}
