package calvizo.pusna.push.service

import android.Manifest
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.app.JobIntentService
import com.google.android.gms.common.GoogleApiAvailabilityLight
import android.util.Log
import java.io.IOException
import java.util.UUID
import calvizo.pusna.push.PusnaPreferences
import calvizo.pusna.rs.service.compat.LegacyCompat

/**
 * Push service environment manager.
 * Handles device identification, state checking, and sender ID management.
 */
class PushEnvironment(private val context: Context) {

    /**
     * Each new instance reloads the shared id from preferences and replaces whatever is held in
     * memory.
     */
    init {
        synchronized(lock) {
            installationId = PusnaPreferences.getUuid(context)
        }
    }

    /**
     * Check if sender ID has changed since last registration.
     * @return true if sender ID changed
     */
    fun hasSenderIdChanged(): Boolean {
        val previousId = PusnaPreferences.getAllSenderIds(context)
        Log.d("R2PusnaRs", "[check sender id] current : ${PusnaConfig.SenderIds.allSenderIds}")
        Log.d("R2PusnaRs", "[check sender id] previous: $previousId")
        // Compares the joined strings as a whole, so the same ids in a new order, e.g. "111,222"
        // against "222,111", count as changed.
        val changed = PusnaConfig.SenderIds.allSenderIds != previousId
        Log.d("R2PusnaRs", "[check sender id] changed: $changed")
        return changed
    }

    /**
     * Verify Google Play Services availability.
     * Throws exception if Play Services is not available or needs update.
     */
    @Throws(IOException::class)
    fun checkPlayServices() {
        val availability = GoogleApiAvailabilityLight.getInstance()
        // Codes 1 to 3 throw IllegalStateException, which is not declared by @Throws, so a caller
        // catching only IOException will not catch it.
        when (availability.isGooglePlayServicesAvailable(context)) {
            // 0 means available
            0 -> { /* OK */ }

            // 1 to 3 call for an update
            1, 2, 3 -> {
                throw IllegalStateException("Need update Google Play Service.")
            }

            else -> {
                throw IOException("Failed to connect Google Play Service.")
            }
        }
    }

    /**
     * Check if Android version meets minimum requirements.
     * Minimum: Android 4.0 (API 14)
     */
    fun checkAndroidVersion() {
        val sdkVersion = Build.VERSION.SDK_INT
        // API 14 is the lowest supported level.
        if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            throw UnsupportedOperationException("Not supported Android version: $sdkVersion")
        }
    }

    /**
     * Check the device's network connection.
     * @return true if the device is not connected; false when connected
     * or when the state cannot be checked
     */
    fun isNetworkDisconnected(): Boolean {
        var result = false
        val pm = context.packageManager
        // A denied permission or a missing manager leaves result false, the same value reported
        // when connected.
        when (pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.packageName)) {
            PackageManager.PERMISSION_GRANTED -> {
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (null != manager) {
                    val info = manager.activeNetworkInfo
                    result = info != null && info.isConnected
                    Log.d("R2PusnaRs", "[state] check connection: connected[$result]")
                    result = !result
                } else {
                    Log.d("R2PusnaRs", "[state] check connection: Missing ConnectivityManager.")
                }
            }

            PackageManager.PERMISSION_DENIED -> {
                Log.d("R2PusnaRs", "[state] check connection: Permission denied.")
            }
        }
        return result
    }

    /**
     * Check if app is running in foreground.
     * @return true if app is in foreground
     */
    fun isAppInForeground(): Boolean {
        val packageName = context.packageName
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        if (null != am) {
            val processes = am.runningAppProcesses
            if (null != processes) {
                for (info in processes) {
                    // Only a process named exactly as the package counts, so processes with a
                    // ":name" suffix never match.
                    if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == info.importance && packageName == info.processName) {
                        Log.d("R2PusnaRs", "[state] application is running on foreground.")
                        return true
                    }
                }
            }
        }
        Log.d("R2PusnaRs", "[state] application is in background.")
        return false
    }

    /**
     * Query services that can handle the given action.
     * @param action Intent action to resolve
     * @return List of matching ServiceInfo
     */
    fun queryServices(action: String): List<ServiceInfo> {
        // setPackage limits matches to services in this app.
        val intent = Intent(action).setPackage(context.packageName)
        val infos = ArrayList<ServiceInfo>()
        val resolves = context.packageManager.queryIntentServices(intent, 0)
        if (null != resolves) {
            for (resolve in resolves) {
                val info = resolve.serviceInfo
                infos.add(info)
            }
        }
        return infos
    }

    /**
     * Enqueue the token to the app's services handling the refreshed or deleted token action.
     * @param senderId Sender ID for the token
     * @param token push token, null or empty when deleted
     */
    fun broadcastToken(senderId: String, token: String?) {
        // A null token and an empty token both count as deleted, and either one is still put in
        // the "pushToken" extra.
        val isTokenDeleted = token == null || token.isEmpty()
        val action = if (isTokenDeleted) {
            "calvizo.pusna.rs.action.DELETED_TOKEN"
        } else {
            "calvizo.pusna.rs.action.REFRESHED_TOKEN"
        }

        val intent = Intent(action)
            .putExtra("senderId", senderId)
            .putExtra("pushToken", token)

        // Job ids start at 2000 and go up by one for each matched service, following the query
        // order.
        var requestId = 0
        for (serviceInfo in queryServices(action)) {
            val cname = ComponentName(serviceInfo.packageName, serviceInfo.name)
            JobIntentService.enqueueWork(
                context,
                cname,
                2000 + requestId++,
                intent
            )
        }
    }

    /**
     * Split comma-separated sender IDs into a list.
     * @param senderIds Comma-separated sender ID string
     * @return List of individual sender IDs
     */
    fun splitSenderIds(senderIds: String?): List<String> {
        val list = ArrayList<String>()
        // "111" gives ["111"] and "111,222" gives ["111","222"], with no trimming; null or ""
        // gives an empty list.
        if (senderIds != null && senderIds.isNotEmpty() && !senderIds.contains(",")) {
            list.add(senderIds)
        } else if (senderIds != null && senderIds.isNotEmpty()) {
            list.addAll(senderIds.split(","))
        }
        return list
    }

    companion object {
        /**
         * Shared by all instances. It is written by every constructor and by getInstallationId,
         * both of which hold the lock.
         */
        private var installationId: String? = null
        private val lock = Any()

        /**
         * Returns the installation id, creating and saving a new UUID when none is set.
         */
        fun getInstallationId(context: Context): String {
            synchronized(lock) {
                if (null == installationId || installationId!!.isEmpty()) {
                    if (Build.VERSION_CODES.JELLY_BEAN_MR1 > Build.VERSION.SDK_INT) {
                        LegacyCompat.applyFixes()
                    }
                    // A new id is generated only when none is held, and it is saved right away so
                    // later instances reload it.
                    installationId = UUID.randomUUID().toString()
                    installationId?.let { id ->
                        PusnaPreferences.saveUuid(context, id)
                    }
                }
                return installationId!!
            }
        }
    }
}
