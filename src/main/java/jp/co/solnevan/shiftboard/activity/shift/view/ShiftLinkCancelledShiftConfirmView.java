package jp.co.solnevan.shiftboard.activity.shift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.solnevan.shiftboard.R;

/**
 * 勤務変更シフトの項目UI
 */
public final class ShiftLinkCancelledShiftConfirmView extends LinearLayout {
    /**
     * Read-only counterpart of ShiftConfirmView. The memo here is a plain TextView and there are
     * no pickers.
     */
    private final TextView salaryText;
    private final TextView settingSalaryText;
    private final TextView breakTimeText;
    private final TextView memoText;

    public ShiftLinkCancelledShiftConfirmView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShiftLinkCancelledShiftConfirmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_link_cancelled_shift_confirm, this);

        // Uses the same ids as ShiftConfirmView, looked up within this view's own layout.
        salaryText = findViewById(R.id.shift_confirm_salary);
        settingSalaryText = findViewById(R.id.shift_confirm_setting_salary);
        breakTimeText = findViewById(R.id.shift_confirm_break_time);
        memoText = findViewById(R.id.shift_confirm_memo);
    }

    public void setValues(String salary, String settingSalary, String breakTime, String memo) {
        salaryText.setText(salary);
        settingSalaryText.setText(settingSalary);
        breakTimeText.setText(breakTime);
        memoText.setText(memo);
    }

    /**
     * Leaves break time and memo unchanged.
     */
    public void setSalaryValues(final String salary, final String settingSalary) {
        salaryText.setText(salary);
        settingSalaryText.setText(settingSalary);
    }

    public String getMemo() {
        // Returns whatever text was last set, because this memo cannot be edited.
        return memoText.getText().toString();
    }
}
