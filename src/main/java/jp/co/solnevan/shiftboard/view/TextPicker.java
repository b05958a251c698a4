package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pay-type wheel of the salary dialog (SalaryCustomDialog): index 0 is hourly pay (時給, category
 * "01") and index 1 daily pay (日給, category "02"). The value is the index.
 */
public class TextPicker extends android.widget.NumberPicker {

    /**
     * Called when the user turns the wheel. setValue does not call it.
     */
    public interface OnValueChangeListener {
        void onValueChange(TextPicker picker, int oldVal, int newVal);
    }

    private static final String[] PAY_TYPE_TITLES = {"時給", "日給"};

    public TextPicker(Context context) {
        this(context, null);
    }

    public TextPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(0);
        setMaxValue(PAY_TYPE_TITLES.length - 1);
        setDisplayedValues(PAY_TYPE_TITLES);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(TextPicker.this, oldVal, newVal);
            }
        });
    }
}
