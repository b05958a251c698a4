/*
 * Builds the common screen base over BaseFragmentActivity. setContentView creates a TabHost, which
 * is registered on resume and unregistered on pause. The selected tab id reaches the next activity
 * through the "StaticCurrentTab" extra, which that activity's setContentView reads back. Launches
 * are limited to one per valid resume. On resume, a date outside the valid range shows an error
 * dialog and skips tab and launch handling.
 */
package jp.co.solnevan.shiftboard.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.util.StringUtils;

import jp.co.solnevan.shiftboard.activity.login.AccountRegistrationInstructActivity;
import jp.co.solnevan.shiftboard.activity.login.BeforeLoginTopActivity;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.view.TabHost;

public abstract class CommonActivity extends BaseFragmentActivity {
    /**
     * Compared by simple class name; resumed activities with these names hide the tab holder.
     */
    private static final String[] tabExemptActivities = {SplashActivity.class.getSimpleName(), BeforeLoginTopActivity.class.getSimpleName(), AccountRegistrationInstructActivity.class.getSimpleName()};
    protected AlertDialog alertDialog;
    protected AlertDialog dialog;
    protected boolean launchAllowed = true;
    protected boolean restored = false;
    protected TabHost tabHost;

    // Adds Intent.FLAG_ACTIVITY_NO_ANIMATION.
    private void setNoAnimation(Intent intent) {
        intent.setFlags(intent.getFlags() | 65536);
    }

    @Override // android.app.Activity, jp.co.solnevan.shiftboard.activity.BaseFragmentActivity
    public void finish() {
        // Hides the keyboard before BaseFragmentActivity marks the controller finished.
        hideKeyboard();
        super.finish();
    }

    public TabHost getTabHost() {
        return this.tabHost;
    }

    /**
     * Both menu hooks report the event handled without building a menu or reacting to any item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return true;
    }

    public void selectTab(int tabId) {
        // Requires setContentView to have run first; before that tabHost is null.
        this.tabHost.selectTab(tabId);
    }

    /**
     * Unless force is true, a dialog already showing is left in place and no second one is
     * created; otherwise the field is replaced by the newly shown dialog.
     */
    public void showErrorDialog(boolean force) {
        if (!force) {
            AlertDialog currentDialog = this.dialog;
            if (currentDialog != null && currentDialog.isShowing()) {
                return;
            }
        }
        this.dialog = DialogHelper.showInvalidDateOnResumeDialog(this);
    }

    @Override // jp.co.solnevan.shiftboard.activity.BaseFragmentActivity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Records whether the activity was recreated from saved state.
        this.restored = bundle != null;
    }

    @Override // jp.co.solnevan.shiftboard.activity.BaseFragmentActivity
    protected void onPause() {
        super.onPause();
        TabHost tabHost2 = this.tabHost;
        if (tabHost2 != null) {
            tabHost2.unregister();
        }
    }

    @Override // jp.co.solnevan.shiftboard.activity.BaseFragmentActivity
    protected void onResume() {
        super.onResume();
        // Returning here leaves launchAllowed and the tab host as they were: a launch blocked
        // before the pause stays blocked and the tab host is not registered.
        if (!DialogHelper.isDateInValidRange()) {
            showErrorDialog(false);
            return;
        }
        this.launchAllowed = true;
        if (this.tabHost != null) {
            // The loop stops at the first name match; registration below happens for exempt and
            // other screens alike.
            String simpleName = getClass().getSimpleName();
            String[] strArr = tabExemptActivities;
            int length = strArr.length;
            int i2 = 0;
            while (true) {
                if (i2 >= length) {
                    break;
                } else if (strArr[i2].equals(simpleName)) {
                    this.tabHost.hideTabHolder();
                    break;
                } else {
                    i2++;
                }
            }
            this.tabHost.register();
        }
    }

    @Override // jp.co.solnevan.shiftboard.activity.BaseFragmentActivity, android.app.Activity
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        this.tabHost = new TabHost(this);
        // A new TabHost replaces any earlier one on every call; the id defaults to 0 when the
        // extra is absent.
        this.tabHost.selectedTabId = getIntent().getIntExtra("StaticCurrentTab", 0);
    }

    @Override // android.app.Activity
    public void startActivityFromChild(Activity activity, Intent intent, int requestCode) {
        setNoAnimation(intent);
        super.startActivityFromChild(activity, intent, requestCode);
    }

    @Override // android.app.Activity, jp.co.solnevan.shiftboard.activity.BaseFragmentActivity
    public void startActivityForResult(Intent intent, int requestCode) {
        // One launch per resume: the flag is cleared here and set again in onResume or when the
        // launch throws. Calls made before then are dropped without starting anything.
        if (this.launchAllowed) {
            this.launchAllowed = false;
            ComponentName component = intent.getComponent();
            if (component != null && !StringUtils.isBlank(component.getClassName())) {
                String className = component.getClassName();
                if (MyShiftTopActivity.class.getCanonicalName().equals(className)) {
                    hideKeyboard();
                }
            }
            TabHost tabHost2 = this.tabHost;
            if (tabHost2 != null) {
                intent.putExtra("StaticCurrentTab", tabHost2.selectedTabId);
            }
            // Restoring the flag before rethrowing keeps a failed launch from blocking every later
            // one.
            try {
                super.startActivityForResult(intent, requestCode);
            } catch (RuntimeException e) {
                this.launchAllowed = true;
                throw e;
            }
        }
    }

    @Override // android.app.Activity
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        setNoAnimation(intent);
        return super.startActivityIfNeeded(intent, requestCode);
    }
}
