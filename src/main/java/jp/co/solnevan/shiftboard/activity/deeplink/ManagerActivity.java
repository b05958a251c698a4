/*
 * Entry activity for custom-scheme and QR-code deep links. It clears three salary backup
 * preference entries, then either relaunches itself into a new task or hands the URI to the
 * base-class handlers, finishing unless a store registration request is still running.
 */
package jp.co.solnevan.shiftboard.activity.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

public class ManagerActivity extends BaseDeepLinkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final Uri deeplinkUri = intent.getData();


        PreferenceHelper.removePreference(this, "SALARY_BACKUP_TAB_MODE");
        PreferenceHelper.removePreference(this, "SALARY_BACKUP_CURRENT_TIME_MILLS");
        PreferenceHelper.removePreference(this, "SALARY_BACKUP_BACKUP_TIME_MILLS");

        // Without NEW_TASK, the intent is copied with NEW_TASK and CLEAR_TOP and restarted, so the
        // second run reaches the handler branches instead.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {

            final Intent intentForSplash = new Intent(intent);
            intentForSplash.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityUtil.startActivityClearTop(this, intentForSplash);
            finish();
        } else if (handleSchemeLink(deeplinkUri)) {
            finish();
        } else if (handleQrCodeLink(deeplinkUri) && !storeRegisterPending) {
            finish();
        }
    }
}
