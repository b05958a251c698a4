/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4,
 * play-services-analytics), which the Maven registry does not serve. This is not the vendor's
 * code: it has only the members this app calls, written from the app's callers. Nothing is sent
 * anywhere: each hit is logged.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GATracker";

    /** Hit parameter for the screen name, the one the tracker keeps between hits. */
    private static final String SCREEN_NAME_KEY = "&cd";
    private static final String TRACKING_ID_KEY = "&tid";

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

    /** Logs the hit: the tracker's own parameters, then the hit's parameters over them. */
    public void send(Map<String, String> hit) {
        Map<String, String> sent;
        synchronized (fields) {
            sent = new LinkedHashMap<>(fields);
        }
        if (hit != null) {
            sent.putAll(hit);
        }
        Log.i(TAG, "send " + sent);
    }
}
