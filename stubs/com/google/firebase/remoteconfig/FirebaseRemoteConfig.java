/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config SDK),
 * which the Maven registry does not serve. This is not the vendor's code: it has only the members
 * this app calls, written from the app's callers. Nothing is fetched: the values are the ones a
 * test put in with setValueForTest, and every task it returns is already complete.
 */
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> VALUES = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Logged only; there are no fetches for the settings to govern. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.i(TAG, "setConfigSettingsAsync " + settings);
        return Tasks.forResult(null);
    }

    /**
     * A successful task with result false: nothing was fetched, so no new values were activated.
     * Values set with setValueForTest take effect at once.
     */
    public Task<Boolean> fetchAndActivate() {
        Log.i(TAG, "fetchAndActivate");
        return Tasks.forResult(Boolean.FALSE);
    }

    /** The value set for the key, or "" when none is set. */
    public String getString(String key) {
        synchronized (VALUES) {
            String value = VALUES.get(key);
            return value != null ? value : "";
        }
    }

    /** For tests only: sets the value getString returns for the key; null removes it. */
    public static void setValueForTest(String key, String value) {
        synchronized (VALUES) {
            if (value == null) {
                VALUES.remove(key);
            } else {
                VALUES.put(key, value);
            }
        }
    }
}
