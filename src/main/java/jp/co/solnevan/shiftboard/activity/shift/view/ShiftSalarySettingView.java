package jp.co.solnevan.shiftboard.activity.shift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.view.picker.SBNumberPickerDialog;

/**
 * Salary setting view with label and value cell.
 */
public final class ShiftSalarySettingView extends LinearLayout {
    private final TextView salaryTextView;
    private final LinearLayout salaryLayout;
    private final TextView salaryValueView;

    public ShiftSalarySettingView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShiftSalarySettingView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before the findViewById lookups below, or
        // they return null.
        inflate(context, R.layout.view_shift_salary, this);

        salaryTextView = (TextView) findViewById(R.id.shift_salary);
        salaryLayout = (LinearLayout) findViewById(R.id.shift_setting_salary_layout);
        salaryValueView = (TextView) findViewById(R.id.shift_setting_salary);
    }

    /**
     * Show number picker dialog for salary input.
     *
     * @param fragment       host fragment
     * @param salary         current salary string
     * @param identification picker id
     */
    public void showSalaryPicker(final Fragment fragment,
                                 final String salary,
                                 final int identification) {

        // The picker is created only when this check on the DialogFragment canonical-name tag returns null.
        // Any other result leaves the call with no effect. The same tag string is passed to show
        // below, so both calls must keep using it.
        if (fragment.getChildFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName()) == null) {
            // The 5 passed as the second argument and the 5 given to clampToDigits must stay
            // equal, so the start value fits the width the picker is given.
            SBNumberPickerDialog.newInstance(identification, 5,
                    DisplayFormats.clampToDigits(parseSalary(salary), 5), Boolean.FALSE)
                    .show(fragment.getChildFragmentManager(), DialogFragment.class.getCanonicalName());
        }
    }

    /**
     * Set the title and label text of this row.
     *
     * @param salaryText left label
     * @param value      display value
     */
    public void setSalaryTexts(final String salaryText, final String value) {
        salaryTextView.setText(salaryText);
        salaryValueView.setText(value);
    }

    public LinearLayout getSettingSalaryLayout() {
        return salaryLayout;
    }

    /**
     * Null, empty and zero strings, as judged by isZeroOrEmpty, give 0. Any other text must be a
     * plain decimal long, or Long.parseLong throws NumberFormatException out of showSalaryPicker.
     */
    private long parseSalary(final String salary) {
        return DisplayFormats.isZeroOrEmpty(salary) ? 0 : Long.parseLong(salary);
    }
}
