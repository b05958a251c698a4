package jp.co.solnevan.shiftboard.activity.shift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.DateUtils;

/**
 * シフト終日勤務UI
 */
public final class ShiftAlldayWorkView extends LinearLayout {

    /**
     * Shows only the shift date with its weekday, inside its own inflated layout.
     */
    private final TextView dateText;

    public ShiftAlldayWorkView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShiftAlldayWorkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_shift_allday_work, this);

        dateText = findViewById(R.id.shift_allday_date);
    }

    /**
     * 日にちの表示を設定.
     *
     * @param date 対象シフト日時
     */
    public void setDate(@NonNull Date date) {
        // The date must not be null. The text comes entirely from DateUtils.formatDateWithWeekday.
        dateText.setText(DateUtils.formatDateWithWeekday(date));
    }
}
