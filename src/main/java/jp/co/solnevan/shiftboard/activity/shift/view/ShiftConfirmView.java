package jp.co.solnevan.shiftboard.activity.shift.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.view.DialogBreakTimePicker;
import jp.co.solnevan.shiftboard.view.picker.SBNumberPickerDialog;

/**
 * シフト登録画面給与UI
 */
public final class ShiftConfirmView extends LinearLayout {

    /**
     * Salary, setting salary, break time and memo fields. The chosen break time is reported to the
     * fragment through OnBreakTimeSelectedListener.
     */
    private final TextView salaryText;
    private final TextView settingSalaryText;
    private final TextView breakTimeText;
    private final EditText memoEdit;
    private final LinearLayout settingSalaryLayout;
    private final LinearLayout breakTimeLayout;

    private OnBreakTimeSelectedListener breakTimeListener;

    public ShiftConfirmView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShiftConfirmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_shift_confirm, this);

        salaryText = findViewById(R.id.shift_confirm_salary);
        settingSalaryLayout = findViewById(R.id.shift_confirm_setting_salary_layout);
        settingSalaryText = findViewById(R.id.shift_confirm_setting_salary);
        breakTimeLayout = findViewById(R.id.shift_confirm_break_time_layout);
        breakTimeText = findViewById(R.id.shift_confirm_break_time);
        memoEdit = findViewById(R.id.shift_confirm_memo);
    }

    /**
     * 数値データを long 型に変換
     *
     * @param textData 整数string
     * @return 変換した数値、空と判定された場合は０を返却
     */
    private long toLongOrZero(String textData) {
        // Zero or empty text gives 0 without parsing. Any other non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        if (DisplayFormats.isZeroOrEmpty(textData)) {
            return 0;
        } else {
            return Long.parseLong(textData);
        }
    }

    /**
     * 休憩時間のピッカーを表示.
     *
     * @param fragment    元画面フラグメント
     * @param breakTimeMm 初期休憩時間
     */
    public void showBreakTimePicker(final Fragment fragment, int breakTimeMm) {
        // The fragment must implement OnBreakTimeSelectedListener, or this cast throws
        // ClassCastException. Each call replaces the listener.
        this.breakTimeListener = (OnBreakTimeSelectedListener) fragment;

        DialogBreakTimePicker dialog = new DialogBreakTimePicker(fragment.getActivity(), new DialogBreakTimePicker.IBreakTimeListener() {

            @Override
            public void onSet(Dialog dialog, int breakTime) {
                // The text is updated before the listener is notified. Cancel leaves both
                // unchanged.
                breakTimeText.setText(DateUtils.formatBreakTime(fragment.getActivity(), breakTime, false));
                if (breakTimeListener != null) {
                    breakTimeListener.onBreakTimeSelected(breakTime);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setBreakTime(breakTimeMm);
        dialog.show();
    }

    /**
     * 時給を選択するためのダイアログを表示
     *
     * @param fragment 元画面フラグメント
     * @param hour     初期時給
     */
    public void showSalaryPicker(Fragment fragment, String hour, int requestCode) {
        // Opens a picker only when nothing is found under this tag. The new picker is shown under
        // the same tag, so repeated calls do not stack pickers.
        final Fragment prev = fragment.getChildFragmentManager()
                .findFragmentByTag(DialogFragment.class.getCanonicalName());
        if (prev == null) {
            // Allows 5 digits. The initial value is the hour clamped to 5 digits; an empty or zero
            // hour starts at 0.
            SBNumberPickerDialog newFragment = SBNumberPickerDialog.newInstance(
                    requestCode,
                    5,
                    DisplayFormats.clampToDigits(toLongOrZero(hour), 5),
                    Boolean.FALSE);
            newFragment.show(fragment.getChildFragmentManager(), DialogFragment.class.getCanonicalName());
        }
    }

    /**
     * setValues also overwrites break time and memo. setSalaryValues leaves them as they are.
     */
    public void setValues(String salary, String settingSalary, String breakTime, String memo) {
        salaryText.setText(salary);
        settingSalaryText.setText(settingSalary);
        breakTimeText.setText(breakTime);
        memoEdit.setText(memo);
    }

    public void setSalaryValues(final String salary, final String settingSalary) {
        salaryText.setText(salary);
        settingSalaryText.setText(settingSalary);
    }

    /**
     * 休憩時間レイアウト取得
     *
     * @return 休憩時間のレイアウト
     */
    public LinearLayout getBreakTimeLayout() {
        return breakTimeLayout;
    }

    public String getMemo() {
        return memoEdit.getText().toString();
    }

    public EditText getMemoEditText() {
        return memoEdit;
    }

    public LinearLayout getSettingSalaryLayout() {
        return settingSalaryLayout;
    }

    /**
     * 休憩時間入力のコールバックインターフェース
     */
    public interface OnBreakTimeSelectedListener {

        void onBreakTimeSelected(int breakTime);
    }
}
