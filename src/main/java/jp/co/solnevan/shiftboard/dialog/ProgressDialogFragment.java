/*
 * Modal progress dialog. newInstance stores whether it may be cancelled, onCreateDialog shows the
 * ProgressDialog2 layout with the alert theme, and the fragment dismisses itself on every onPause.
 * A CancelListener set after creation is told when the user cancels.
 */
package jp.co.solnevan.shiftboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.solnevan.shiftboard.R;

/**
 * プログレスダイアログ
 */
public class ProgressDialogFragment extends BaseDialogFragment {
	public static final String TAG = ProgressDialogFragment.class.getSimpleName();
	/**
	 * Not stored in the arguments, so a fragment recreated by the system starts with no listener.
	 */
	CancelListener cancelListener;

	public static ProgressDialogFragment newInstance(boolean cancelable) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("Cancelable", cancelable);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The key is spelled "Cancelable" with a capital C, matching newInstance; without it the
		// dialog cannot be cancelled.
		setCancelable(getArguments().getBoolean("Cancelable", false));

		Dialog dialog = new ProgressDialog2(getActivity());
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The listener runs only when isCancelable() is true and a listener was set through
		// setCancelListener. super.onCancel is not called.
		if (isCancelable()) {
			if (cancelListener != null) {
				cancelListener.onCancel(dialog);
			}
		}
	}

	public void setCancelListener(CancelListener listener) {
		cancelListener = listener;
	}

	public interface CancelListener {
		void onCancel(DialogInterface dialog);
	}

	/**
	 * プログレスダイアログビュー
	 */
	public static class ProgressDialog2 extends Dialog {

		public ProgressDialog2(Context context) {
			super(context, R.style.Theme_Dialog_Alert);
			setContentView(R.layout.custom_progress_dialog);
		}
	}
}
