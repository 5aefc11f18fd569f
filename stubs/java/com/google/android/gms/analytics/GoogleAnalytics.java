/*
 * Stand-in for Google Analytics (Play services), which can't be reached here: one instance per
 * process, whose trackers keep the hits they are sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
