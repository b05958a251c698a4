/*
 * Shows a modal dialog of up to ten digit wheels for a whole amount with a lower bound, and
 * reports the amount to a listener. The arguments give the id, the count of visible columns, the
 * minimum, an optional title and an optional start value. onCreateView reads them, hides the
 * wheels past the column count, sets each low wheel's minimum from the digits of the bound, then
 * loads the start digits. pickers and digits are both indexed by place value, with index 0 as
 * ones. As the user scrolls, the change listener drops or restores the bound's minimums depending
 * on how many digits the amount has, and shows the thousands separators that fit its length.
 */
package jp.co.solnevan.shiftboard.view.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.view.AutoBackgroundButton;
import jp.co.solnevan.shiftboard.view.NumberPicker;

public class SBSalaryGoalPicker extends DialogFragment implements View.OnClickListener {

    public interface OnSalaryGoalPickerListener {
        void onGoalSelected(long selectedValue, int id);
    }

    private OnSalaryGoalPickerListener listener;

    private int id;
    /**
     * Number of visible digit wheels, counted from the ones place; it is also the digit width
     * passed to clampToDigits.
     */
    private int column;
    /**
     * Minimum amount; its decimal digits become the minimums of the lowest wheels.
     */
    private int lower;
    private TextView comma1, comma2, comma3;
    private NumberPicker[] pickers;
    /**
     * True while the per-wheel minimums from updateMinValues are in force. The change listener
     * uses it so it switches them off, and back on, only once each way.
     */
    private boolean minValuesSet;

    /**
     * Listed from ones upward: entry i is the wheel for 10^i.
     */
    private final int[] pickerIds = {
            R.id.dialog_number_picker_column_1,
            R.id.dialog_number_picker_column_2,
            R.id.dialog_number_picker_column_3,
            R.id.dialog_number_picker_column_4,
            R.id.dialog_number_picker_column_5,
            R.id.dialog_number_picker_column_6,
            R.id.dialog_number_picker_column_7,
            R.id.dialog_number_picker_column_8,
            R.id.dialog_number_picker_column_9,
            R.id.dialog_number_picker_column_10
    };

    /**
     * Start digits by place value, with index 0 as ones; columns at or above column are forced to
     * 0.
     */
    private final int[] digits = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Digit counts come from the decimal string, so 0 counts as one digit.
            int minDigiCount = String.valueOf(lower).length();
            int selectedValueDigiCount = String.valueOf(getSelectedValue()).length();
            // Once the amount has more digits than the bound, the wheel at the bound's top digit
            // may go to 0. With lower 150 and an amount of 1150, the hundreds wheel's minimum
            // drops to 0.
            if (minDigiCount < selectedValueDigiCount && minValuesSet) {
                pickers[minDigiCount - 1].setMinValue(0);
                updateCommaVisibility(selectedValueDigiCount);
                minValuesSet = false;
                return;
            }
            // When the amount shrinks back to the bound's length or less, the minimums are applied
            // again and the separators follow the bound's length.
            if (minDigiCount >= selectedValueDigiCount && !minValuesSet) {
                updateMinValues();
                updateCommaVisibility(minDigiCount);
                return;
            }

            updateCommaVisibility(selectedValueDigiCount);
        }
    };

    /**
     * Only the array is made here; the wheels are filled in onCreateView.
     */
    public SBSalaryGoalPicker() {
        pickers = new NumberPicker[pickerIds.length];
    }

    private void resetPickers() {
        // Writes every wheel from the highest place down to the ones.
        for (int i = 0; i < pickers.length; i++) {
            pickers[pickers.length - 1 - i].setValue(digits[pickers.length - 1 - i]);
        }
        // The separators follow the loaded amount, replacing the column-count setting applied just
        // before.
        updateCommaVisibility(String.valueOf(getSelectedValue()).length());
    }

    /**
     * A numDigits above 3, 6 or 9 shows the first, second or third separator. Otherwise a
     * separator goes INVISIBLE, keeping its space, unless it is already GONE, in which case it is
     * left as it is.
     */
    private void updateCommaVisibility(final int numDigits) {
        if (3 < numDigits) {
            comma1.setVisibility(View.VISIBLE);
        } else {
            if (comma1.getVisibility() != View.GONE) {
                comma1.setVisibility(View.INVISIBLE);
            }
        }
        if (6 < numDigits) {
            comma2.setVisibility(View.VISIBLE);
        } else {
            if (comma2.getVisibility() != View.GONE) {
                comma2.setVisibility(View.INVISIBLE);
            }
        }
        if (9 < numDigits) {
            comma3.setVisibility(View.VISIBLE);
        } else {
            if (comma3.getVisibility() != View.GONE) {
                comma3.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * selectedValue may be null and is stored only when present. title may be null, in which case
     * the title view keeps its layout state.
     */
    public static SBSalaryGoalPicker newInstance(int id, int column, int lower, String title, Long selectedValue) {
        SBSalaryGoalPicker picker = new SBSalaryGoalPicker();
        final Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("column", column);
        args.putInt("lower", lower);
        args.putString("title", title);
        if (selectedValue != null) {
            args.putLong("selectedValue", selectedValue);
        }
        picker.setArguments(args);
        return picker;
    }

    private long getSelectedValue() {
        // Sums wheel values times powers of ten in array order: wheels 5, 4, 3 at indexes 0 to 2
        // give 5 + 40 + 300 = 345. Hidden wheels are loaded with 0, so they add nothing.
        long weight = 1;
        long ret = 0;
        for (NumberPicker picker : pickers) {
            ret += weight * picker.getValue();
            weight *= 10;
        }
        return ret;
    }

    private void updateMinValues() {
        int lower = this.lower;
        final int minDigiCount = String.valueOf(lower).length();

        // Walks the bound's digits from the top. For lower 150, ds starts at 100, and wheels 2, 1
        // and 0 get minimums 1, 5 and 0.
        int ds = (int)Math.pow(10, minDigiCount - 1); //10^(桁数-1)
        for(int i = 0; i < minDigiCount; i++) {
            pickers[minDigiCount - 1 - i].setMinValue(lower / ds);
            lower %= ds;
            ds = ds / 10;
        }
        minValuesSet = true;
    }

    private void setDigitsFromValue(long value) {
        //10桁に0埋めする
        String rawText = String.format(Locale.getDefault(), "%%0%dd", 10);
        String text = String.format(rawText, DisplayFormats.clampToDigits(value, column));
        // 10桁を超える場合は上の桁から10桁のみセットする
        if (text.length() > 10) {
            text = text.substring(0, 10);
        }
        // Fills digits from the top index while reading left to right: 12345 becomes "0000012345",
        // so digits[0]=5 and digits[4]=1.
        for (int i = 0, j = 9; i < 10; i++, j--) {
            digits[j] = text.charAt(i) - '0';
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // A parent fragment wins over the activity when both implement the listener.
        if (getParentFragment() instanceof OnSalaryGoalPickerListener) {
            listener = (OnSalaryGoalPickerListener) getParentFragment();
        } else if (activity instanceof OnSalaryGoalPickerListener) {
            listener = (OnSalaryGoalPickerListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        final Bundle args = getArguments();
        id = args.getInt("id");
        // column is read before setDigitsFromValue, which uses it as the clamp width.
        column = args.getInt("column");
        lower = args.getInt("lower");
        String title = args.getString("title");
        if (args.containsKey("selectedValue")) {
            setDigitsFromValue(args.getLong("selectedValue"));
        }

        getDialog().setCanceledOnTouchOutside(false);
        View root = inflater.inflate(R.layout.dialog_salary_goal_picker, container, false);

        //カラムを設定
        for (int i = 0; i < pickerIds.length; i++) {
            pickers[i] = (NumberPicker) root.findViewById(pickerIds[i]);
            pickers[i].setWrapSelectorWheel(false);

            // Columns from index column upward are hidden, zeroed and left without the listener,
            // so they never change the amount.
            if (i >= column) {
                digits[i] = 0;
                pickers[i].setVisibility(View.GONE);
            } else {
                pickers[i].setOnValueChangedListener(valueChangeListener);
            }
        }

        comma1 = (TextView) root.findViewById(R.id.dialog_number_picker_comma_1);
        comma2 = (TextView) root.findViewById(R.id.dialog_number_picker_comma_2);
        comma3 = (TextView) root.findViewById(R.id.dialog_number_picker_comma_3);

        // The minimums go on before resetPickers loads the start digits into the wheels.
        updateMinValues();
        // Sets provisional separators for the full column width; resetPickers corrects them to
        // match the actual amount.
        updateCommaVisibility(column);

        AutoBackgroundButton cancelButton = (AutoBackgroundButton) root.findViewById(R.id.bt_cancel);
        AutoBackgroundButton setButton = (AutoBackgroundButton) root.findViewById(R.id.bt_set);

        cancelButton.setOnClickListener(this);
        setButton.setOnClickListener(this);

        resetPickers();

        TextView titleView = (TextView) root.findViewById(R.id.dialog_number_picker_title);
        // Without a title argument the title view keeps the visibility it has in the layout.
        if (title != null)
        {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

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
                if(listener != null) {
                    listener.onGoalSelected(getSelectedValue(), id);
                }
                dismiss();
                break;

            default:
                break;
        }
    }
}
