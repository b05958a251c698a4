/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics SDK), which the
 * Maven registry does not serve. This is not the vendor's code: it has only the members this app
 * calls, written from the app's callers. Nothing is sent anywhere: each call is logged and kept in
 * memory, where a test can read it with recordedForTest().
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static final Object LOCK = new Object();
    private static FirebaseAnalytics instance;
    private static final List<String> RECORDED = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /** One instance per process; the context is not kept. */
    public static FirebaseAnalytics getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new FirebaseAnalytics();
            }
            return instance;
        }
    }

    /** Recorded as "name=value", in call order. */
    public void setUserProperty(String name, String value) {
        String entry = name + "=" + value;
        synchronized (LOCK) {
            RECORDED.add(entry);
        }
        Log.i(TAG, "setUserProperty " + entry);
    }

    /** For tests: a copy of every recorded user property, as "name=value", oldest first. */
    public static List<String> recordedForTest() {
        synchronized (LOCK) {
            return new ArrayList<>(RECORDED);
        }
    }

    /** For tests: forgets what was recorded. */
    public static void clearForTest() {
        synchronized (LOCK) {
            RECORDED.clear();
        }
    }
}
