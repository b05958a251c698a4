/*
 * Adds tab awareness over CommonActivity. onCreate reads the current TabDto and an optional header
 * title, setContentView selects that tab and applies the title, and every launched intent has the
 * current tab attached before CommonActivity's launch handling.
 */
package jp.co.solnevan.shiftboard.activity;

import android.content.Intent;
import android.os.Bundle;

import app.util.StringUtils;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dto.common.CommonDataDto;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.ViewHelper;

public abstract class BaseTabFragmentActivity extends CommonActivity {
    private TabDto currentTab;
    private String headerTitle;

    /**
     * The saved bundle wins over the intent, so after recreation the restored tab is kept; the
     * intent is read only when the bundle is null or lacks the entry. The header title comes only
     * from the intent's CommonDataDto.
     */
    private void readTabExtras(Bundle bundle) {
        Intent intent = getIntent();
        if (bundle != null) {
            this.currentTab = (TabDto) bundle.getParcelable(TabDto.class.getCanonicalName());
        }
        if (this.currentTab == null) {
            this.currentTab = (TabDto) intent.getParcelableExtra(TabDto.class.getCanonicalName());
        }
        CommonDataDto commonDataDto = (CommonDataDto) intent.getParcelableExtra(CommonDataDto.class.getCanonicalName());
        if (commonDataDto != null) {
            this.headerTitle = commonDataDto.value;
        }
    }

    protected TabDto getCurrentTab() {
        return this.currentTab;
    }

    protected void setHeaderTitle(int resId) {
        ViewHelper.setTextById(this, R.id.activity_common_header_title_text, getString(resId));
    }

    protected void setHeaderTitleText(String title) {
        ViewHelper.setTextById(this, R.id.activity_common_header_title_text, title);
    }

    @Override // jp.co.solnevan.shiftboard.activity.CommonActivity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        readTabExtras(bundle);
    }

    @Override // jp.co.solnevan.shiftboard.activity.CommonActivity, android.app.Activity
    public void setContentView(int layoutResId) {
        // super must run first: CommonActivity.setContentView creates the TabHost that selectTab
        // uses.
        super.setContentView(layoutResId);
        // With no tab known, the shift tab is selected and any header title read from the intent
        // is not applied.
        if (this.currentTab == null) {
            selectTab(R.id.btn_tab_shift);
            return;
        }
        selectTab(this.currentTab.buttonId);
        if (StringUtils.isNotBlank(this.headerTitle)) {
            ViewHelper.setTextById(this, R.id.activity_common_header_title_text, this.headerTitle);
        }
    }

    @Override // android.app.Activity, jp.co.solnevan.shiftboard.activity.CommonActivity
    public void startActivityForResult(Intent intent, int requestCode) {
        // Passes currentTab, which is null when neither the bundle nor the intent supplied one.
        ActivityUtil.attachTabExtra(this.currentTab, intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }
}
