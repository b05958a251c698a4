/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging SDK), which
 * the Maven registry does not serve. This is not the vendor's code: it has only the members this
 * app calls, written from the app's callers, plus public constructors so that a test or a start
 * harness can make a message and hand it to a FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /** A data-only message. A null map counts as empty. */
    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    /** A message with data and, if notification is non-null, a notification payload. */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data == null
            ? Collections.<String, String>emptyMap()
            : Collections.unmodifiableMap(new LinkedHashMap<>(data));
        this.notification = notification;
    }

    /** The data payload; never null, and read-only. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification payload, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + ", notification=" + notification + "}";
    }

    public static class Notification {

        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "{title=" + title + ", body=" + body + "}";
        }
    }
}
