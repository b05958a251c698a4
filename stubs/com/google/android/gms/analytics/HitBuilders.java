/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics v4,
 * play-services-analytics), which the Maven registry does not serve. This is not the vendor's
 * code: it has only the members this app calls, written from the app's callers. A builder only
 * collects parameters; build() gives them as the map that Tracker.send takes. Keys follow the
 * Measurement Protocol names ("&t" hit type, "&ec"/"&ea"/"&el"/"&ev" event fields, "&cd<n>"
 * custom dimension n).
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    /** Common part of the builders; every setter returns the concrete builder. */
    public static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> params = new LinkedHashMap<>();

        HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        /** Sets one parameter; a null value removes it. */
        public final T set(String key, String value) {
            if (key != null) {
                if (value == null) {
                    params.remove(key);
                } else {
                    params.put(key, value);
                }
            }
            return self();
        }

        public T setCustomDimension(int index, String value) {
            return set("&cd" + index, value);
        }

        /** A new map each call, so later setter calls do not change an earlier result. */
        public Map<String, String> build() {
            return new LinkedHashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
