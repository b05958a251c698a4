/*
 * Shows a list of strings as a single-choice dialog with a cancel button, and reports the tapped
 * position to a listener. newInstance stores the strings in the arguments and records the target
 * fragment. onAttach chooses the listener, and onCreateDialog rebuilds the list from the
 * arguments, so the choices survive re-creation. onClick forwards the index and closes the dialog.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;

/**
 * 単一アイテム選択肢のみを持つダイアログフラグメント
 */
public final class ChoiceDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	public static interface ChoiceListener {
		public void onChoiceSelected(int index);
	}

	private ChoiceListener listener;

	/**
	 * 単一選択アイテムのみを持つダイアログフラグメントを生成
	 */
	public static ChoiceDialogFragment newInstance(Fragment targetFragment,
			List<String> choiceValues) {
		Bundle mBundle = new Bundle();

		// The cast means callers must pass an ArrayList; any other List implementation fails here
		// with ClassCastException.
		mBundle.putStringArrayList("arg_key_values",
				(ArrayList<String>) choiceValues);

		ChoiceDialogFragment newShiftCreateDialog = new ChoiceDialogFragment();
		newShiftCreateDialog.setArguments(mBundle);
		newShiftCreateDialog.setTargetFragment(targetFragment, 0);

		return newShiftCreateDialog;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host context takes priority; the target fragment is used only when the context does
		// not implement ChoiceListener.
		if (context instanceof ChoiceListener) {
			listener = (ChoiceListener) context;
		} else {
			Fragment target = getTargetFragment();

			if (target != null && getTargetFragment() instanceof ChoiceListener) {
				listener = (ChoiceListener) target;
			}
		}
	}

	/**
	 * 単一選択アイテムダイアログ生成
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle mBundle = getArguments();
		ArrayList<String> choiceValues = mBundle
				.getStringArrayList("arg_key_values");

		// When the arguments hold no list, an empty adapter is used instead of a null list, so the
		// dialog shows only the cancel button.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.adapter_store_list_item,
				(choiceValues == null) ? new ArrayList<String>() : choiceValues);

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setAdapter(adapter,
				this).setNegativeButton(R.string.dialog_button_cancel, null)
				.create();

		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no listener, a tap only dismisses the dialog.
		if (listener != null)
			listener.onChoiceSelected(which);

		dialog.dismiss();
	}

}
