/*
 * Lets the user pick a break length as hours (0–23) and minutes (0–59) on two NumberPickers, with
 * " 時間" and " 分" suffixes. The hour and minute fields cache the last chosen values. Each picker
 * change updates its field, then reports both fields to the registered listener. The setters write
 * the fields and push them back into the pickers, and getBreakTime combines the fields into
 * minutes.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import jp.co.solnevan.shiftboard.R;

/**
 * 休憩時間を設定するためのViewクラス
 */
public class BreakTimePicker extends FrameLayout {
    public interface OnBreakTimeChangedListener {
        void onBreakTimeChanged(BreakTimePicker view, int hour, int minute);
    }

    private OnBreakTimeChangedListener changeListener;
    private Context context;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    /**
     * These cached fields, not the pickers, feed getBreakTime and the listener; they start at 0.
     */
    private int hour;
    private int minute;

    public BreakTimePicker(Context context) {
        this(context, null);
    }

    public BreakTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_break_time_picker, this, true);

        hourPicker = (NumberPicker) this.findViewById(R.id.time_hours);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(new NumOfHourFormat());

        minutePicker = (NumberPicker) this.findViewById(R.id.time_minutes);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(new NumOfMinuteFormat());

        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minute = newVal;
                // The listener receives the current hour field together with the new minute.
                if (changeListener != null) {
                    changeListener.onBreakTimeChanged(BreakTimePicker.this, hour, minute);
                }
            }
        });

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hour = newVal;
                if (changeListener != null) {
                    changeListener.onBreakTimeChanged(BreakTimePicker.this, hour, minute);
                }
            }
        });

        // Both pickers start at 0, since the fields have not been set yet.
        updatePickers();
    }

    /**
     * 画面に時・分を表示する
     */
    private void updatePickers() {
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
    }

    /**
     * 休憩時間[分]を取得する
     * @return 休憩時間[分]
     */
    public int getBreakTime() {
        // Total minutes; for example hour 1 and minute 30 give 1 * 60 + 30 = 90.
        return hour * 60 + minute;
    }

    public int getHour() {
        // Reads the picker's value directly, while getMinute returns the cached field.
        return hourPicker.getValue();
    }

    public int getMinute() {
        return minute;
    }

    /**
     * 時間を設定（値が0-23の範囲でない場合は画面への表示は正しくない可能性があります。）
     */
    public void setCurrentNumOfHour(int _hour) {
        // The field is stored as given even when it is outside 0–23, so getBreakTime uses the raw
        // value whatever the picker shows.
        this.hour = _hour;
        updatePickers();
    }

    /**
     * 分を設定（値が0-59の範囲でない場合は画面への表示は正しくない可能性があります。）
     */
    public void setCurrentNumOfMinute(int _minute) {
        this.minute = _minute;
        updatePickers();
    }

    /**
     * 休憩時間[分]を変更したときに呼び出されるリスナを登録する
     */
    public void setOnBreakTimeChangedListener(OnBreakTimeChangedListener listener) {
        changeListener = listener;
    }

    private static final class NumOfHourFormat implements NumberPicker.Formatter {

        @Override
        public String format(int num) {
            // Appends the hour unit to the number; for example 2 is shown as "2 時間".
            return num + " 時間";
        }
    }

    private static final class NumOfMinuteFormat implements NumberPicker.Formatter {

        @Override
        public String format(int num) {
            return num + " 分";
        }
    }
}
