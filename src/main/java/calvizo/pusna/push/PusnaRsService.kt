/*
 * Background worker that runs each queued request (init, register, unregister, send, token
 * refresh) against a new PushRegistrar. Callers use enqueue, which packs the action and an
 * optional AppInfo into an intent. onHandleWork then checks the action, and the AppInfo where the
 * action needs one, before calling the registrar. Exceptions are logged, not thrown back.
 */
package calvizo.pusna.push

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService

/***
 * r2-pusna-rs への接続処理を実行するサービス
 */
class PusnaRsService : JobIntentService() {

  companion object {
    const val INIT = "calvizo.pusna.rs.action.INIT"
    const val REGISTER = "calvizo.pusna.rs.action.REGISTER"
    const val UNREGISTER = "calvizo.pusna.rs.action.UNREGISTER"
    const val SEND = "calvizo.pusna.rs.action.SEND"

    const val REFRESH_TOKEN = "calvizo.pusna.rs.action.REFRESH_TOKEN"
    /**
     * These result actions are not handled here; they are outside ACTIONS and would be logged as
     * unknown.
     */
    const val REFRESHED_TOKEN = "calvizo.pusna.rs.action.REFRESHED_TOKEN"
    const val DELETED_TOKEN = "calvizo.pusna.rs.action.DELETED_TOKEN"
    const val UPDATED_STATE = "calvizo.pusna.rs.action.UPDATED_STATE"

    fun enqueue(context: Context, action: String, appInfo: AppInfo? = null) {
      val intent = Intent(action)
      if (appInfo != null) {
        intent.putExtra("appInfo", appInfo)
      }
      // All work for this service shares job id 1000.
      enqueueWork(context, PusnaRsService::class.java, 1000, intent)
    }

    private val ACTIONS = arrayOf(INIT, REGISTER, UNREGISTER, SEND, REFRESH_TOKEN)
  }

  override fun onHandleWork(intent: Intent) {
    try {
      if (!ACTIONS.contains(intent.action)) {
        Log.e("R2PusnaRs", "[service] unknown action: ${intent.action}")
        return
      }
      Log.d("R2PusnaRs", "[service] start with action: ${intent.action}")
      // This is a safe cast, so a missing or wrongly typed extra becomes null, and INIT, REGISTER
      // or SEND then logs an error instead of running.
      val appInfo = intent.getSerializableExtra("appInfo") as? AppInfo?
      val pushRegistrar = PushRegistrar(applicationContext)
      when (intent.action) {
        INIT -> {
          if (appInfo == null) {
            Log.e("R2PusnaRs", "[service] failed: AppInfo is null")
          } else {
            pushRegistrar.initialize(appInfo)
          }
        }
        REGISTER -> {
          if (appInfo == null) {
            Log.e("R2PusnaRs", "[service] failed: AppInfo is null")
          } else {
            pushRegistrar.register(appInfo)
          }
        }
        // UNREGISTER and REFRESH_TOKEN run without an AppInfo.
        UNREGISTER -> {
          pushRegistrar.unregister()
        }
        SEND -> {
          if (appInfo == null) {
            Log.e("R2PusnaRs", "[service] failed: AppInfo is null")
          } else {
            pushRegistrar.send(appInfo)
          }
        }
        REFRESH_TOKEN -> {
          pushRegistrar.refreshTokens()
        }
      }
    } catch (ex: Exception) {
      Log.w("R2PusnaRs", ex)
    }
  }
}
