/*
 * Receives result intents for token refresh, token deletion and state changes, checks their
 * extras, and forwards them to overridable hooks that do nothing by default. Subclasses override
 * onTokenRefreshed, onTokenDeleted or onStateUpdated to react, while the base class only logs. An
 * intent with any other action, or with a missing extra, reaches no hook.
 */
package calvizo.pusna.push

import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService

/**
 * r2-pusna-rs からの処理実行通知を受け取るサービス
 */
open class PusnaRsObserver : JobIntentService() {

  companion object {
    /**
     * Only these three actions pass the check below; the request actions handled by PusnaRsService
     * are rejected.
     */
    private val ACTIONS = arrayOf(PusnaRsService.REFRESHED_TOKEN, PusnaRsService.DELETED_TOKEN, PusnaRsService.UPDATED_STATE)
  }

  override fun onHandleWork(intent: Intent) {
    try {
      if (!ACTIONS.contains(intent.action)) {
        Log.e("R2PusnaRs", "[observer] unknown action: ${intent.action}")
        return
      }
      Log.d("R2PusnaRs", "[observer] start with action: ${intent.action}")
      when (intent.action) {
        PusnaRsService.REFRESHED_TOKEN -> {
          val senderId = intent.getStringExtra("senderId")
          val pushToken = intent.getStringExtra("pushToken")
          // pushToken is checked first, so when both extras are missing only the token error is
          // logged.
          when {
            pushToken == null -> {
              Log.e("R2PusnaRs", "[observer] failed: PushToken is null")
            }
            senderId == null -> {
              Log.e("R2PusnaRs", "[observer] failed: SenderId is null")
            }
            else -> {
              Log.d("R2PusnaRs", "[observer] refreshed token: $senderId $pushToken")
              onTokenRefreshed(senderId, pushToken)
            }
          }
        }
        PusnaRsService.DELETED_TOKEN -> {
          val senderId = intent.getStringExtra("senderId")
          if (senderId == null) {
            Log.e("R2PusnaRs", "[observer] failed: SenderId is null")
          } else {
            Log.d("R2PusnaRs", "[observer] deleted token: $senderId")
            onTokenDeleted(senderId)
          }
        }
        PusnaRsService.UPDATED_STATE -> {
          // An extra of another type throws ClassCastException, which the catch below logs.
          val state = intent.getSerializableExtra("pusnaState") as RegistrationState?
          if (state == null) {
            Log.e("R2PusnaRs", "[observer] failed: PusnaRsState is null")
          } else {
            Log.d("R2PusnaRs", "[observer] updated state: ${state.name}")
            onStateUpdated(state)
          }
        }
      }
    } catch (ex: Exception) {
      // Exceptions from the hooks are also caught here, so a failing subclass hook is only logged.
      Log.w("R2PusnaRs", ex)
    }
  }

  /**
   * 一度登録したトークンを削除した時に実行する
   */
  open protected fun onTokenDeleted(senderId: String) {
    // do nothing
  }

  /**
   * トークンをリフレッシュした時に実行する
   */
  open protected fun onTokenRefreshed(senderId: String, token: String) {
    // do nothing
  }

  /**
   * 管理ステータスの変更時に実行する
   */
  open protected fun onStateUpdated(state: RegistrationState) {
    // do nothing
  }
}
