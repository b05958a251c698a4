/*
 * Opens the screen for changing one shift: it reads the ShiftData and a change type from the
 * launching intent, or from the saved state after recreation, and shows either the time-change
 * form or the absence form in a single container. Both values are written back in
 * onSaveInstanceState under the same keys, so a recreated activity picks the same form. A missing
 * shift or an unknown type closes the screen.
 */
package jp.co.solnevan.shiftboard.activity.shift;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftAbsenceChangeFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftDetailBaseFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftTimeChangeFragment;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;

public class ShiftChangeActivity extends BaseTabFragmentActivity {
    
    /**
     * Shift being changed; if it is still null after loading there is nothing to edit and the
     * activity finishes.
     */
    private ShiftData shiftData;
    private int changeType;

    /**
     * シフトデータをセットします。
     */
    private void initShiftFragment(Bundle savedInstanceState) {

        Intent dataIntent = getIntent();
        if(savedInstanceState == null) {
            shiftData = dataIntent.getParcelableExtra(ShiftData.class.getCanonicalName());
            // A missing extra defaults to 0, so a caller that omits the type gets the time-change
            // form.
            changeType = dataIntent.getIntExtra("shiftboard.KEY_SHIFT_CHANGE", 0);
        } else {
            shiftData = savedInstanceState.getParcelable(ShiftData.class.getCanonicalName());
            changeType = savedInstanceState.getInt("shiftboard.KEY_SHIFT_CHANGE");
        }

        if(shiftData == null) {
            ShiftChangeActivity.this.finish();
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ShiftDetailBaseFragment fragmentToShow = null;

        switch(changeType) {
            case 0: // 時間変更
                setHeaderTitle(R.string.label_header_title_shift_change_time);
                fragmentToShow = ShiftTimeChangeFragment.newInstance(shiftData);
                break;
            case 2: // 欠席願
                setHeaderTitle(R.string.label_header_title_shift_change_absence);
                fragmentToShow = ShiftAbsenceChangeFragment.newInstance(shiftData);
                break;
            // Any other type, 1 included, closes the screen without showing a form.
            default:
                ShiftChangeActivity.this.finish();
                return;
        }

        // On recreation the fragment manager restores the form by itself, so adding here too would
        // put a second copy in the container; only the header title is set again.
        if(fragmentToShow != null && savedInstanceState == null) {
            transaction.add(R.id.activity_shift_change_container, fragmentToShow, null);
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shift_change);
        initShiftFragment(savedInstanceState);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(ShiftData.class.getCanonicalName(), shiftData);
		outState.putInt("shiftboard.KEY_SHIFT_CHANGE", changeType);
		super.onSaveInstanceState(outState);
	}
}
