/*
 * Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage. This is a
 * stand-in: a message built from a sender (e.g. "/topics/alerts") and a data map, optionally with a
 * notification body.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    /**
     * Holds only a body, where Firebase's Notification also has a title and more.
     */
    public static final class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** A data message: no notification payload. */
    public RemoteMessage(String from, Map<String, String> data) {
        // Firebase's RemoteMessage has no public constructor like this; it offers
        // RemoteMessage.Builder.
        this(from, data, null);
    }

    /** A message that also carries a notification payload with the given body. */
    public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getFrom() {
        return from;
    }

    /** Never null; empty when the message has no data payload. */
    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message has no notification payload. */
    public Notification getNotification() {
        return notification;
    }
}
