/*
 * Client entry point that prepares local state and queues registration work onto PusnaRsService.
 * start must be called first: the first call per process registers activity lifecycle callbacks
 * and queues INIT, while later calls and resume only retry a failed register or unregister. Every
 * call that reaches the server goes through the background queue. Errors from the Android version
 * check or anywhere else are logged rather than thrown.
 */
package calvizo.pusna.push

import android.app.Application
import android.content.Context
import android.util.Log
import calvizo.pusna.push.service.PushEnvironment
import calvizo.pusna.push.service.PusnaConfig

/**
 * r2-pusna-rs クライアント
 */
class PusnaRs private constructor(private val context: Context) {

  companion object {
    /**
     * Shared by all instances, since getInstance builds a new object on each call; this flag is
     * what limits INIT to once per process.
     */
    @Volatile
    private var initialized = false

    @JvmStatic fun getInstance(context: Context): PusnaRs = PusnaRs(context.applicationContext)
  }

  private val tokenStore = PushEnvironment(context)
  private val stateStore = PusnaStateManager(context)

  /**
   * Runs after tokenStore and stateStore are constructed, because property initializers and init
   * blocks run in declaration order.
   */
  init {
    PusnaConfig.initialize(context)
  }

  private var mAppInfo: AppInfo? = null
  private val appInfo: AppInfo
    get() {
      // Restored or created on first read, so setAppId, setDeviceId, start and register all share
      // one AppInfo for this instance.
      if (mAppInfo == null) {
        mAppInfo = AppInfo.AppInfoFactory.restoreOrCreate(context)
      }
      return mAppInfo as AppInfo
    }

  /**
   * Token の変更検知状況を確認し、必要に応じて FCM からトークンを強制的に再取得する
   */
  private fun refreshTokenIfNeeded() {
    val hasSenderIdChanged = tokenStore.hasSenderIdChanged()
    val isNoneState = RegistrationState.NONE == stateStore.getState()
    // Refresh is queued only when the sender ids changed and the state has already left NONE.
    if (hasSenderIdChanged && !isNoneState) {
      PusnaRsService.enqueue(context, PusnaRsService.REFRESH_TOKEN)
    }
  }

  /**
   * コンテキストが Application の場合のみアクティビティのライフサイクルコールバックを登録する
   */
  private fun registerLifecycleCallbacks() {
    if (context is Application) {
      context.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
    }
  }

  /**
   * 最後に基本の登録処理が失敗していたら復旧処理をする
   */
  private fun retryPendingAction() {
    when (stateStore.getState()) {
      RegistrationState.ERROR_REGISTER -> {
        val pushToken = PusnaPreferences.getPushToken(context)
        if (pushToken.isNullOrEmpty()) {
          // Queued before REGISTER so that a missing token is fetched first.
          PusnaRsService.enqueue(context, PusnaRsService.REFRESH_TOKEN)
        }
        register()
      }
      RegistrationState.ERROR_UNREGISTER -> {
        unregister()
      }
      else -> {
        // no operation
      }
    }
  }

  /**
   * r2-pusna-rs に SDK の登録を行う
   */
  @Synchronized fun start() {
    try {
      tokenStore.checkAndroidVersion()

      PusnaPreferences.clearLegacyPreferences(context)
      PusnaPreferences.migrateTokenPreference(context)
      PusnaPreferences.saveDefaultSdkVersion(context)

      stateStore.init()
      refreshTokenIfNeeded()

      // The steps above run on every call; only the first call per process continues past this
      // check.
      if (initialized) {
        retryPendingAction()
        return
      }

      registerLifecycleCallbacks()
      PusnaRsService.enqueue(context, PusnaRsService.INIT, appInfo)
      initialized = true
    } catch (ex: Exception) {
      Log.w("R2PusnaRs", ex)
    }
  }

  /**
   * Token 登録を行う
   */
  fun register() {
    try {
      tokenStore.checkAndroidVersion()
      PusnaRsService.enqueue(context, PusnaRsService.REGISTER, appInfo)
    } catch (ex: Exception) {
      Log.w("R2PusnaRs", ex)
    }
  }

  /**
   * 最後に基本の登録処理が失敗していたら復旧処理をする
   */
  fun resume() {
    if (initialized) {
      retryPendingAction()
    }
  }

  /**
   * アプリ識別に必要な情報を設定する
   */
  fun setAppId(appId: String): PusnaRs {
    if (appId.isNotEmpty()) {
      appInfo.setAppId(appId)
      PusnaPreferences.saveAppId(context, appId)
    }
    return this
  }

  /**
   * アプリ識別に必要な情報を設定する
   */
  fun setDeviceId(deviceId: String): PusnaRs {
    if (deviceId.isNotEmpty()) {
      appInfo.setDeviceId(deviceId)
      PusnaPreferences.saveDeviceId(context, deviceId)
    }
    return this
  }

  /**
   * Token 解除を行う
   */
  fun unregister() {
    try {
      tokenStore.checkAndroidVersion()
      PusnaRsService.enqueue(context, PusnaRsService.UNREGISTER)
    } catch (ex: Exception) {
      Log.w("R2PusnaRs", ex)
    }
  }
}
