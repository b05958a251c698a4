/*
 * Turns each incoming Firebase message into a notification when push is enabled in local
 * preferences, and otherwise calls the onMessageSkipped hook instead. The build and show steps are
 * both open, so subclasses can change how the notification looks or how it is posted.
 */
package calvizo.pusna.push

import android.app.Notification
import android.app.PendingIntent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage

open class DefaultMessagingService : BaseMessagingService() {

  /**
   * リモートメッセージから通知を生成する
   */
  open protected fun buildNotification(remoteMessage: RemoteMessage): Notification {
    val intent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName)

    val notification = remoteMessage.notification
    // The notification payload wins over data. A message with a notification block but no title
    // shows no title, even if data holds one.
    val title = if (notification != null) notification.title else remoteMessage.data["title"]
    val content = if (notification != null) notification.body else remoteMessage.data["body"]
    val build = NotificationCompat.Builder(this, getChannelId())
        .setSmallIcon(applicationInfo.icon)
        .setContentTitle(title)
        .setStyle(NotificationCompat.BigTextStyle().bigText(content))
        .setContentText(content)
        .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
        .setAutoCancel(true)

    // On Android O and above, the channel is looked up or created before building, so the channel
    // id given to the builder exists.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      setChannelId(build).build()
    } else {
      build.build()
    }
  }

  /**
   * 通知タスクを実行する
   */
  open protected fun showNotification(remoteMessage: RemoteMessage) {
    val notification = buildNotification(remoteMessage)
    // A fixed id, so each new message replaces the notification still showing.
    val notificationId = 0
    getNotificationManager()?.notify(notificationId, notification)
  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    Log.d("R2PusnaRs", "[messaging service] message received.")
    if (!PusnaPreferences.isPushEnabled(applicationContext)) {
      Log.d("R2PusnaRs", "[messaging service] skipped message by non enable setting.")
      onMessageSkipped()
      return
    }

    Log.d("R2PusnaRs", "[messaging service] post message as notification.")
    showNotification(remoteMessage)
  }

  /**
   * ローカルの受信設定が無効な場合に呼び出す
   */
  open protected fun onMessageSkipped() {
    // do nothing
  }
}
