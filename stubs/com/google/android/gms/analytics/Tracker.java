/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4,
 * play-services-analytics), which the Maven registry does not serve. This is not the vendor's
 * code: it has only the members this app calls, written from the app's callers. Nothing is sent
 * anywhere: each hit is logged and kept in memory, where a test can read it with sentForTest().
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GATracker";

    /** Hit parameter for the screen name, the one the tracker keeps between hits. */
    private static final String SCREEN_NAME_KEY = "&cd";
    private static final String TRACKING_ID_KEY = "&tid";

    private static final List<Map<String, String>> SENT = new ArrayList<>();

    /** Parameters the tracker adds to every hit it sends; the hit's own parameters win. */
    private final Map<String, String> fields = new LinkedHashMap<>();

    Tracker(String trackingId) {
        fields.put(TRACKING_ID_KEY, trackingId);
    }

    /** Kept by the tracker and put on every later hit that does not name its own screen. */
    public void setScreenName(String screenName) {
        synchronized (fields) {
            if (screenName == null) {
                fields.remove(SCREEN_NAME_KEY);
            } else {
                fields.put(SCREEN_NAME_KEY, screenName);
            }
        }
    }

    /** Records the hit: the tracker's own parameters, then the hit's parameters over them. */
    public void send(Map<String, String> hit) {
        Map<String, String> sent;
        synchronized (fields) {
            sent = new LinkedHashMap<>(fields);
        }
        if (hit != null) {
            sent.putAll(hit);
        }
        synchronized (SENT) {
            SENT.add(sent);
        }
        Log.i(TAG, "send " + sent);
    }

    /** For tests: a copy of every hit sent by any tracker, oldest first. */
    public static List<Map<String, String>> sentForTest() {
        synchronized (SENT) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> hit : SENT) {
                copy.add(new LinkedHashMap<>(hit));
            }
            return copy;
        }
    }

    /** For tests: forgets the recorded hits. */
    public static void clearForTest() {
        synchronized (SENT) {
            SENT.clear();
        }
    }
}
