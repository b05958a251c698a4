/*
 * Shows a dialog for entering a pay amount digit by digit on five number pickers, with a type
 * picker that switches between two digit layouts. Each layout keeps its digits in its own
 * five-slot array: valuesWith9 for mode 0, valuesWith8 otherwise. Index 0 of each array maps to
 * column5Picker and index 4 to column1Picker. onCreateView loads the arguments into these arrays
 * and shows one of them. Changing the type saves the picker digits and may reset the arrays. Set
 * rebuilds the number from the pickers and passes it to the callback with the type and dialog id.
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

import java.util.Arrays;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.view.AutoBackgroundButton;
import jp.co.solnevan.shiftboard.view.NumberPicker;
import jp.co.solnevan.shiftboard.view.TextPicker;

public class SalaryCustomDialog extends DialogFragment implements
        View.OnClickListener {

    /**
     * Receives the result of Set: payType is the dialogType argument, payMode is the type picker's
     * current index, and salaryValue is the number read from the five pickers.
     */
    public interface SalaryDialogCallback {
        void onSalarySet(int payType, int payMode, int salaryValue, int dialogId);
    }

    private int dialogId;
    /**
     * dialogType 1 hides the type picker and column5 and forces mode to 0.
     */
    private int dialogType = 0;
    private int mode = 0;
    private int selectedValue = 0;
    /**
     * Digit slots for mode 0, highest digit first. Slot 0 feeds column5Picker even though that
     * picker is hidden in this mode. The preset middle slot is overwritten once a value is split
     * in or the type changes.
     */
    private final int[] valuesWith9 = new int[]{0, 0, 9, 0, 0};
    private final int[] valuesWith8 = new int[]{0, 0, 8, 0, 0};

    private TextPicker typePicker;
    private NumberPicker column1Picker;
    private NumberPicker column2Picker;
    private NumberPicker column3Picker;
    private NumberPicker column4Picker;
    private NumberPicker column5Picker;
    /**
     * True until the type listener has run once. While it is true, readDigitsFromPickers copies
     * nothing and the mode-0 reset is skipped, so digits loaded from the arguments survive the
     * first type change.
     */
    private boolean firstChange = true;
    private SalaryDialogCallback callback;

    public SalaryCustomDialog() {
        // Required empty public constructor
    }

    private TextPicker.OnValueChangeListener valueChangeListener = new TextPicker.OnValueChangeListener(){

        @Override
        public void onValueChange(TextPicker picker, int oldVal, int newVal) {
            // oldMode holds the mode from before this change, so a first move away from mode 0
            // still resets the mode-1 digits.
            int oldMode = mode;
            mode = typePicker.getValue();

            if (mode == 0) {
                column5Picker.setVisibility(View.GONE);
                if (!firstChange) {
                    // Entering mode 0 after the first change: the array is zeroed, then
                    // setSelectedValue(1000) splits into it, giving 0, 1, 0, 0, 0.
                    Arrays.fill(valuesWith9, 0);
                    setSelectedValue(1000);
                }
                // The pickers still show the previous layout's digits, so they are saved into
                // valuesWith8 before valuesWith9 replaces them on screen.
                readDigitsFromPickers(valuesWith8);
                applyDigitsToPickers(valuesWith9);
            } else {
                column5Picker.setVisibility(View.VISIBLE);
                // On the first change this reset also runs when the previous mode was 0. 8000 then
                // splits to 0, 8, 0, 0, 0, because slot 0 keeps the zero from the fill.
                if (!firstChange || oldMode == 0) {
                    Arrays.fill(valuesWith8, 0);
                    setSelectedValue(8000);
                }

                readDigitsFromPickers(valuesWith9);
                applyDigitsToPickers(valuesWith8);
            }

            firstChange = false;
        }
    };

    // 展開したものをvalueに当てはめる
    private void updateSelectedValue() {

        // Joins the pickers from column5 down to column1 as decimal digits: 0, 1, 2, 5, 0 gives
        // "01250" and so 1250. column5Picker is read even while hidden, so any digit it holds
        // still counts.
        selectedValue = Integer.parseInt("" + column5Picker.getValue() +
                column4Picker.getValue() + column3Picker.getValue()
                + column2Picker.getValue() + column1Picker.getValue());
    }

    // valueを展開する
    private void splitValueIntoDigits(final int[] values) {
        // Writes the digits of selectedValue right-aligned into values, one per slot, moving
        // leftward from the last index. Slots to the left of the number's length keep their old
        // contents.
        String valString = String.valueOf(selectedValue);
        if (!TextUtils.isEmpty(valString)) {
            final int len = valString.length();
            // For a number under three digits, slot 2 is cleared. For example, 50 fills slots 4
            // and 3 with 0 and 5; without this step, slot 2 would keep its preset 9 or 8.
            if (len < 3) {
                values[2] = 0;
            }
            for (int i = 0; i < len;) {
                // i is incremented first, so digit runs from len - 1 down to 0 while the target
                // slot runs from values.length - 1 leftward. For 1000, slots 4, 3 and 2 get 0 and
                // slot 1 gets 1.
                int digit = len - (++i);
                values[values.length - i] = Integer.parseInt(valString.substring(digit, digit + 1));
            }
        }
    }

    /**
     * selectedValue and cancelable are stored only when non-null. When either is absent,
     * onCreateView skips the value split or the outside-touch setting.
     */
    public static SalaryCustomDialog newInstance(int dialogId,
                                                 int dialogType, int mode,
                                                 Integer selectedValue,
                                                 Boolean cancelable) {

        SalaryCustomDialog f = new SalaryCustomDialog();

        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putInt("type", dialogType);
        args.putInt("mode", mode);
        if (selectedValue != null) {
            args.putInt("selectedValue", selectedValue);
        }
        if (cancelable != null) {
            args.putBoolean("cancelable", cancelable);
        }

        f.setArguments(args);

        return f;
    }

    /**
     * Slot 0 goes to column5, the highest digit, through slot 4 to column1, the lowest.
     */
    private void applyDigitsToPickers(final int[] values) {
        column5Picker.setValue(values[0]);
        column4Picker.setValue(values[1]);
        column3Picker.setValue(values[2]);
        column2Picker.setValue(values[3]);
        column1Picker.setValue(values[4]);
    }

    private void readDigitsFromPickers(final int[] values) {
        // On the first type change nothing is copied, so the target array keeps what
        // setSelectedValue loaded from the arguments.
        if (!firstChange) {
            values[0] = column5Picker.getValue();
            values[1] = column4Picker.getValue();
            values[2] = column3Picker.getValue();
            values[3] = column2Picker.getValue();
            values[4] = column1Picker.getValue();
        }
    }

    private void setSelectedValue(final int value) {
        // Stores the value and splits it into the current mode's array. It touches no views, so it
        // can run before the pickers are looked up.
        selectedValue = value;

        // dialogType 1 always uses the mode-0 layout, so the value goes into valuesWith9.
        if (dialogType == 1) {
            mode = 0;
        }
        if (mode == 0) {
            // Zero only clears slot 2; the other slots keep their previous contents.
            if (value == 0) {
                valuesWith9[2] = 0;
            } else {
                splitValueIntoDigits(valuesWith9);
            }
        } else {
            if (value == 0) {
                valuesWith8[2] = 0;
            } else {
                splitValueIntoDigits(valuesWith8);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A callback on getParentFragment() takes precedence over the context. With neither, Set only dismisses.
        if (getParentFragment() instanceof SalaryDialogCallback) {
            callback = (SalaryDialogCallback) getParentFragment();
        } else {
            if (context instanceof SalaryDialogCallback) {
                callback = (SalaryDialogCallback) context;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        View v = inflater.inflate(R.layout.salary_picker_dialog, container, false);

        Bundle args = getArguments();
        // dialogType and mode are read before setSelectedValue, because that method depends on
        // both to pick the target array.
        dialogId = args.getInt("id");
        dialogType = args.getInt("type");
        mode = args.getInt("mode");
        if (args.containsKey("selectedValue")) {
            setSelectedValue(args.getInt("selectedValue"));
        }
        if (args.containsKey("cancelable")) {
            getDialog().setCanceledOnTouchOutside(args
                    .getBoolean("cancelable"));
        }

        typePicker = (TextPicker) v.findViewById(R.id.salary_type);

        column1Picker = (NumberPicker) v.findViewById(R.id.salary_col1);
        column2Picker = (NumberPicker) v.findViewById(R.id.salary_col2);
        column3Picker = (NumberPicker) v.findViewById(R.id.salary_col3);
        column4Picker = (NumberPicker) v.findViewById(R.id.salary_col4);
        column5Picker = (NumberPicker) v.findViewById(R.id.salary_col5);

        AutoBackgroundButton cancelButton = (AutoBackgroundButton) v
                .findViewById(R.id.bt_cancel);
        AutoBackgroundButton setButton = (AutoBackgroundButton) v
                .findViewById(R.id.bt_set);

        cancelButton.setOnClickListener(this);
        setButton.setOnClickListener(this);

        typePicker.setOnValueChangedListener(valueChangeListener);
        // The listener is attached before the type is set. The branch below then applies the
        // matching layout and digits directly.
        typePicker.setValue(mode);

        // dialogType 1 fixes mode at 0 and shows valuesWith9, with the type picker and column5
        // hidden.
        if (dialogType == 1) {
            typePicker.setVisibility(View.GONE);
            column5Picker.setVisibility(View.GONE);

            mode = 0;
            applyDigitsToPickers(valuesWith9);
        } else {
            typePicker.setVisibility(View.VISIBLE);

            if (mode == 0) {
                applyDigitsToPickers(valuesWith9);
                column5Picker.setVisibility(View.GONE);
            } else {
                applyDigitsToPickers(valuesWith8);
                column5Picker.setVisibility(View.VISIBLE);
            }
        }

        return v;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_set:

                // The value is read from the pickers at tap time, not from the arrays.
                updateSelectedValue();

                if (callback != null) {
                    // payMode is the type picker's index even when dialogType 1 has hidden that
                    // picker.
                    int salPayType = typePicker.getValue();
                    callback.onSalarySet(dialogType, salPayType, selectedValue, dialogId);
                }

                dismiss();
                break;
            case R.id.bt_cancel:
                dismiss();
                break;

            default:
                break;
        }

    }
}
