/*
 * Handles a click on one of the app's notifications. It sends the app's finish broadcast, then
 * starts SplashActivity in advanced mode. The notice kind is read from preferences, and it decides
 * whether the splash screen is told to go to my-shift or to create-group.
 */
package jp.co.solnevan.shiftboard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.solnevan.shiftboard.ShiftboardApplication;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.dto.system.SystemLaunchDto;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

/**
 * 通知クリックレシーバ
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The stored value must parse as an int, or parseInt throws before the action is checked.
        int noticeKindFromPref = Integer.parseInt(PreferenceHelper.getStringPreference(context, "KEY_NOTIFICATION_ID"));
        switch (action) {
            case "notification_clicked":
                AppUtils.sendFinishBroadcast(context);
                SystemLaunchDto dto = new SystemLaunchDto();
                dto.setAdvancedMode();
                Intent splashIntent = new Intent(context, SplashActivity.class);
                splashIntent.putExtra("shiftboard.KEY_BOOT_PATTERN", 0);
                // Boot pattern 1 is set only when the application reports itself resumed and
                // DialogHelper puts the kind in both the 2000 and the 3000 range. Otherwise it
                // stays 0.
                if (((ShiftboardApplication) context.getApplicationContext()).isResumed()
                        && DialogHelper.isStatus2000Range(noticeKindFromPref)
                        && DialogHelper.isStatus3000Range(noticeKindFromPref)) {
                    //アプリケーションの起動状態を判断してActivityの呼び出し方を変える
                    splashIntent.putExtra("shiftboard.KEY_BOOT_PATTERN", 1);
                }
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context. CLEAR_TOP removes any activities above an existing SplashActivity in
                // the task.
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                splashIntent.putExtra(SystemLaunchDto.class.getCanonicalName(), dto);
                splashIntent.putExtra("shiftboard.KEY_NOTICE_KIND", noticeKindFromPref);
                // SplashActivity is started only for kinds in the 2000 or 3000 range. For any
                // other kind the click only sends the finish broadcast.
                if (DialogHelper.isStatus2000Range(noticeKindFromPref)) {
                    splashIntent.putExtra("shiftboard.KEY_MOVE_TO_MY_SHIFT", true);
                    context.startActivity(splashIntent);
                } else if (DialogHelper.isStatus3000Range(noticeKindFromPref)) {
                    splashIntent.putExtra("shiftboard.KEY_MOVE_TO_CREATE_GROUP", true);
                    context.startActivity(splashIntent);
                }
                break;

        }
    }
}
