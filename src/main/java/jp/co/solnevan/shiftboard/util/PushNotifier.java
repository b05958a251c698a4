/*
 * Turns an incoming push payload, a JSON string, into either a system notification or an in-app
 * broadcast. dispatchNotice reads the integer noticeKind and picks a notify method through the
 * DialogHelper range checks. Each notify method parses the same JSON again for msg and noticeKind
 * and, if a key is missing, records the exception to Crashlytics and stops. Whether
 * ShiftboardApplication reports the app as resumed decides the path: the shift and group handlers
 * then call showNotification, the message and cassette handlers only broadcast, and the general
 * notice and default handlers always post through NotificationHelper with a SplashActivity-based
 * Intent. Message notifications use id 3 and the others id 1, so a newer post replaces an older
 * one with the same id.
 */
package jp.co.solnevan.shiftboard.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.InstallId;

import jp.co.solnevan.shiftboard.NotificationChannelType;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ShiftboardApplication;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.activity.StartFromCampaignPushActivity;
import jp.co.solnevan.shiftboard.activity.notice.NoticeDenialActivity;
import jp.co.solnevan.shiftboard.activity.notice.NoticeNotificationListActivity;
import jp.co.solnevan.shiftboard.dto.system.SystemLaunchDto;

import org.json.JSONException;
import org.json.JSONObject;

import calvizo.pusna.push.PusnaRs;

/**
 * 通知
 *
 */
public class PushNotifier {


    /**
     * その他のお知らせ
     *
     * @param pJsonString
     */
    private static void notifyNotice(Context pContext, String pJsonString) {
        // The title is always the app name; the payload supplies only msg and noticeKind, and a
        // missing key aborts without posting anything.
        String title = pContext.getString(R.string.app_name);
        String text  = "";
        String noticeKind = "";

        try {
            JSONObject json = new JSONObject(pJsonString);
            noticeKind = json.getString("noticeKind");
            text = json.getString(  "msg" );

        } catch ( JSONException e ) {
            // 発生しないはずの、例外が発生した場合は、アラートだけ
            FirebaseCrashlytics.getInstance().recordException( e );
            return;
        }

        // The default target is SplashActivity with boot pattern 0. When the app is resumed it is
        // replaced by a new StartFromCampaignPushActivity Intent, so in that case the boot pattern
        // extra is dropped and the notice kind also goes in as the web view page key.
        Intent intent = (new Intent(pContext, SplashActivity.class));
        intent.putExtra("shiftboard.KEY_BOOT_PATTERN", 0);

        // The application context must be a ShiftboardApplication, or this cast throws
        // ClassCastException.
        if (((ShiftboardApplication) pContext.getApplicationContext()).isResumed()) {
            intent = (new Intent(pContext, StartFromCampaignPushActivity.class));
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(
                    "shiftboard.KEY_SHOW_TO_WEBVIEW_PAGE",
                    noticeKind);
        }
        // The extras and the CLEAR_TOP flag added from here on apply to whichever Intent was
        // chosen above.
        intent.putExtra(
                SystemLaunchDto.class.getCanonicalName(),
                new SystemLaunchDto().setAdvancedMode());

        intent.putExtra(
                "shiftboard.KEY_NOTICE_KIND",
                noticeKind);

        intent.putExtra(
                "shiftboard.KEY_MOVE_TO_WEBVIEW",
                true);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Posted in both the resumed and non-resumed cases, under id 1, with the app name as both
        // title and subtext and no count.
        NotificationHelper.postNotification(
                pContext,
                1,
                title,
                text,
                title,
                0,
                intent);
    }





    /**
     * カセットからの お知らせ
     *
     * @param pJsonString
     */
    private static void notifyCassetteNotice(Context pContext, String pJsonString, String casseteId) {
        String title = pContext.getString(R.string.app_name);
        String text  = "";
        String noticeKind = "";

        try {
            JSONObject json = new JSONObject(pJsonString);
            text  	  = json.getString( "msg" );
            noticeKind = json.getString("noticeKind");
        } catch ( JSONException e ) {
            // 発生しないはずの、例外が発生した場合は、アラートだけ
            FirebaseCrashlytics.getInstance().recordException( e );
            return;
        }

        // While the app is resumed no system notification is shown; only the in-app message
        // broadcast is sent, and it carries no extras.
        if (((ShiftboardApplication) pContext.getApplicationContext()).isResumed()) {
            // Actionを設定する
            Intent intentBrodcast = new Intent();
            intentBrodcast.setAction("shiftboard.BROADCAST_RECEIVE_MESSAGE_NOTIFICATION");
            // Broadcatを投げる
            pContext.sendBroadcast(intentBrodcast);
        } else {
            Intent	intent	= (new Intent(pContext,SplashActivity.class));
            // setFlags replaces any existing flags instead of adding to them, which leaves
            // CLEAR_TOP as the only flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(
                    SystemLaunchDto.class.getCanonicalName(),
                    new SystemLaunchDto().setAdvancedMode());

            intent.putExtra("shiftboard.KEY_NOTICE_KIND", noticeKind);

            // The transitions nest: SplashActivity gets NoticeNotificationListActivity under the
            // transition key, and that Intent in turn carries NoticeDenialActivity with the
            // cassette id under the same key.
            final Intent deniedTransition = new Intent(pContext, NoticeDenialActivity.class);
            deniedTransition.putExtra( "shiftboard.KEY_CASSETTE_ID", casseteId);

            final Intent transitionAfterDenied = new Intent(pContext, NoticeNotificationListActivity.class);
            transitionAfterDenied.putExtra("shiftboard.KEY_TRANSITION", deniedTransition);

            intent.putExtra("shiftboard.KEY_TRANSITION", transitionAfterDenied);
            intent.putExtra( "shiftboard.KEY_MOVE_TO_TAB_SETTING", true );

            NotificationHelper.postNotification(
                    pContext,
                    1,
                    title,
                    text,
                    title,
                    0,
                    intent);

        }
    }
    /**
     * グループの新規作成
     *
     * @param pJsonString
     */
    private static void notifyCreateGroup(Context pContext, String pJsonString) {

        String title = pContext.getString(R.string.app_name);
        String text  = "";
        String noticeKind = "";

        try {
            JSONObject json = new JSONObject(pJsonString);
            noticeKind = json.getString("noticeKind");
            text  	   = json.getString("msg");

        } catch ( JSONException e ) {
            // 発生しないはずの、例外が発生した場合は、アラートだけ
            FirebaseCrashlytics.getInstance().recordException( e );
            return;
        }

        // When the app is resumed, showNotification posts a notification whose click sends the
        // notification_clicked broadcast instead of opening an activity. Otherwise a
        // SplashActivity Intent with KEY_MOVE_TO_CREATE_GROUP is posted.
        if (((ShiftboardApplication) pContext.getApplicationContext()).isResumed()) {
            showNotification(pContext, title, text, noticeKind, 1);
        } else {
            Intent intent	= (new Intent(pContext,SplashActivity.class));
            intent.putExtra(
                    SystemLaunchDto.class.getCanonicalName(),
                    new SystemLaunchDto().setAdvancedMode());
            intent.putExtra( "shiftboard.KEY_BOOT_PATTERN",	0 );
            intent.putExtra( "shiftboard.KEY_MOVE_TO_CREATE_GROUP", true );
            intent.putExtra( "shiftboard.KEY_NOTICE_KIND", noticeKind );
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

            NotificationHelper.postNotification(
                    pContext,
                    1,
                    title,
                    text,
                    title,
                    0,
                    intent);
        }
    }

    /**
     * メッセージ通知
     *
     * @param pJsonString String
     */
    private static void notifyMessage(Context pContext, String pJsonString) {

        // Unlike the other handlers, the title comes from the payload, and roomId and roomType are
        // also required; if any one is missing, nothing is shown.
        String	title = "",
                text  = "",
                noticeKind = "",
                roomId = "",
                roomType = "";

        try {
            JSONObject json = new JSONObject( pJsonString );
            title = json.getString("title");
            text  = json.getString("msg");
            noticeKind = json.getString("noticeKind");
            roomId = json.getString("roomId");
            roomType = json.getString("roomType");

        } catch ( JSONException e ) {
            // 発生しないはずの、例外が発生した場合は、アラートだけ
            FirebaseCrashlytics.getInstance().recordException( e );
            return;
        }
        // The resumed case sends the same broadcast action as the cassette handler and posts no
        // notification.
        if (((ShiftboardApplication) pContext.getApplicationContext()).isResumed()) {
            // Actionを設定する
            Intent intentBrodcast = new Intent();
            intentBrodcast.setAction("shiftboard.BROADCAST_RECEIVE_MESSAGE_NOTIFICATION");
            // Broadcatを投げる
            pContext.sendBroadcast(intentBrodcast);

        } else {
            Intent intent = (new Intent(pContext, SplashActivity.class));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("shiftboard.KEY_BOOT_PATTERN", 0);
            intent.putExtra(
                    SystemLaunchDto.class.getCanonicalName(),
                    new SystemLaunchDto().setAdvancedMode());
            intent.putExtra("shiftboard.KEY_NOTICE_KIND", noticeKind);

            // The payload title fills the room name and store name extras as well as the
            // notification title.
            intent.putExtra("shiftboard.KEY_MOVE_TO_MESSAGE_DETAIL", true);
            intent.putExtra("keyRoomId", roomId);
            intent.putExtra("keyRoomName", title);
            intent.putExtra("keyTypeFlag", roomType);
            intent.putExtra("keyStoreName", title);

            // Id 3 keeps message notifications apart from the id-1 notices, so a message neither
            // replaces a pending notice nor is replaced by one.
            NotificationHelper.postNotification(
                    pContext,
                    3,
                    title,
                    text,
                    title,
                    0,
                    intent);
        }
    }

    /**
     * 自分シフト追加/更新/削除
     *
     * @param pJsonString
     */
    private static void notifyMyShift(Context pContext, String pJsonString) {
        String title = pContext.getString(R.string.app_name);
        String text  = "";
        String noticeKind = "";

        try {
            JSONObject json = new JSONObject(pJsonString);
            noticeKind = json.getString("noticeKind");
            text 	   = json.getString("msg");

        } catch ( JSONException e ) {
            // 発生しないはずの、例外が発生した場合は、アラートだけ
            FirebaseCrashlytics.getInstance().recordException( e );
            return;
        }

        // Same split as notifyCreateGroup, except that KEY_MOVE_TO_MY_SHIFT is set instead of
        // KEY_MOVE_TO_CREATE_GROUP.
        if (((ShiftboardApplication) pContext.getApplicationContext()).isResumed()) {
            showNotification(pContext, title, text, noticeKind, 1);
        } else {
            Intent intent = (new Intent(pContext, SplashActivity.class));
            intent.putExtra(
                    SystemLaunchDto.class.getCanonicalName(),
                    new SystemLaunchDto().setAdvancedMode());
            intent.putExtra("shiftboard.KEY_BOOT_PATTERN", 0);
            intent.putExtra("shiftboard.KEY_MOVE_TO_MY_SHIFT", true);
            intent.putExtra("shiftboard.KEY_NOTICE_KIND", noticeKind);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            NotificationHelper.postNotification(
                    pContext,
                    1,
                    title,
                    text,
                    title,
                    0,
                    intent);

        }
    }

    /**
     * 通知
     *
     * @param pJsonString
     */
    private static void notifyDefault(Context pContext, String pJsonString) {

        // This is also dispatchNotice's fallback, so it can receive payloads that already failed
        // there. It parses again and, if msg or noticeKind is missing, records the exception and
        // posts nothing.
        String title = pContext.getString(R.string.app_name);
        String text  = "";
        String noticeKind = "";

        try {
            JSONObject json = new JSONObject(pJsonString);
            text  = json.getString( "msg" );
            noticeKind = json.getString("noticeKind");
        } catch ( JSONException e ) {
            // 発生しないはずの、例外が発生した場合は、アラートだけ
            FirebaseCrashlytics.getInstance().recordException( e );
            return;
        }

        // There is no resume check, so the notification is always posted. Its Intent uses NEW_TASK
        // with RESET_TASK_IF_NEEDED, set through setFlags, in place of the CLEAR_TOP used by the
        // other handlers.
        Intent	intent	= (new Intent(pContext,SplashActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra(
                SystemLaunchDto.class.getCanonicalName(),
                new SystemLaunchDto().setAdvancedMode());
        intent.putExtra("shiftboard.KEY_NOTICE_KIND", noticeKind);

        NotificationHelper.postNotification(
                pContext,
                1,
                title,
                text,
                title,
                0,
                intent);

    }


    /**
     * 指定Actionのブロードキャストを送るPendingIntentを生成する
     *
     * @param pContext Context
     * @param pMessage String
     * @return PendingIntent
     */
    private static PendingIntent createClickPendingIntent(Context pContext, String pMessage) {
        // Actionを設定する
        Intent intent = new Intent();
        intent.setAction(pMessage);
        // setPackage limits delivery of the broadcast to receivers in this app.
        intent.setPackage(pContext.getPackageName());
        // Request code 0 with the same action gives an equal Intent, so repeated calls get back
        // the same immutable PendingIntent rather than a new one.
        return PendingIntent.getBroadcast(pContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }



    /**
     * プッシュ通知の登録処理
     */
    public static void registerPushService(Context pContext) {

        // The install id from InstallId becomes the PusnaRs device id; the client is configured on
        // the application context with the app id from resources before start is called.
        String deviceId = InstallId.getInstallId(pContext);

        PusnaRs.getInstance(pContext.getApplicationContext())
                .setAppId(pContext.getString(R.string.pusna_rs_appid))
                .setDeviceId(deviceId)
                .start();

    }

    /**
     * プッシュ通知を処理を関数を選択
     * @param message The pusna_rs library has a json file object
     */
    public static void dispatchNotice(Context pContext, String message) {
        try{
            JSONObject json = new JSONObject(message);

            // getInt throws JSONException when noticeKind is absent or not numeric, which sends
            // the payload to the catch below.
            int noticeKind = json.getInt(  "noticeKind" );

            // The ranges are checked in order from 1000 to 5000 and the first match wins; a kind
            // that none of them accepts goes to notifyDefault.
            if(DialogHelper.isStatus1000Range(noticeKind)){
                // その他の通知
                notifyNotice(pContext,message);

            }else if(DialogHelper.isStatus2000Range(noticeKind)){
                // 自分シフト追加/更新/削除
                notifyMyShift(pContext,message);

            }else if(DialogHelper.isStatus3000Range(noticeKind)){
                // グループの新規作成
                notifyCreateGroup(pContext,message);

            }else if(DialogHelper.isStatus4000Range(noticeKind)){
                // メッセージ
                notifyMessage(pContext,message);

            }else if(DialogHelper.isStatus5000Range(noticeKind)){
                // カセットからのお知らせ
                final String casseteId = json.getString("casseteId");
                // casseteId is read only for the 5000 range; if it is missing, the cassette
                // handler is skipped and the catch passes the payload to notifyDefault.
                notifyCassetteNotice(pContext, message, casseteId);

            }else{
                // リストに無ければ通知のみ
                notifyDefault(pContext, message);
            }

        }catch( JSONException error ) {
            // notifyDefault runs before the error is recorded. If the message is not valid JSON it
            // fails there as well, so Crashlytics gets two records and no notification appears.
            notifyDefault(pContext, message);

            FirebaseCrashlytics.getInstance().recordException( error );
        }

    }


    /**
     * Its callers pass the notice kind as saitekiId. It is stored in preferences under
     * KEY_NOTIFICATION_ID before posting, overwriting any earlier value, and the notification
     * always uses the remote channel id.
     */
    private static void showNotification(Context pContext, String pTitle, String pText, String saitekiId, int pId){
        // お知らせIDを一時的に保管
        PreferenceHelper.putStringPreference(
                pContext,
                "KEY_NOTIFICATION_ID",
                saitekiId);

        // 通知を作成して通知センタに送る
        Notification notif = (new NotificationCompat.Builder( pContext, NotificationChannelType.REMOTE.getId() ))
                // 通知領域に表示されるアプリ名の右の時間
                .setWhen( System.currentTimeMillis() )

                // 通知を振った後に自動でキャンセルするかどうか(クリックしたときはこっちしっかり消すようにする)
                .setAutoCancel( true )

                // 左の小アイコン
                .setSmallIcon( DialogHelper.isOreoOrLater() ?
                        R.drawable.notification_icon_for_oreo : R.drawable.notification_icon)
                .setColor(ContextCompat.getColor( pContext ,R.color.icon_primary))


                // 通知のタイトル
                .setContentTitle(pTitle)

                // 通知本文
                .setContentText( pText )

                // 通知をクリックしたときに呼ばれる処理
                .setContentIntent( createClickPendingIntent(
                        pContext,
                        "notification_clicked") )

                .build();

        // 通知センタのインスタンスを取得
        NotificationManager manager =
                (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // On Oreo and later the push channel must exist before notify, as in postNotification.
        if (DialogHelper.isOreoOrLater()) {
            NotificationHelper.createChannelIfAbsent(
                    manager,
                    NotificationChannelType.REMOTE.getId(),
                    NotificationChannelType.REMOTE.createChannel());
        }

        // 念のため既存の通知を削除
        manager.cancel( pId );

        // 通知センタに作成した通知を登録
        manager.notify( pId , notif );

        // Logs the push-boot event with an empty category instead of the delegate category used by
        // postNotification, with the notice kind as its argument.
        AnalyticsTracker.trackEventFormat(
                "",
                AnalyticsTracker.TrackingEvents.PUSH_BOOT,
                saitekiId);
    }
}
