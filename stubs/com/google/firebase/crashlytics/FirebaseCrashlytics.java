/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics SDK),
 * which the Maven registry does not serve. This is not the vendor's code: it has only the members
 * this app calls, written from the app's callers. Nothing is sent anywhere; what the app reports
 * goes to the device log (android.util.Log).
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Logs the throwable with its stack trace as a warning. A null throwable is logged as such. */
    public void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "recordException: null");
            return;
        }
        Log.w(TAG, "recordException: " + throwable, throwable);
    }

    public void log(String message) {
        Log.i(TAG, "log: " + message);
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId: " + userId);
    }
}
