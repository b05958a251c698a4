/*
 * A dialog that picks a payday as a month offset (this month, next month or the month after) plus
 * a day, and returns it to the host as one encoded int. onCreateView decodes the stored code to
 * set both pickers, and onClick encodes them again when OK is pressed. This month's day list
 * starts at the cut-off day while the later months list days 1–28, so monthChangeListener rebuilds
 * the list and shifts the selected index whenever the user moves to or from this month. Each list
 * built here ends with a month-end entry.
 */
package jp.co.solnevan.shiftboard.view.picker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.view.AutoBackgroundButton;

public class PaydayPickerDialog extends DialogFragment implements View.OnClickListener{
	
	public interface PaydayPickerDialogListener {
		public void onPaydaySelected(int payday);
	}
	 
    private SBTextPicker monthPicker, datePicker;
    private PaydayPickerDialogListener listener = null;
    
    // 定数
    private static final int THIS_MONTH_END = Integer.parseInt("99");
    /**
     * Payday codes: 1–28 are a day this month; 101–128 and 201–228 are a day next month and the
     * month after, with the last two digits as the day; 99, 90 and 91 are month end of this month,
     * next month and the month after.
     */
    private static final int NEXT_MONTH_END = Integer.parseInt("90");
    private static final int TWO_MONTHS_AHEAD_END = Integer.parseInt("91");
    private static final String MONTH_OPTIONS[] = {"当月", "翌月", "翌々月"};
    
    // 変数
    private int cutOffDay;
 	private String screenName;
    
    /**
     * The screen name is not stored here, so pressing OK sends no tracking event.
     */
    public static PaydayPickerDialog newInstance(int value, int cutOffDay){
    	PaydayPickerDialog dialog = new PaydayPickerDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("SELECTED_VALUE", value);
		bundle.putInt("CUT_OFF_DAY", cutOffDay);
		dialog.setArguments(bundle);
    	return dialog;
    }
    
    public static PaydayPickerDialog newInstanceWithScreen(int value, int cutOffDay, String screenName){
    	PaydayPickerDialog dialog = new PaydayPickerDialog();
    	Bundle bundle = new Bundle();
    	bundle.putInt("SELECTED_VALUE", value);
    	bundle.putInt("CUT_OFF_DAY", cutOffDay);
    	bundle.putString("screenName", screenName);
    	dialog.setArguments(bundle);
    	return dialog;
    }
    
    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A parent fragment that implements the listener takes priority over the host context. If
		// neither check passes, listener stays null and OK only closes the dialog.
		if (getParentFragment() instanceof PaydayPickerDialogListener) {
			listener = (PaydayPickerDialogListener) getParentFragment();
		} else if (context instanceof SalaryCustomDialog.SalaryDialogCallback) {
			listener = (PaydayPickerDialogListener) context;
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        View layout = inflater.inflate(R.layout.payday_picker, container, false);
        getDialog().setCanceledOnTouchOutside(false);
        
        Bundle args = getArguments();
        // With no stored value, the dialog opens on this month's month end.
        int value = args.getInt("SELECTED_VALUE", THIS_MONTH_END);
        cutOffDay = args.getInt("CUT_OFF_DAY");
        // Cut-off days above 28 become 29, which leaves this month's list with only the month-end
        // entry.
        if (cutOffDay > 28) cutOffDay = 29;
        
        screenName = args.getString("screenName");
        
        monthPicker = (SBTextPicker) layout.findViewById(R.id.payday_month);
        monthPicker.setOnValueChangedListener(monthChangeListener);
        monthPicker.setTitles(MONTH_OPTIONS);
        
        datePicker = (SBTextPicker) layout.findViewById(R.id.paydaty_date);
        // This month's list holds the days from cutOffDay through 28 and then month end, so index
        // i is day cutOffDay + i. For example, cut-off 25 gives 25, 26, 27, 28 and month end at
        // indices 0–4.
        String dataArray[] = new String[29 - cutOffDay + 1];
        for(int i=0; i<29-cutOffDay; i++) {
        	dataArray[i] = (cutOffDay + i) + "日";
        }
        dataArray[29 - cutOffDay] = "月末";
        datePicker.setTitles(dataArray);

        AutoBackgroundButton cancel = (AutoBackgroundButton) layout.findViewById(R.id.bt_cancel);
        AutoBackgroundButton ok = (AutoBackgroundButton) layout.findViewById(R.id.bt_set);

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        // 初期値の表示
        if (value < 29) {
        	// 当月
        	monthPicker.setValue(0);
        	// Turns a day code into its index; for example, cut-off 25 and value 27 give index 2.
        	datePicker.setValue(value - cutOffDay);
        } else if (value == NEXT_MONTH_END) {
        	// 翌月末
        	monthPicker.setValue(1);
        	datePicker.setValue(datePicker.getMaxValue());
        } else if (value == TWO_MONTHS_AHEAD_END) {
        	// 翌々月末
        	monthPicker.setValue(2);
        	datePicker.setValue(datePicker.getMaxValue());
        } else if (value == THIS_MONTH_END) {
        	// 当月末
        	monthPicker.setValue(0);
        	datePicker.setValue(datePicker.getMaxValue());
        } else if (value < 200) {
			// 翌月
			monthPicker.setValue(1);
			// Next-month codes use the full 1–28 list, so 105 maps to index 4, which is day 5.
			datePicker.setValue(value - 101);
        } else {
			// 翌々月
			monthPicker.setValue(2);
			datePicker.setValue(value - 201);
        }
        
        return layout;
    }
    
	@Override
	public void onClick(View v) {
		int inputId = v.getId();
		if (inputId == R.id.bt_cancel) {
			this.dismiss();
		} else if (inputId == R.id.bt_set) {
			if (listener != null) {
				// Encodes the pickers into the same codes that onCreateView reads, and the last
				// index of the day list stands for month end.
				if (monthPicker.getValue() == 0) {
					if (datePicker.getValue() == datePicker.getMaxValue()) {
						// 当月月末
						listener.onPaydaySelected(THIS_MONTH_END);
					} else {
						// 当月
						listener.onPaydaySelected(datePicker.getValue() + cutOffDay);
					}
				} else if (monthPicker.getValue() == 1) {
					// Below month end, index i in the 1–28 list is day i + 1, so index 4 gives
					// 105.
					if (datePicker.getValue() == datePicker.getMaxValue()) {
						// 翌月月末
						listener.onPaydaySelected(NEXT_MONTH_END);
					} else {
						// 翌月
						listener.onPaydaySelected(datePicker.getValue()+1 + 100);
					}
				} else if (monthPicker.getValue() == 2) {
					if (datePicker.getValue() == datePicker.getMaxValue()) {
						// 翌々月月末
						listener.onPaydaySelected(TWO_MONTHS_AHEAD_END);
					} else {
						// 翌々月
						listener.onPaydaySelected(datePicker.getValue()+1 + 200);
					}
				}
			}
			this.dismiss();
			// Tracking runs only when a non-empty screen name was passed through
			// newInstanceWithScreen.
			if(!TextUtils.isEmpty(screenName)){
				// 支払日入力ダイアログ選択ボタン押下をトラッキング
				AnalyticsTracker2.sendEventWithMap(screenName, TrackingEvent.CONFIRM_INPUT_PAYDAY.getValue(), NotificationEvent.TOUCH.getValue(), null, null);
			}
		}
	}
	
	// 当月、翌月、翌々月 OnValueChanged Listener
	 private final SBTextPicker.OnValueChangeListener monthChangeListener = new SBTextPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(final SBTextPicker picker, final int oldVal, final int newVal) {
			// The day index is read before the list changes because it must be translated into the
			// new list. Moving between next month and the month after keeps the same list and
			// index.
			int beforeVal = datePicker.getValue();
			if (oldVal == 0 && newVal > 0) {
				// 当月 → 翌月/翌々月
				String dataArray[] = new String[29];
				for(int i=0; i<28; i++) {
		        	dataArray[i] = (i + 1) + "日";
		        }
		        dataArray[28] = "月末";
		        datePicker.setTitles(dataArray);
        		// Shifts into the 1–28 list; for example, cut-off 25 and index 2 (day 27) give 2 +
        		// 25 − 1 = 26, which is day 27. Month end at index 4 lands on 28, which is month
        		// end again.
        		datePicker.setValue(beforeVal + cutOffDay - 1);
			} else if (oldVal > 0 && newVal == 0) {
				// 翌月/翌々月 → 当月
				String dataArray[] = new String[29 - cutOffDay + 1];
				for(int i=0; i<29 - cutOffDay; i++) {
		        	dataArray[i] = (cutOffDay + i) + "日";
		        }
		        dataArray[29 - cutOffDay] = "月末";
		        datePicker.setTitles(dataArray);
		        // The reverse shift; for example, index 26 (day 27) with cut-off 25 gives 26 − 25
		        // + 1 = 2, which is day 27 in this month's list.
		        datePicker.setValue(beforeVal - cutOffDay + 1);
			}
		}
	};
}
