/*
 * Keeps two switches built in code mutually exclusive. Each switch's change listener clears the
 * other one through setChecked when it is turned on. setChecked raises the settingState flag, so
 * the other switch's listener returns at once: it neither reports nor clears back. The public
 * setters use the same flag, so an owner can restore saved state without hearing it back. Because
 * of that early return, the setters do not clear the other switch; a caller setting both must keep
 * at most one on itself.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import jp.co.solnevan.shiftboard.R;

/**
 * Two switches for a requested shift: all day (終日) and day off (休み). At most one is on; turning
 * one on turns the other off without telling the listener, which then hears only of the switch
 * the user turned. The setters change the switches without telling the listener.
 */
public class ShiftAllDayRestView extends LinearLayout {

    public interface DayStateChangeListener {
        void onAllDayToggled(boolean isChecked);

        void onRestDayToggled(boolean isChecked);
    }

    private final SwitchCompat allDayToggle;
    private final SwitchCompat restDayToggle;
    private DayStateChangeListener dayStateChangeListener;
    /** True while the view sets a switch itself, so no change is reported. */
    private boolean settingState;

    public ShiftAllDayRestView(Context context) {
        this(context, null);
    }

    public ShiftAllDayRestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        allDayToggle = addToggle(context, "終日");
        restDayToggle = addToggle(context, "休み");

        allDayToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // settingState is true only inside setChecked. Returning here both silences the
                // listener and skips clearing the other switch, which stops the two listeners from
                // bouncing off each other.
                if (settingState) {
                    return;
                }
                // Only turning a switch on clears the other, so both may be off at once. Example:
                // with 休み on, the user turns 終日 on. 休み goes off silently, and the listener hears
                // only onAllDayToggled(true).
                if (isChecked) {
                    setChecked(restDayToggle, false);
                }
                if (dayStateChangeListener != null) {
                    dayStateChangeListener.onAllDayToggled(isChecked);
                }
            }
        });
        restDayToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (settingState) {
                    return;
                }
                if (isChecked) {
                    setChecked(allDayToggle, false);
                }
                if (dayStateChangeListener != null) {
                    dayStateChangeListener.onRestDayToggled(isChecked);
                }
            }
        });
    }

    private SwitchCompat addToggle(Context context, String label) {
        SwitchCompat toggle = new SwitchCompat(context);
        toggle.setText(label);
        toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        toggle.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        // 12dp is converted to pixels by screen density, e.g. 36px at density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        toggle.setPadding(padding, padding, padding, padding);
        addView(toggle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return toggle;
    }

    private void setChecked(CompoundButton toggle, boolean checked) {
        // CompoundButton.setChecked calls its OnCheckedChangeListener synchronously when the state
        // changes, so the flag has to be up before the call and cleared after it. If the switch is
        // already in that state, no callback runs at all.
        settingState = true;
        toggle.setChecked(checked);
        settingState = false;
    }

    public void setDayStateChangeListener(DayStateChangeListener listener) {
        this.dayStateChangeListener = listener;
    }

    /**
     * 終日スイッチを設定する (リスナには通知しない).
     */
    public void setAllDayToggleCheck(boolean checked) {
        // This does not turn the 休み switch off, even when checked is true.
        setChecked(allDayToggle, checked);
    }

    /**
     * 休みスイッチを設定する (リスナには通知しない).
     */
    public void setRestDayToggle(boolean checked) {
        setChecked(restDayToggle, checked);
    }
}
