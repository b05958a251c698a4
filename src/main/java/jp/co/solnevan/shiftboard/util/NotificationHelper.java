/*
 * Posts and cancels Android system notifications and manages their channels. Each method first
 * checks the NotificationManager and, when it is null, only logs to Crashlytics and returns.
 * postNotification builds a notification from optional text fields and a click Intent. On Oreo and
 * later it makes sure the remote push channel exists through createChannelIfAbsent, then replaces
 * any notification shown under the same id and records a push-boot analytics event.
 * recreateChannels deletes user channels whose sound differs from a given one, adds a new channel
 * in their place, and leaves the remote push channel alone.
 */
package jp.co.solnevan.shiftboard.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import app.util.StringUtils;

import jp.co.solnevan.shiftboard.NotificationChannelType;
import jp.co.solnevan.shiftboard.R;

public final class NotificationHelper {

    /**
     * Blank title, bigText or subText are left unset, and number only appears as a count when it
     * is 2 or more, so a caller passing 0 gets no count.
     */
    public static void postNotification(
            Context context,
            int id,
            String title,
            String bigText,
            String subText,
            int number,
            Intent pIntent){
        //クリック時のPendingIntentを作成
        PendingIntent pending = PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),
                pIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // 通知ビルダー作成
        final NotificationCompat.Builder builder = DialogHelper.isOreoOrLater() ?
                new NotificationCompat.Builder(context, NotificationChannelType.REMOTE.getId()) :
                new NotificationCompat.Builder(context, "");

        // The PendingIntent above uses the current time cast to int as its request code. Calls
        // made in different milliseconds therefore get separate PendingIntents, and
        // FLAG_UPDATE_CURRENT does not overwrite the extras of a notification posted earlier.
        builder.setContentIntent(pending);

        if (StringUtils.isNotBlank(title)) {
            builder.setContentTitle(title);
        }

        // bigText serves both as the collapsed one-line text and as the expanded BigTextStyle
        // body.
        if (StringUtils.isNotBlank(bigText)) {
            NotificationCompat.Style style = (new NotificationCompat.BigTextStyle())
                    .bigText(bigText);
            builder.setContentText(bigText);
            builder.setStyle(style);
        }

        if (StringUtils.isNotBlank(subText)) {
            builder.setSubText(subText);
        }

        builder.setSmallIcon(
                DialogHelper.isOreoOrLater() ?
                        R.drawable.notification_icon_for_oreo : R.drawable.notification_icon);
        builder.setColor(ContextCompat.getColor(context, R.color.icon_primary));
        if (number >= 2) {
            builder.setNumber(number);
        }

        // On Oreo and later the channel's own settings govern lights, sound and vibration, so
        // these defaults only take effect on older systems.
        builder.setDefaults(Notification.DEFAULT_LIGHTS
                | Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE);

        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        final NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        final Notification notificaion = builder.build();

        if (notificationManager == null) {
            FirebaseCrashlytics.getInstance().log("notificationManager is null");
            return;
        }

        // On Oreo and later the builder was bound to the remote channel id, so that channel is
        // created here if it does not exist yet. Before Oreo the empty channel id given to the
        // builder is not used.
        if (DialogHelper.isOreoOrLater()) {
            NotificationHelper.createChannelIfAbsent(
                    notificationManager,
                    NotificationChannelType.REMOTE.getId(),
                    NotificationChannelType.REMOTE.createChannel());
        }
        // Cancelling and then notifying with the same id replaces whatever was shown under that
        // id, so posts that share an id keep only the newest one.
        notificationManager.cancel(id);
        notificationManager.notify(id, notificaion);

        // The analytics argument is the Intent's notice kind extra when present, otherwise the
        // numeric id; for example, an Intent without the extra posted with id 3 logs 3.
        String noticeKind = null;
        if (pIntent != null) {
            noticeKind = pIntent.getStringExtra("shiftboard.KEY_NOTICE_KIND");
        }

        AnalyticsTracker.trackEventFormat(
                "delegate",
                AnalyticsTracker.TrackingEvents.PUSH_BOOT,
                noticeKind != null ? noticeKind : id);
    }

    /**
     * 指定idの通知を削除する.
     *
     * @param pAppContext アプリケーションコンテキスト
     * @param pId 通知ID
     */
    public static void cancelNotification(Context pAppContext, int pId) {
        NotificationManager notificationManager = ((NotificationManager) pAppContext.getSystemService(Context.NOTIFICATION_SERVICE));

        // With a null manager nothing is cancelled; the notification stays until it is cancelled
        // elsewhere.
        if (notificationManager == null) {
            FirebaseCrashlytics.getInstance().log("notificationManager is null");
            return;
        }

        notificationManager.cancel(pId);
    }
    /**
     * 指定idの通知チャンネルが無ければ、通知チャンネルを生成する
     *
     * @param pNotificationManager NotificationManager
     * @param pChannelId           通知チャンネルID
     * @param pOreoChannel         NotificationChannel
     */
    public static void createChannelIfAbsent(NotificationManager pNotificationManager,
                                             String pChannelId,
                                             NotificationChannel pOreoChannel) {
        if (pNotificationManager == null) {
            FirebaseCrashlytics.getInstance().log("notificationManager is null");
            return;
        }

        // getNotificationChannel returns null only when no channel has that id, and that is the
        // one case that leads to creation. An existing channel keeps its current settings.
        final NotificationChannel channel = pNotificationManager.getNotificationChannel(pChannelId);

        if (channel != null) {
            // 既に生成済みの通知チャンネルなら、作成しない
            return;
        }

        pNotificationManager.createNotificationChannel(pOreoChannel);
    }

    /**
     * 通知チャンネルの再生成.<br>
     * Push通知用以外で、サウンドが指定のものと異なる通知チャンネルを削除し、新規通知チャンネルを生成する.<br>
     * @param pNotificationManager NotificationManager
     * @param pNewUserNotificationChannel 新規通知チャンネルの生成
     * @param pToSound 通知サウンド
     */
    public static void recreateChannels(NotificationManager pNotificationManager,
                                        NotificationChannel pNewUserNotificationChannel,
                                        Uri pToSound) {
        // udpate notification channels
        if (pNotificationManager == null) {
            FirebaseCrashlytics.getInstance().log("notificationManager is null");
            return;
        }

        List<NotificationChannel> channels = pNotificationManager.getNotificationChannels();

        if (channels.isEmpty() ||
                (channels.size() == 1 && pNotificationManager.getNotificationChannel(NotificationChannelType.REMOTE.getId()) != null)) {
            // 通知チャンネルが無い、またはPush通知用の単一の通知チャンネル以外が無い場合、新規追加する.
            pNotificationManager.createNotificationChannel(pNewUserNotificationChannel);
            return;
        }
        // Otherwise every non-remote channel whose sound differs from pToSound is deleted and
        // pNewUserNotificationChannel is created. For example, with channels remote, A (sound X)
        // and B (sound Y) and pToSound X, only B is deleted.
        for (NotificationChannel pCurrentUserNotificationChannel : channels) {

            // RemoteのものはPush通知用なので、弄らない.
            if (NotificationChannelType.REMOTE.getId().equals(pCurrentUserNotificationChannel.getId())) {
                continue;
            }
            // サウンドが指定のものと同じ通知チャンネルは対象外とする.
            if (pToSound.equals(pCurrentUserNotificationChannel.getSound())) {
                continue;
            }

            pNotificationManager.deleteNotificationChannel(pCurrentUserNotificationChannel.getId());
            // 通知チャンネル再生成
            pNotificationManager.createNotificationChannel(pNewUserNotificationChannel);
        }
    }
}
