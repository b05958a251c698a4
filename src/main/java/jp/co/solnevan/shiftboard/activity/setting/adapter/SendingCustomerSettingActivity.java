/*
 * Screen with one slide toggle for the customer-sending flag kept in AppPreferences. onCreate
 * reads the stored flag into a field and sets the toggle without firing a change event.
 * onCheckedChanged keeps that field in step with the toggle, and onPause writes the field back to
 * storage.
 */
package jp.co.solnevan.shiftboard.activity.setting.adapter;

import android.os.Bundle;
import android.widget.CompoundButton;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.settings.AppPreferences;
import jp.co.solnevan.shiftboard.view.SBSlideButton;

/**
 * お客様送信設定に使用するActivity
 */
public class SendingCustomerSettingActivity extends BaseTabFragmentActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Refers to the activity itself, which is registered as the toggle's change listener.
     */
    private final SendingCustomerSettingActivity checkedChangeListener = this;
    // トグルの選択状態
    private boolean sendingCustomerChecked;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        sendingCustomerChecked = isChecked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sending_customer_setting);

        SBSlideButton slideButton = (SBSlideButton) findViewById(R.id.activity_sending_customer_setting_toggle);
        slideButton.setOnCheckedChangeListener(checkedChangeListener);
        AppPreferences appPref = new AppPreferences(getApplicationContext());
        // The field is seeded from storage, so leaving without touching the toggle causes no save
        // in onPause.
        sendingCustomerChecked = appPref.sendingCustomerFlag;
        slideButton.setCheckedWithNoChangeEvent(sendingCustomerChecked);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //入力フラグを設定する。
        AppPreferences pref = new AppPreferences(getApplicationContext());
        boolean flag = pref.sendingCustomerFlag;
        if (flag != sendingCustomerChecked) {
            flag = sendingCustomerChecked;
            pref.sendingCustomerFlag = flag;
            pref.saveAll();
        }
    }
}
