/*
 * Stand-in for com.adjust.sdk.Adjust (Adjust SDK), which the Maven registry does not serve. This is
 * not the vendor's code: it has only the members this app calls, written from the app's callers.
 * Nothing is sent anywhere and no listener is called: each call is logged.
 */
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {

    private static final String TAG = "Adjust";

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        Log.i(TAG, "onCreate " + adjustConfig);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event);
    }
}
