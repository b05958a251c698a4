/*
 * Wraps a BreakTimePicker in a title-less Dialog for entering a break length in minutes.
 * setBreakTime stores the starting value, and show splits it into hours and minutes for the
 * picker. The set button reports the picker's total minutes to the IBreakTimeListener and then
 * dismisses. The cancel button reports onCancel and dismisses.
 */
package jp.co.solnevan.shiftboard.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import jp.co.solnevan.shiftboard.R;

/**
 * 休憩時間入力ダイアログ
 */
public class DialogBreakTimePicker implements View.OnClickListener {

	private boolean dismissOnSet = true;
	private Dialog dialog;
	private Activity activity;
	private int hours;
	private int minutes;
	private IBreakTimeListener listener;
	private BreakTimePicker timePicker;
	private int breakTime;

	public interface IBreakTimeListener {

		/**
		 * 決定したときの休憩時間（分）
		 * 
		 * @param dialog
		 * @param breakTime
		 */
		void onSet(Dialog dialog, int breakTime);

		/**
		 * ダイアログをキャンセルした
		 */
		void onCancel();

	}

	public DialogBreakTimePicker(Activity activity, IBreakTimeListener listener) {
		this.activity = activity;
		this.listener = listener;

		// The dialog and its content view are built once here, and show reuses them on every call.
		dialog = new Dialog(this.activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(createContentView(), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	/**
	 * ダイアログの中身を作成する
	 * 
	 * @return 作成したビュー
	 */
	private View createContentView() {

		View view = this.activity.getLayoutInflater().inflate(R.layout.dialog_break_time_picker,
				null);

		timePicker = (BreakTimePicker) view.findViewById(R.id.break_time_picker);

		View setButton = view.findViewById(R.id.bt_set);
		setButton.setOnClickListener(this);
		View cancelButton = view.findViewById(R.id.bt_cancel);
		cancelButton.setOnClickListener(this);

		return view;
	}

	/**
	 * @param breakTime 休憩時間（分）
	 */
	public void setBreakTime(int breakTime) {
		// Only show reads this value, so it must be set before show to take effect.
		this.breakTime = breakTime;
	}

	public void show() {
		// While the dialog is already showing, the call does nothing and the picker keeps its
		// current values.
		if (!dialog.isShowing()) {

			// For example, 90 minutes gives 1 hour and 30 minutes.
			hours = breakTime / 60;
			minutes = breakTime % 60;

			timePicker.setCurrentNumOfHour(hours);
			timePicker.setCurrentNumOfMinute(minutes);

			timePicker.setOnBreakTimeChangedListener(new BreakTimePicker.OnBreakTimeChangedListener() {

				@Override
				public void onBreakTimeChanged(BreakTimePicker view, int hourOfDay, int minute) {
					hours = hourOfDay;
					minutes = minute;
				}
			});

			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 決定ボタン
			case R.id.bt_set: {
				timePicker.clearFocus();
				if (listener != null) {
					// The value sent is read from the picker, not from the hours and minutes
					// fields, and the listener runs before the dialog is dismissed.
					listener.onSet(dialog, timePicker.getBreakTime());
				}
				if (dialog.isShowing() && dismissOnSet) {
					dialog.dismiss();
				}
				break;
			}

			// キャンセルボタン
			case R.id.bt_cancel:
				if (listener != null) {
					listener.onCancel();
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;

			default:
				break;
		}
	}

}
