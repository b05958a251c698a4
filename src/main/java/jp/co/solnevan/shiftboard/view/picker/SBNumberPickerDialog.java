/*
 * A dialog that edits a whole number of up to ten decimal digits, with one digit picker per
 * column, and hands the result to the host listener together with the caller's dialog id.
 * onCreateView reads the arguments: the column count decides how many pickers are shown. Any
 * starting value is split into digitValues before the pickers are looked up and filled by
 * updatePickers. Index 0 of both digitValues and pickers is the ones digit. On OK, getNumericValue
 * rebuilds the number from every picker.
 */
package jp.co.solnevan.shiftboard.view.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.view.AutoBackgroundButton;
import jp.co.solnevan.shiftboard.view.NumberPicker;

public class SBNumberPickerDialog extends DialogFragment implements View.OnClickListener
{
    private final int[] columnViewIds = new int[] {
    	R.id.dialog_number_picker_column_1,
    	R.id.dialog_number_picker_column_2,
    	R.id.dialog_number_picker_column_3,
    	R.id.dialog_number_picker_column_4,
    	R.id.dialog_number_picker_column_5,
    	R.id.dialog_number_picker_column_6,
    	R.id.dialog_number_picker_column_7,
    	R.id.dialog_number_picker_column_8,
    	R.id.dialog_number_picker_column_9,
    	R.id.dialog_number_picker_column_10,
    };
    /**
     * Holds one digit per column, ones first. It must match pickers index for index, because
     * updatePickers copies the values straight across.
     */
    private final int[] digitValues = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private final NumberPicker[] pickers = new NumberPicker[10];

	// 呼び出し元に返す
	private int dialogId;
	private OnSBNumberPickerListener listener = null;
	
	// 変数
	private int columnCount = 10;

	// 値が確定したときに呼び出す
	public interface OnSBNumberPickerListener {
		public void onNumberPicked(final long value, final int dialogId);
	}

	/**
	 * インスタンスを生成する
	 * @param id dialog ID
	 * @param column 桁数
	 * @param currentValue 現在の値
	 * @param isCancelable 開いているダイアログの外をクリックして閉じるかどうか
	 * @return SBNumberPickerDialog instance
	 */
	public static SBNumberPickerDialog newInstance(int id, int column, Long currentValue, Boolean isCancelable) {
		SBNumberPickerDialog dialog = new SBNumberPickerDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putInt("column", column);
		// A null value leaves the key out, so every digit starts at 0.
		if (currentValue != null) {
			bundle.putLong("value", currentValue);
		}
		if (isCancelable != null) {
			bundle.putBoolean("cancelable", isCancelable);
		}
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * Adds each picker value times its power of ten; for example, pickers 4, 3, 2, 1 and then
	 * zeros give 4 + 30 + 200 + 1000 = 1234. Hidden pickers are included but hold 0 after
	 * onCreateView. Ten nines give 9,999,999,999, which fits in a long.
	 */
	private long getNumericValue() {
		long ret = 0;
		long n = 1;
	    for (final NumberPicker p : pickers) {
	        ret += n * p.getValue();
	        n *= 10;
	    }
	    return ret;
	}

	/**
	 * Caps the count at ten, the number of pickers; a count of 0 or less hides every column.
	 */
	private void setColumnCount(final int count) {
		if(count > 10) {
			columnCount = 10;
		} else {
			columnCount = count;
		}
	}

	/**
	 * Pads the clamped value with zeros to ten characters and stores the digits right to left. For
	 * example, 1234 becomes 0000001234, so digitValues[0] = 4, [1] = 3, [2] = 2, [3] = 1 and the
	 * rest are 0.
	 */
	private void setNumericValue(final long value) {
		String format = String.format(Locale.getDefault(), "%%0%dd", Integer.valueOf(10));
		String strValue = String.format(
			format, Long.valueOf(DisplayFormats.clampToDigits(value, columnCount))
		);
		if (strValue.length() > 10) {
			strValue = strValue.substring(0, 10);
		}
		int i = 9;
		for (int j = 0; j < 10; j++) {
			digitValues[i] = strValue.charAt(j) - '0';
			--i;
		}
	}

	private void updatePickers() {
		for(int i = 0; i < digitValues.length; i++) {
			pickers[i].setValue(digitValues[i]);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getParentFragment() instanceof OnSBNumberPickerListener) {
			listener = (OnSBNumberPickerListener) getParentFragment();
		} else if (context instanceof OnSBNumberPickerListener) {
			listener = (OnSBNumberPickerListener) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog().getWindow() != null)
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View layout = inflater.inflate(R.layout.dialog_number_picker, container, false);

		// 引数からパラメタを取得
		final Bundle args = getArguments();
		dialogId = args.getInt("id");
		// When newInstance was given null, cancelable defaults to false.
		getDialog().setCanceledOnTouchOutside(args.getBoolean("cancelable", false)); // 外をクリックして閉じるかどうか

		setColumnCount(args.getInt("column"));
		if(args.containsKey("value")) {
			setNumericValue(args.getLong("value"));
		}

		// Runs after setNumericValue, so digits at or beyond the column count are cleared here
		// before updatePickers shows them. Those pickers are hidden and add 0 to the result.
		for(int i = 0; i < columnViewIds.length; i++) {
			pickers[i] = (NumberPicker) layout.findViewById(columnViewIds[i]);
			if(i >= columnCount) {
				digitValues[i] = 0;
				pickers[i].setVisibility(View.GONE);
			}
		}

		Button cancel = (AutoBackgroundButton) layout.findViewById(R.id.bt_cancel);
		Button ok = (AutoBackgroundButton) layout.findViewById(R.id.bt_set);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		updatePickers();
		return layout;
	}

	@Override
	public void onClick(View v) {
		int inputId = v.getId();
		if (inputId == R.id.bt_cancel) {
			this.dismiss();
		} else if (inputId == R.id.bt_set) {
			// With no listener, OK only closes the dialog and the number is not passed on.
			if (listener != null) {
				listener.onNumberPicked(getNumericValue(), dialogId);
			}
			this.dismiss();
		 }
	}
}
