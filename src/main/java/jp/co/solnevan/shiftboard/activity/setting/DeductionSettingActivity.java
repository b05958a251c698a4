/*
 * Shows one toggle that controls whether the name deduction is displayed, and keeps it in step
 * with the nameDeductionState value in AppPreferences. A stored 1 means hidden and any other value
 * means shown; saving writes 0 for shown and 1 for hidden, so a stored value such as 2 shows as on
 * and becomes 0 once the user turns it off and on again.
 */
package jp.co.solnevan.shiftboard.activity.setting;

import android.os.Bundle;
import android.widget.CompoundButton;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.settings.AppPreferences;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.view.SBSlideButton;

public class DeductionSettingActivity extends BaseTabFragmentActivity implements CompoundButton.OnCheckedChangeListener {
    SBSlideButton displayToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deduction_setting);

        displayToggle = findViewById(R.id.activity_deduction_setting_display_toggle);

        refreshDisplayToggle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDisplayToggle();
    }

    /**
     * Runs from both onCreate and onResume, so a value changed elsewhere shows up when the screen
     * returns.
     */
    private void refreshDisplayToggle() {
        AppPreferences appPreferences = new AppPreferences(this);
        // 1 は非表示、それ以外は表示
        if (appPreferences.nameDeductionState != 1) {
            displayToggle.setCheckedAnimated(true, false);
        } else {
            displayToggle.setCheckedAnimated(false, false);
        }

        // On the first call the listener is attached only after the state is set. On later calls
        // it is already attached, and any change event it gets would only save the state just read
        // back.
        displayToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        if (compoundButton.getId() == R.id.activity_deduction_setting_display_toggle) {
            AppPreferences appPreferences = new AppPreferences(this);

            int saveValue;

            if (isCheck) {
                saveValue = 0;
                AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.taxOnShowCheckButtonTouch);
            } else {
                saveValue = 1;
                AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.taxOffShowCheckButtonTouch);
            }

            appPreferences.nameDeductionState = saveValue;
            appPreferences.saveAll();
        }
    }
}
