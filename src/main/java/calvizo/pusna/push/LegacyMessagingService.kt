/*
 * Handles messages in the older format, where only the data key message carries the text and the
 * title is always the app label. A message is dropped when push is disabled (after
 * onMessageSkipped is called) or when the message key is missing.
 */
package calvizo.pusna.push

import android.app.Notification
import android.app.PendingIntent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage

/**
 * 旧仕様の通知情報でメッセージ受信時のクラス
 */
open class LegacyMessagingService : BaseMessagingService() {

  /**
   * Builds the notification from the raw text alone; tapping it opens the app's launch activity.
   */
  open protected fun buildNotification(message: String?): Notification {
    val intent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName)

    val title = applicationInfo.loadLabel(packageManager)
    val content = message
    val build = NotificationCompat.Builder(this, getChannelId())
        .setSmallIcon(applicationInfo.icon)
        .setContentTitle(title)
        .setStyle(NotificationCompat.BigTextStyle().bigText(content))
        .setContentText(content)
        .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
        .setAutoCancel(true)

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      setChannelId(build).build()
    } else {
      build.build()
    }
  }

  open protected fun showNotification(message: String?) {
    val notificationId = 0
    // Id 0 is shared by every notification this service posts, so a newer message replaces the
    // older one.
    getNotificationManager()?.notify(notificationId, buildNotification(message))
  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    Log.d("R2PusnaRs", "[messaging service] message received.")
    if (!PusnaPreferences.isPushEnabled(applicationContext)) {
      Log.d("R2PusnaRs", "[messaging service] skipped message by non enable setting.")
      onMessageSkipped()
      return
    }

    // A message without this key posts nothing and calls no hook.
    if (remoteMessage.data.containsKey("message")) {
      Log.d("R2PusnaRs", "[messaging service] post message as notification.")
      showNotification(remoteMessage.data["message"])
    }
  }

  /**
   * ローカルの受信設定が無効な場合に呼び出す
   */
  open protected fun onMessageSkipped() {
    // do nothing
  }
}
