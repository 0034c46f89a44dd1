/*
 * Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (the real one
 * needs an initialised FirebaseApp and Play services). This is a stand-in: it keeps each logged
 * event (its name and a copy of its parameters) in memory where a run or a test can read it, and
 * prints the event to System.out.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    /**
     * Only a few of Firebase's Event and Param constants are here, with the same string values.
     */
    public static final class Event {
        public static final String SEARCH = "search";
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String SEARCH_TERM = "search_term";
        public static final String CONTENT_TYPE = "content_type";
    }

    /** One logged event: its name and a copy of the parameters it was logged with. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            Map<String, Object> sorted = new TreeMap<>();
            for (String key : params.keySet()) {
                sorted.put(key, params.get(key));
            }
            return name + " " + sorted;
        }
    }

    private static final List<LoggedEvent> EVENTS = new ArrayList<>();

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    /** The context is not used and may be null. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Any name, null included, and any parameters are kept, while Firebase Analytics checks
        // names and parameter limits and drops an event that breaks them.
        LoggedEvent event = new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params));
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
        System.out.println("analytics: " + event);
    }

    /** The events logged so far, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void clearLoggedEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
