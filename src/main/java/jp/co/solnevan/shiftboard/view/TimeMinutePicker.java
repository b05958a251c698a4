package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Minute wheel of the time dialog (SBTimePickerDialog), in half hours: index 0 is ":00" and index
 * 1 is ":30". setValue takes the minute (0 or 30); getValue gives the index.
 */
public class TimeMinutePicker extends NumberPicker {

    private static final String[] MINUTE_TITLES = {"00分", "30分"};

    public TimeMinutePicker(Context context) {
        this(context, null);
    }

    public TimeMinutePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(0);
        setMaxValue(MINUTE_TITLES.length - 1);
        setDisplayedValues(MINUTE_TITLES);
    }

    /**
     * Selects the half hour the minute falls in: 0-29 gives ":00", 30-59 gives ":30".
     *
     * @param minute 分
     */
    @Override
    public void setValue(int minute) {
        super.setValue(minute >= 30 ? 1 : 0);
    }
}
