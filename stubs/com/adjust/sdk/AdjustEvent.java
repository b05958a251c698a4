/*
 * Stand-in for com.adjust.sdk.AdjustEvent (Adjust SDK), which the Maven registry does not serve.
 * This is not the vendor's code: it has only the members this app calls, written from the app's
 * callers, plus getters a test can read. It only holds what it is given.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {

    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    /** A later value for the same key replaces the earlier one. */
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public String getEventToken() {
        return eventToken;
    }

    /** A copy, in the order the keys were first added. */
    public Map<String, String> getCallbackParameters() {
        return new LinkedHashMap<>(callbackParameters);
    }

    @Override
    public String toString() {
        return eventToken + " " + callbackParameters;
    }
}
