/*
 * Shows a modal dialog with three digit wheels for a whole percentage and reports the chosen
 * number to a listener. newInstance stores the id and an optional start value in the arguments.
 * onCreateView splits that value into the digits array, and applyDigits then pushes the digits
 * into the wheels once they are found. The change listener clears the lower wheels when the
 * hundreds wheel is turned to 1, and clears the hundreds wheel when a lower wheel is turned to
 * nonzero. On Set the wheels are summed by place value and sent with the id; Cancel only
 * dismisses.
 */
package jp.co.solnevan.shiftboard.view.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.view.AutoBackgroundButton;
import jp.co.solnevan.shiftboard.view.NumberPicker;

/**
 * 何%を指定の桁数のピッカーで表示
 *
 */

//小数点は省略対応してない
public class SBPercentPickerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Parent fragment or host activity, resolved in onAttach. It stays null when neither
     * implements the interface, and Set then only closes the dialog.
     */
    private OnSBPercentPickerListener listener;

    /**
     * 選択された値を返す為のクラス
     */
    public interface OnSBPercentPickerListener {
        /**
         * value is the sum of the three wheels by place value; id echoes the id given to
         * newInstance, so one listener can tell several dialogs apart.
         */
        void onPercentSelected(long value, int id);
    }

    private int id;
    /**
     * Start digits indexed by place value: index 0 is ones, 1 is tens and 2 is hundreds. They stay
     * all zero when no start value was given.
     */
    private final int[] digits = {0, 0, 0};

    private NumberPicker column1Picker;
    private NumberPicker column2Picker;
    private NumberPicker column3Picker;

    /**
     * selectedValue may be null and is stored only when present, so the containsKey check in
     * onCreateView can tell a missing start value from zero.
     */
    public static SBPercentPickerDialog newInstance(int id, Long selectedValue) {
        SBPercentPickerDialog percentPicker = new SBPercentPickerDialog();
        final Bundle args = new Bundle();
        args.putInt("id", id);
        if (selectedValue != null) {
            args.putLong("selectedValue", selectedValue);
        }
        percentPicker.setArguments(args);
        return percentPicker;
    }

    private NumberPicker.OnValueChangeListener columnChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // The wheels are told apart by view id, so all three share this one listener.
            switch (picker.getId()) {
                case R.id.dialog_percent_picker_column_1:
                    // A nonzero ones or tens digit clears the hundreds wheel: from 100, turning
                    // the tens wheel to 5 leaves 0, 5, 0, which is 50.
                    if (picker.getValue() != 0) {
                        column3Picker.setValue(0);
                    }
                    break;

                case R.id.dialog_percent_picker_column_2:
                    if (picker.getValue() != 0) {
                        column3Picker.setValue(0);
                    }
                    break;

                case R.id.dialog_percent_picker_column_3:
                    // Hundreds at 1 clears the two lower wheels, so the result becomes exactly
                    // 100.
                    if (picker.getValue() == 1) {
                        column1Picker.setValue(0);
                        column2Picker.setValue(0);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private long getSelectedValue() {
        // Column 1 is ones, column 2 tens and column 3 hundreds: wheels 5, 4, 0 give 5 + 40 + 0 =
        // 45.
        return column1Picker.getValue() + column2Picker.getValue() * 10L + column3Picker.getValue() * 100L;
    }

    private void setDigitsFromValue(long value) {
        // Builds the pattern %03d, so the clamped value is zero-padded to at least three
        // characters.
        String rawText = String.format(Locale.getDefault(), "%%0%dd", 3);
        String text = String.format(rawText, DisplayFormats.clampToDigits(value, 3));
        // 3桁を超える場合は上の桁から3桁のみセットする
        if (text.length() > 3) {
            text = text.substring(0, 3);
        }
        // Reads characters left to right while filling digits from the top index down. For
        // example, 45 becomes "045", giving digits[2]=0, digits[1]=4 and digits[0]=5.
        for (int i = 0, j = 2; i < 3; i++, j--) {
            digits[j] = text.charAt(i) - '0';
        }
    }

    // 百の位は0か1のみ
    private void applyDigits() {
        column1Picker.setValue(digits[0]);
        column2Picker.setValue(digits[1]);
        column3Picker.setValue(digits[2]);
        column3Picker.setMaxValue(1);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // A parent fragment wins over the activity when both implement the listener.
        if (getParentFragment() instanceof OnSBPercentPickerListener) {
            listener = (OnSBPercentPickerListener) getParentFragment();
        } else if (activity instanceof OnSBPercentPickerListener) {
            listener = (OnSBPercentPickerListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The no-title feature is requested before the inflated view becomes the dialog content,
        // because requestFeature must come before content is added.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Taps outside the dialog do not close it; only the two buttons do.
        getDialog().setCanceledOnTouchOutside(false);
        View root = inflater.inflate(R.layout.dialog_percent_picker, container, false);

        //初期値取得
        final Bundle args = getArguments();
        id = args.getInt("id");
        if (args.containsKey("selectedValue")) {
            // Only fills the digits array; the wheels do not exist yet and receive these values in
            // applyDigits.
            setDigitsFromValue(args.getLong("selectedValue"));
        }

        column1Picker = (NumberPicker) root.findViewById(R.id.dialog_percent_picker_column_1);
        column2Picker = (NumberPicker) root.findViewById(R.id.dialog_percent_picker_column_2);
        column3Picker = (NumberPicker) root.findViewById(R.id.dialog_percent_picker_column_3);
        AutoBackgroundButton cancelButton = (AutoBackgroundButton) root.findViewById(R.id.bt_cancel);
        AutoBackgroundButton setButton = (AutoBackgroundButton) root.findViewById(R.id.bt_set);

        column1Picker.setOnValueChangedListener(columnChangeListener);
        column2Picker.setOnValueChangedListener(columnChangeListener);
        column3Picker.setOnValueChangedListener(columnChangeListener);

        cancelButton.setOnClickListener(this);
        setButton.setOnClickListener(this);

        // Must run after the findViewById calls above, since it writes into the wheels.
        applyDigits();

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                dismiss();
                break;

            case R.id.bt_set:
                //コード側に値を返す
                if (listener != null) {
                    listener.onPercentSelected(getSelectedValue(), id);
                }
                dismiss();
                break;

            default:
        }
    }
}
