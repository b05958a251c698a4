/*
 * Stand-in for com.adjust.sdk.Adjust (Adjust SDK), which the Maven registry does not serve. This is
 * not the vendor's code: it has only the members this app calls, written from the app's callers.
 * Nothing is sent anywhere and no listener is called: each call is logged and kept in memory, where
 * a test can read it with recordedForTest(), configForTest() and eventsForTest().
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {

    private static final String TAG = "Adjust";

    private static final Object LOCK = new Object();
    private static final List<String> RECORDED = new ArrayList<>();
    private static final List<AdjustEvent> EVENTS = new ArrayList<>();
    private static AdjustConfig config;

    private Adjust() {
    }

    /** Keeps the config, so a test can reach the listeners set on it. */
    public static void onCreate(AdjustConfig adjustConfig) {
        synchronized (LOCK) {
            config = adjustConfig;
        }
        record("onCreate " + adjustConfig);
    }

    public static void onResume() {
        record("onResume");
    }

    public static void onPause() {
        record("onPause");
    }

    /** Recorded whether or not onCreate has run. */
    public static void trackEvent(AdjustEvent event) {
        synchronized (LOCK) {
            EVENTS.add(event);
        }
        record("trackEvent " + event);
    }

    private static void record(String entry) {
        synchronized (LOCK) {
            RECORDED.add(entry);
        }
        Log.i(TAG, entry);
    }

    /** For tests: every call as logged, e.g. "onResume" or "trackEvent abc {k=v}", oldest first. */
    public static List<String> recordedForTest() {
        synchronized (LOCK) {
            return new ArrayList<>(RECORDED);
        }
    }

    /** For tests: every event given to trackEvent, oldest first. */
    public static List<AdjustEvent> eventsForTest() {
        synchronized (LOCK) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** For tests: the config last given to onCreate, or null. */
    public static AdjustConfig configForTest() {
        synchronized (LOCK) {
            return config;
        }
    }

    /** For tests: forgets the calls, the events and the config. */
    public static void clearForTest() {
        synchronized (LOCK) {
            RECORDED.clear();
            EVENTS.clear();
            config = null;
        }
    }
}
