package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Number wheel built on the platform NumberPicker.
 * <br>
 * Until a range is set it picks one digit, 0 to 9: the digit-column dialogs
 * (SBNumberPickerDialog, SalaryCustomDialog, TransportationSettingDialog ...) put these in a row
 * and never set a range. {@link Formatter} is the platform's NumberPicker.Formatter; the
 * value-change listener is told this picker.
 */
public class NumberPicker extends android.widget.NumberPicker {

    /**
     * Called when the user turns the wheel. setValue does not call it.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    /**
     * Shows the plain number, e.g. 5 as "5".
     */
    public static final Formatter DEFAULT_FORMATTER = new Formatter() {
        @Override
        public String format(int value) {
            return String.valueOf(value);
        }
    };

    /**
     * Shows two digits with a leading zero, e.g. 5 as "05".
     */
    public static final Formatter FORMATTER_TWO_DIGIT = new Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One digit until the owner sets its own range.
        setMinValue(0);
        setMaxValue(9);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
