package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Hour wheel of the time dialog (SBTimePickerDialog): the hours of the day 0 to 23, shown as
 * "05時". getValue and setValue take the hour itself.
 */
public class TimeHourPicker extends NumberPicker {

    public TimeHourPicker(Context context) {
        this(context, null);
    }

    public TimeHourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(0);
        setMaxValue(23);
        setFormatter(new Formatter() {
            @Override
            public String format(int value) {
                return FORMATTER_TWO_DIGIT.format(value) + "時";
            }
        });
    }
}
