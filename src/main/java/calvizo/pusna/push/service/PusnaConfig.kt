/*
 * Reads the app's manifest meta-data and Firebase options once and stores the results in
 * process-wide mutable fields: debug flag, version code, sender ids and endpoint. initialize runs
 * the resolvers in a fixed order, and the other sender id step needs the already resolved pusna
 * sender id. Each resolver catches its exceptions and returns a default, so missing or unreadable
 * meta-data leaves empty ids or the built-in endpoint. Other code reads the nested objects
 * directly; for example, PushEnvironment compares allSenderIds with the stored ids.
 */
package calvizo.pusna.push.service

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.google.firebase.FirebaseOptions
import android.util.Log
import calvizo.pusna.push.PusnaPreferences

/**
 * Centralized configuration for pusna push service.
 * Resolves sender IDs and endpoint URL from AndroidManifest.xml meta-data,
 * falling back to the Firebase options where a sender id is missing.
 *
 * Call [initialize] once at application startup; later calls do nothing.
 */
object PusnaConfig {

    /**
     * Set only after every field below has been written; any later initialize call returns at
     * once.
     */
    private var initialized = false

    /** Debug flag and app version code resolved at initialization. */
    object RuntimeState {
        /**
         * Stays Int.MIN_VALUE until initialize runs, and getVersionCode also returns it when the
         * package lookup fails.
         */
        var versionCode = Int.MIN_VALUE
        var debuggable = false
    }

    /** Sender ids resolved at initialization. */
    object SenderIds {
        /**
         * Either the pusna id alone or "pusna,other" joined with a comma; empty before initialize.
         */
        var allSenderIds = ""
        var pusnaSenderId = ""
        var otherSenderId = ""
    }

    /** Endpoint URL resolved at initialization. */
    object EndpointHolder {
        var endpoint = "https://device.notify-relay.example/"
    }

    private fun getVersionCode(context: Context): Int {
        return try {
            val packageInfo = context.packageManager
                .getPackageInfo(context.packageName, 0)
            // On API 28 and up the long code is read, and toInt keeps only its low 32 bits.
            if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
                packageInfo.longVersionCode.toInt()
            } else {
                packageInfo.versionCode
            }
        } catch (e: Exception) {
            Int.MIN_VALUE
        }
    }

    /**
     * Resolve the endpoint URL from AndroidManifest.xml meta-data.
     * Falls back to the default URL when meta-data is absent or cannot be read.
     *
     * @param context caller context
     * @return endpoint URL
     */
    private fun getEndpoint(context: Context): String {
        try {
            val info = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = info.metaData
            if (bundle != null) {
                val endpoint = bundle.getString("calvizo.pusna.rs.R2_PUSNA_RS_URL")
                // An empty value counts as absent and falls through to the default URL.
                if (!endpoint.isNullOrEmpty()) {
                    Log.d("R2PusnaRs", "[config] endpoint: $endpoint <ok>")
                    return endpoint
                }
            }
            Log.d("R2PusnaRs", "[config] endpoint: https://device.notify-relay.example/ <not found>")
        } catch (e: Exception) {
            Log.e("R2PusnaRs", "", e)
            Log.d("R2PusnaRs", "[config] endpoint: https://device.notify-relay.example/ <error>")
        }
        return "https://device.notify-relay.example/"
    }

    private fun resolveOtherSenderId(context: Context, pusnaSenderId: String): String {
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val metaData = appInfo.metaData
            // Empty when the key is missing or there is no meta-data bundle at all.
            var otherSenderId = metaData?.getString("calvizo.pusna.rs.R2_PUSNA_RS_OTHER_SENDER_ID") ?: ""

            // With no meta-data bundle, the Firebase options are not consulted and the result
            // stays empty.
            if (metaData != null) {
                // Include the Firebase project's gcm sender id unless it is already listed
                // or is the pusna sender id itself.
                val firebaseOptions = FirebaseOptions.fromResource(context)
                val gcmSenderId = firebaseOptions?.gcmSenderId
                if (!gcmSenderId.isNullOrEmpty()) {
                    if (otherSenderId.isNotEmpty()) {
                        // The test is a substring match on the whole comma-separated string. For
                        // example, with other "111", gcm "222" and pusna "333", the result is
                        // "111,222".
                        if (!otherSenderId.contains(gcmSenderId)
                            && gcmSenderId != pusnaSenderId
                        ) {
                            otherSenderId += ",$gcmSenderId"
                            Log.d("R2PusnaRs", "[config] other sender id: appended firebase project number $gcmSenderId")
                        }
                        Log.d("R2PusnaRs", "[config] other sender id: $otherSenderId")
                    } else if (gcmSenderId != pusnaSenderId) {
                        otherSenderId = gcmSenderId
                    }
                }
            }

            if (otherSenderId.isEmpty()) {
                Log.d("R2PusnaRs", "[config] other sender id: empty <not found>")
            }
            return otherSenderId
        } catch (e: Exception) {
            Log.e("R2PusnaRs", "", e)
            Log.d("R2PusnaRs", "[config] other sender id: empty <error>")
            return ""
        }
    }

    private fun resolvePusnaSenderId(context: Context): String {
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            var senderId = appInfo.metaData?.getString("calvizo.pusna.rs.R2_PUSNA_RS_SENDER_ID")
            // The Firebase project's gcm sender id is used when the meta-data key is missing or
            // empty.
            if (senderId.isNullOrEmpty()) {
                val firebaseOptions = FirebaseOptions.fromResource(context)
                senderId = firebaseOptions?.gcmSenderId
            }
            if (!senderId.isNullOrEmpty()) {
                Log.d("R2PusnaRs", "[config] pusna sender id: $senderId <found>")
                // Only a non-empty id is persisted; an empty result leaves the stored value
                // untouched.
                PusnaPreferences.saveSenderId(context, senderId)
                return senderId
            }
        } catch (e: Exception) {
            Log.e("R2PusnaRs", "", e)
        }
        Log.d("R2PusnaRs", "[config] pusna sender id: empty <error>")
        return ""
    }

    private fun isDebuggable(context: Context): Boolean {
        try {
            val info = context.packageManager
                .getApplicationInfo(context.packageName, 0)
            // True when the FLAG_DEBUGGABLE bit is set in the application flags.
            return (info.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: Exception) {
            return false
        }
    }

    fun initialize(context: Context) {
        if (initialized) return

        RuntimeState.debuggable = isDebuggable(context)
        if (RuntimeState.debuggable) {
            Log.d("R2PusnaRs", "===== start initialization =====")
        }
        RuntimeState.versionCode = getVersionCode(context)
        Log.d("R2PusnaRs", "[config] app version: ${RuntimeState.versionCode}")

        SenderIds.pusnaSenderId = resolvePusnaSenderId(context)
        // This must run after the pusna id is resolved, since it is passed in to avoid listing the
        // same id twice.
        SenderIds.otherSenderId = resolveOtherSenderId(context, SenderIds.pusnaSenderId)
        // For example, pusna "111" and other "222,333" give "111,222,333"; an empty other id
        // leaves only "111".
        SenderIds.allSenderIds =
            if (0 < SenderIds.otherSenderId.length) "${SenderIds.pusnaSenderId},${SenderIds.otherSenderId}" else SenderIds.pusnaSenderId
        EndpointHolder.endpoint = getEndpoint(context)

        initialized = true
    }
}
