package jp.co.solnevan.shiftboard.view.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Wheel that picks one of a list of titles (setTitles). The value is the index of the title, from
 * 0; setMaxValue may shorten the range below the number of titles (SBCalendarPicker's day wheel).
 */
public class SBTextPicker extends android.widget.NumberPicker {

    /**
     * Called when the user turns the wheel. setValue does not call it.
     */
    public interface OnValueChangeListener {
        void onValueChange(SBTextPicker picker, int oldVal, int newVal);
    }

    public SBTextPicker(Context context) {
        this(context, null);
    }

    public SBTextPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the titles; the range becomes 0 to the last title's index. The selected index is
     * kept when it is still in range, else it moves to the last title.
     *
     * @param titles 表示する文字列
     */
    public void setTitles(String[] titles) {
        // The old titles go first: the platform picker reads them for every index of the range,
        // so a shorter list must not meet the old, longer range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(titles.length - 1, 0));
        setDisplayedValues(titles.length > 0 ? titles : null);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(SBTextPicker.this, oldVal, newVal);
            }
        });
    }
}
