/*
 * Alert-style confirmation dialog built from string resource ids that newInstance stores in the
 * arguments. onAttach picks up optional key and button listeners from the host context or the
 * target fragment. onCreateDialog builds an AlertDialog, and both buttons report to the same
 * OnDialogButtonListener with the fragment tag and the which value, so the receiver can tell them
 * apart.
 */
package jp.co.solnevan.shiftboard.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;

/**
 * 確認ダイアログ
 */
public class ConfirmDialog extends BaseDialogFragment {
	private OnDialogButtonListener buttonListener;
	private OnKeyListener cancelListener;

	/**
	 * A title or message id of 0 or less makes onCreateDialog fall back to the "title" or
	 * "message" string arguments, which this factory does not set; a button id of 0 or less leaves
	 * that button out.
	 */
	public static ConfirmDialog newInstance(int titleId, int messageId, int okBtnId, int cancelId,
			boolean isCancelable) {
		ConfirmDialog dialog = new ConfirmDialog();

		Bundle args = new Bundle();

		args.putInt("titleId", titleId);
		args.putInt("messageId", messageId);
		args.putInt("positiveButtonId", okBtnId);
		args.putInt("negativeButtonId", cancelId);
		args.putBoolean("cancelable", isCancelable);

		dialog.setArguments(args);
		return dialog;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// For each listener the host context is checked before getTargetFragment(), and the first match wins.
		// Both listeners are optional.
		if (context instanceof DialogInterface.OnKeyListener) {
			cancelListener = (OnKeyListener) context;
		} else if (getTargetFragment() instanceof OnKeyListener) {
			cancelListener = (OnKeyListener) getTargetFragment();
		}

		if (context instanceof OnDialogButtonListener) {
			buttonListener = (OnDialogButtonListener) context;
		} else if (getTargetFragment() instanceof OnDialogButtonListener) {
			buttonListener = (OnDialogButtonListener) getTargetFragment();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// These strings are read only when the matching id is not positive; getInt returns -1 for
		// a missing key, so absent ids also fall back.
		String title = args.getString("title");
		String message = args.getString("message");
		int titleId = args.getInt("titleId", -1);
		int messageId = args.getInt("messageId", -1);
		final int positiveButtonId = args.getInt("positiveButtonId", -1);
		final int negativeButtonId = args.getInt("negativeButtonId", -1);
		// Cancelable defaults to true when the arguments lack the key.
		setCancelable(args.getBoolean("cancelable", true));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (titleId > 0) {
			builder.setTitle(titleId);
		} else {
			builder.setTitle(title);
		}

		if (messageId > 0) {
			builder.setMessage(messageId);
		} else {
			builder.setMessage(message);
		}

		if (positiveButtonId > 0) {
			builder.setPositiveButton(positiveButtonId, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (buttonListener != null) {
						// which is DialogInterface.BUTTON_POSITIVE here and BUTTON_NEGATIVE in the
						// negative handler below.
						buttonListener.onDialogButton(getTag(), dialog, which);
					}
				}
			});
		}

		if (negativeButtonId > 0) {
			builder.setNegativeButton(negativeButtonId, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (buttonListener != null) {
						buttonListener.onDialogButton(getTag(), dialog, which);
					}
				}
			});
		}

		// Applied only when onAttach found an OnKeyListener; it receives every key event on the
		// dialog, not only back.
		if (cancelListener != null) {
			builder.setOnKeyListener(cancelListener);
		}

		AlertDialog dialog = builder.create();
		// Outside touches never cancel, even when cancelable is true; the back key still cancels
		// in that case.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
