/*
 * Reads and writes push SDK settings in three private SharedPreferences files, each opened lazily
 * by its own nested holder. The app-wide file is named after the package. A registration file
 * holds the sender id, the sender id list and one token per sender id, and an SDK file holds ids,
 * state, launch counters and versions. Every save commits synchronously and returns whether the
 * write succeeded. clearLegacyPreferences and migrateTokenPreference move older stored data into
 * this layout, and PusnaStateManager keeps its registration state through getState, getNewState,
 * saveState and saveNewState.
 */
package calvizo.pusna.push

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import java.io.File
import logging.core.Logger
import calvizo.pusna.push.service.PushEnvironment

/**
 * Lint's preference for apply() is silenced because every writer here uses commit(), which writes
 * synchronously and reports the result.
 */
@SuppressLint("ApplySharedPref")
object PusnaPreferences {

    private object AppPrefs {
        private var prefs: SharedPreferences? = null

        /**
         * The first Context passed in opens the file; later calls return the cached instance
         * whatever Context they pass, and the other two holders work the same way.
         */
        fun getPrefs(context: Context): SharedPreferences {
            if (prefs == null) {
                prefs =
                    context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            }
            return prefs as SharedPreferences
        }
    }

    /**
     * Tokens are stored here with the sender id itself as the key, next to the fixed keys for the
     * sender id, the sender id list and the SDK version.
     */
    private object RegistrationPrefs {
        private var prefs: SharedPreferences? = null

        fun getPrefs(context: Context): SharedPreferences {
            if (prefs == null) {
                prefs = context.getSharedPreferences("pusna_rs_registration_id", Context.MODE_PRIVATE)
            }
            return prefs as SharedPreferences
        }
    }

    private object SdkPrefs {
        private var prefs: SharedPreferences? = null

        fun getPrefs(context: Context): SharedPreferences {
            if (prefs == null) {
                prefs = context.getSharedPreferences("pusna_rs", Context.MODE_PRIVATE)
            }
            return prefs as SharedPreferences
        }
    }

    /**
     * Removes each named legacy preference file. On API 24 and later the platform deletes it.
     * Older versions build the XML path under the app data directory, clear the file through an
     * editor so an instance already loaded in this process also reads as empty, and then delete
     * the file. Errors on that path are logged, and the loop goes on to the next name.
     */
    fun clearLegacyPreferences(context: Context) {
        val legacyNames = arrayOf(
            "pusna_rs_app_info"
        )
        for (name in legacyNames) {
            when {
                Build.VERSION_CODES.N <= Build.VERSION.SDK_INT ->
                    context.deleteSharedPreferences(name)
                else -> {
                    try {
                        val path = context.filesDir.parent + "/shared_prefs/" + name + ".xml"
                        val f = File(path)
                        if (f.exists()) {
                            context.getSharedPreferences(
                                name, Context.MODE_PRIVATE
                            ).edit().clear().commit()
                            if (f.delete()) {
                                Logger.tag("R2PusnaRs").log("[pref] $name deleted.")
                            }
                        }
                    } catch (e: Exception) {
                        Logger.tag("R2PusnaRs").error(e)
                    }
                }
            }
        }
    }

    fun getSenderId(context: Context): String? {
        return RegistrationPrefs.getPrefs(context).getString("pusna_sender_id", null)
    }

    fun getUuid(context: Context): String? {
        return AppPrefs.getPrefs(context).getString("calvizo.core.UUID", null)
    }

    fun getAppId(context: Context): String? {
        // An app id that was never saved reads as the package name.
        return SdkPrefs.getPrefs(context).getString("app_id", context.packageName)
    }

    /**
     * The fallback from PushEnvironment is returned but not stored here; saveDeviceId() is what stores
     * it.
     */
    fun getDeviceId(context: Context): String {
        return SdkPrefs.getPrefs(context).getString(
            "device_id",
            PushEnvironment.getInstallationId(context)
        ) as String
    }

    fun getPushToken(context: Context): String? {
        // Tokens are keyed by the current sender id. With no sender id or an empty one there is
        // nothing to look up, so null is returned. Example: after saveSenderId("123") and
        // saveToken("123", "t"), this returns "t".
        val senderId = getSenderId(context)
        return if (senderId.isNullOrEmpty()) {
            null
        } else {
            RegistrationPrefs.getPrefs(context).getString(senderId, null)
        }
    }

    fun getAppVersion(context: Context): Int {
        // Int.MIN_VALUE marks that no version has been saved, so any real version code compares as
        // different.
        return SdkPrefs.getPrefs(context).getInt("app_version", Int.MIN_VALUE)
    }

    fun getAllSenderIds(context: Context): String? {
        return RegistrationPrefs.getPrefs(context).getString("all_sender_id", null)
    }

    fun getAppInfoJson(context: Context): String? {
        return SdkPrefs.getPrefs(context).getString("app_info_json", null)
    }

    fun getToken(context: Context, senderId: String): String? {
        return RegistrationPrefs.getPrefs(context).getString(senderId, null)
    }

    fun getState(context: Context): Int {
        // The default 0 is converted by PusnaStateManager.init() to the first RegistrationState
        // constant when nothing has been stored yet.
        return SdkPrefs.getPrefs(context).getInt("state", 0)
    }

    /**
     * valueOf() throws if the stored text is not the name of a RegistrationState constant. If nothing
     * is stored, the result is NONE.
     */
    fun getNewState(context: Context): RegistrationState {
        return RegistrationState.valueOf(
            SdkPrefs.getPrefs(context).getString(
                "new_state", RegistrationState.NONE.name
            ) as String
        )
    }

    fun needsRefreshLaunchAt(context: Context): Boolean {
        return SdkPrefs.getPrefs(context).getBoolean("need_refresh_launch_at", false)
    }

    fun getCurrentLaunchCount(context: Context): Int {
        return SdkPrefs.getPrefs(context).getInt("current_launch_count", 0)
    }

    fun getTotalLaunchCount(context: Context): Int {
        return SdkPrefs.getPrefs(context).getInt("total_launch_count", 0)
    }

    fun isPushEnabled(context: Context): Boolean {
        // Push counts as enabled until false is stored.
        return SdkPrefs.getPrefs(context).getBoolean("push_enabled", true)
    }

    fun saveSenderId(context: Context, senderId: String): Boolean {
        return RegistrationPrefs.getPrefs(context).edit().putString(
            "pusna_sender_id", senderId
        ).commit()
    }

    fun saveUuid(context: Context, uuid: String): Boolean {
        return AppPrefs.getPrefs(context).edit().putString(
            "calvizo.core.UUID", uuid
        ).commit()
    }

    fun saveDeviceId(context: Context, deviceId: String): Boolean {
        return SdkPrefs.getPrefs(context).edit().putString(
            "device_id", deviceId
        ).commit()
    }

    fun saveAppVersion(context: Context, appVersion: Int): Boolean {
        return SdkPrefs.getPrefs(context).edit().putInt(
            "app_version", appVersion
        ).commit()
    }

    fun saveAllSenderIds(context: Context, senderIdList: String): Boolean {
        return RegistrationPrefs.getPrefs(context).edit().putString(
            "all_sender_id", senderIdList
        ).commit()
    }

    fun saveAppInfoJson(context: Context, appInfoJson: String): Boolean {
        return SdkPrefs.getPrefs(context).edit().putString(
            "app_info_json", appInfoJson
        ).commit()
    }

    /**
     * Because the sender id is the key itself, it shares the key space with pusna_sender_id,
     * all_sender_id and pusna_sdk_version in the registration file.
     */
    fun saveToken(context: Context, senderId: String, token: String): Boolean {
        return RegistrationPrefs.getPrefs(context).edit().putString(
            senderId, token
        ).commit()
    }

    fun removeToken(context: Context, senderId: String): Boolean {
        return RegistrationPrefs.getPrefs(context).edit().remove(
            senderId
        ).commit()
    }

    fun saveAppId(context: Context, appId: String): Boolean {
        return SdkPrefs.getPrefs(context).edit().putString(
            "app_id", appId
        ).commit()
    }

    /**
     * Moves a token stored under the old single push_token key to the key of the first sender id
     * in the stored list. It acts only when that id is non-empty and an old token exists. The
     * token is written under the new key before the old key is removed, and once push_token is
     * gone, later calls change nothing.
     */
    fun migrateTokenPreference(context: Context) {
        // If the list built from the stored all_sender_id text is empty, nothing is migrated.
        val senderIds = PushEnvironment(context).splitSenderIds(getAllSenderIds(context))
        if (senderIds.isNotEmpty()) {
            val defaultSenderId = senderIds[0]
            val oldToken = RegistrationPrefs.getPrefs(context).getString("push_token", null)
            if (0 < defaultSenderId.length && !oldToken.isNullOrEmpty()) {
                saveToken(context, defaultSenderId, oldToken)
                RegistrationPrefs.getPrefs(context).edit().remove("push_token").commit()
                Logger.tag("R2PusnaRs").log("[pref] migrated token preference.")
            }
        }
    }

    fun saveState(context: Context, state: Int): Boolean {
        return SdkPrefs.getPrefs(context).edit().putInt(
            "state", state
        ).commit()
    }

    fun saveNewState(context: Context, newState: RegistrationState): Boolean {
        return SdkPrefs.getPrefs(context).edit().putString(
            "new_state", newState.name
        ).commit()
    }

    fun saveNeedRefreshLaunchAt(context: Context, needRefreshLaunchAt: Boolean): Boolean {
        return SdkPrefs.getPrefs(context).edit().putBoolean(
            "need_refresh_launch_at", needRefreshLaunchAt
        ).commit()
    }

    fun saveCurrentLaunchCount(context: Context, currentLaunchCount: Int): Boolean {
        return SdkPrefs.getPrefs(context).edit().putInt(
            "current_launch_count", currentLaunchCount
        ).commit()
    }

    fun saveTotalLaunchCount(context: Context, totalLaunchCount: Int): Boolean {
        return SdkPrefs.getPrefs(context).edit().putInt(
            "total_launch_count", totalLaunchCount
        ).commit()
    }

    fun saveLastLaunchAt(context: Context, lastLaunchAt: Long): Boolean {
        return SdkPrefs.getPrefs(context).edit().putLong(
            "last_launch_at", lastLaunchAt
        ).commit()
    }

    /**
     * This uses the same key as saveRegistrationSdkVersion, but in the SDK file, so the two copies
     * are separate values.
     */
    fun saveSdkVersion(context: Context, sdkVersion: String): Boolean {
        return SdkPrefs.getPrefs(context).edit().putString(
            "pusna_sdk_version", sdkVersion
        ).commit()
    }

    fun saveRegistrationSdkVersion(context: Context, sdkVersion: String): Boolean {
        return RegistrationPrefs.getPrefs(context).edit().putString(
            "pusna_sdk_version", sdkVersion
        ).commit()
    }

    /**
     * Writes the same version text to both the registration file and the SDK file.
     */
    fun saveDefaultSdkVersion(context: Context) {
        saveRegistrationSdkVersion(context, "2.2.1")
        saveSdkVersion(context, "2.2.1")
    }
}
