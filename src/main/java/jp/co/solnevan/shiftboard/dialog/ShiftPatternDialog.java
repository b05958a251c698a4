/*
 * Dialog with a shop-named title and one positive button, shown through Builder. Builder packs the
 * shop name, a submit flag and, only when that flag is true, a GroupListDto response into the
 * arguments, then shows a new instance under TAG after closing one already showing. Tapping the
 * button and cancelling both call notifySubmit, which hands the stored flag and response to a
 * Listener taken from the target fragment or activity, so the host gets the same callback either
 * way.
 */
package jp.co.solnevan.shiftboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupListDto;

/**
 * シフトパターン作成ダイアログ
 */
public class ShiftPatternDialog extends BaseDialogFragment {
	public static final String TAG = ShiftPatternDialog.class.getSimpleName();
	private static final String KEY_RESPONSE = "key_api_response";
	private static final String KEY_IS_SUBMIT = "key_is_submit";
	private static final String KEY_PATTERN_SHOP_NAME = "key_pattern_shop_name";
	private Listener listener;

	/**
	 * Same steps as RemoteNoticeDialog's helper, but it leaves a Crashlytics breadcrumb when no
	 * fragment holds the tag, which happens on every first show.
	 */
	private void dismissExisting(FragmentManager manager, String tag) {
		DialogFragment existing = (DialogFragment) manager.findFragmentByTag(tag);
		if (existing == null) {
			FirebaseCrashlytics.getInstance().log("fragment is null");
			return;
		}

		Dialog dialog = existing.getDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			existing.onDismiss(dialog);
		}
	}

	private void notifySubmit() {
		Bundle args = getArguments();
		if (listener != null && args != null) {
			// Null when the builder's flag was false, since the response was then never stored.
			GroupListDto response = args.getParcelable(KEY_RESPONSE);
			// The flag is the value given to Builder.setSubmit, not whether the user pressed the
			// button.
			listener.onSubmitted(getArguments().getBoolean(KEY_IS_SUBMIT, false), response);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// getTargetFragment() is checked before getActivity(); the first that implements Listener is used.
		if (getTargetFragment() instanceof Listener) {
			listener = (Listener) getTargetFragment();
		} else if (getActivity() instanceof Listener) {
			listener = (Listener) getActivity();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_pattern_dialog);
		dialog.setCanceledOnTouchOutside(false);

		if (dialog.getWindow() != null) {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}

		// Without a shop name the layout's default title text stays.
		if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(KEY_PATTERN_SHOP_NAME))) {
			String shopName = getArguments().getString(KEY_PATTERN_SHOP_NAME);
			String text = getString(R.string.dialog_message_shift_pattern_title, shopName);
			((TextView) dialog.findViewById(R.id.pattern_dialog_shop_title)).setText(text);
		}

		dialog.findViewById(R.id.pattern_dialog_positive_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing the button reports exactly what a cancel would, so the listener cannot
				// tell the two apart.
				dismissAllowingStateLoss();
				notifySubmit();
			}
		});
		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		dismissExisting(manager, tag);
		super.show(manager, tag);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling, which here means the back key since outside touches are off, reports before
		// the base cancel handling runs.
		notifySubmit();
		super.onCancel(dialog);
	}

	public interface Listener {
		/**
		 * response is non-null only when isSubmited is true and a response was given to the
		 * builder.
		 */
		void onSubmitted(boolean isSubmited, GroupListDto response);
	}

	public static class Builder {
		final FragmentManager fragmentManager;
		private boolean isSubmit;
		private GroupListDto response;
		private String shopName;

		public Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setSubmit(boolean isSubmit) {
			this.isSubmit = isSubmit;
			return this;
		}

		public Builder setResponse(GroupListDto response) {
			this.response = response;
			return this;
		}

		public Builder setShopName(String shopName) {
			this.shopName = shopName;
			return this;
		}

		public void show() {
			Bundle args = new Bundle();
			args.putString(KEY_PATTERN_SHOP_NAME, shopName);
			args.putBoolean(KEY_IS_SUBMIT, isSubmit);
			if (isSubmit) {
				// Example: setSubmit(false).setResponse(dto) leaves the response out, so the
				// listener receives (false, null).
				args.putParcelable(KEY_RESPONSE, response);
			}
			ShiftPatternDialog dialog = new ShiftPatternDialog();
			dialog.setArguments(args);
			dialog.show(fragmentManager, TAG);
		}
	}
}
