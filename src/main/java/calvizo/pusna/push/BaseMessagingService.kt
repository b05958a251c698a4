/*
 * Base Firebase messaging service that fetches a push token for every configured sender id, saves
 * and broadcasts each one, and queues registration again when Firebase reports a new token.
 * onCreate must run first, because it stores the NotificationManager that the channel helpers use;
 * until then they return null or skip registering the channel. Subclasses build notifications and,
 * on Android O and above, call setChannelId, which reuses the channel named by getChannelId or
 * creates it.
 */
package calvizo.pusna.push

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import calvizo.pusna.push.service.PushEnvironment
import calvizo.pusna.push.service.PusnaConfig

/**
 * 内部的な共通サービスクラス
 */
open class BaseMessagingService : FirebaseMessagingService() {

  /**
   * Set in onCreate and null until then.
   */
  private var mNotificationManager: NotificationManager? = null

  private fun fetchTokens() {
    val tokenStore = PushEnvironment(applicationContext)
    try {
      val senderIds = tokenStore.splitSenderIds(PusnaConfig.SenderIds.allSenderIds)
      for (senderId in senderIds) {
        Log.d("R2PusnaRs", "[FCM] getToken for sender id $senderId")

        // This is a blocking call. A null or empty token is skipped, so that sender id gets
        // nothing saved or broadcast.
        val pushToken = FirebaseInstanceId.getInstance().getToken(senderId, "FCM")
        if (!pushToken.isNullOrEmpty()) {
          PusnaPreferences.saveToken(applicationContext, senderId, pushToken)
          tokenStore.broadcastToken(senderId, pushToken)
        }
      }
      // Only reached if every sender id finished without an exception; any failure stops the loop
      // and leaves the saved id list unchanged.
      PusnaPreferences.saveAllSenderIds(applicationContext, PusnaConfig.SenderIds.allSenderIds)
    } catch (ex: Exception) {
      Log.w("R2PusnaRs", ex)
    }
  }

  open protected fun createChannel(): NotificationChannel {
    val name = resources.getString(R.string.r2pusna_channel_name)
    val description = resources.getString(R.string.r2pusna_channel_desc)
    val importance = NotificationManager.IMPORTANCE_DEFAULT

    val channel = NotificationChannel(getChannelId(), name, importance)
    channel.description = description

    mNotificationManager?.createNotificationChannel(channel)

    return channel
  }

  protected fun getChannel(): NotificationChannel? {
    return mNotificationManager?.getNotificationChannel(getChannelId())

  }

  protected fun getNotificationManager(): NotificationManager? {
    return mNotificationManager
  }

  @TargetApi(Build.VERSION_CODES.O)
  protected fun setChannelId(builder: NotificationCompat.Builder): NotificationCompat.Builder {
    // Looks up the existing channel first, so createChannel normally runs only when no channel
    // with this id is registered yet.
    return builder.setChannelId((getChannel() ?: createChannel()).id)
  }

  override fun onCreate() {
    super.onCreate()
    mNotificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
  }

  override fun onNewToken(token: String) {
    // The passed token is not used; tokens are fetched again for every sender id.
    fetchTokens()

    // トークンの更新検知したら新しいトークンを送信する
    val stateStore = PusnaStateManager(applicationContext)
    // Any state not listed, such as ERROR_UNREGISTER, queues no registration.
    when (stateStore.getState()) {
      RegistrationState.NONE, RegistrationState.REGISTERING,
      RegistrationState.REGISTERED, RegistrationState.ERROR_REGISTER -> {
        PusnaRsService.enqueue(applicationContext, PusnaRsService.REGISTER, AppInfo.AppInfoFactory.restoreAndRefreshToken(applicationContext))
      }
      else -> {  // do nothing
      }
    }
  }

  open protected fun getChannelId(): String {
    return "default_notification_channel"
  }
}
