/*
 * Static helpers that send Google Analytics screen views, events, and custom dimension or metric
 * hits. Each call obtains a tracker from getTracker, built from the tracking id string resource
 * with advertising-id collection enabled, and does nothing when the context or its resources are
 * null. The screen-based calls set the screen name before sending, while the metric calls do not.
 * Screen views and dimension hits are logged at info level; events are not.
 */
package com.calvifen.common.ga;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvifen.common.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AnalyticsTracker {
    public static final String TAG = AnalyticsTracker.class.getSimpleName();

    public static void sendScreen(Context context, String screen) {
        Tracker tracker = getTracker(context);
        if (tracker != null) {
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.AppViewBuilder().build());
            Log.i(TAG, "Google Analytics : screen=" + screen + "; ");
        }
    }

    /**
     * Sends an event in the fixed category user-event; sendEventShare below differs only by using
     * user-share.
     */
    public static void sendEvent(Context context, String eventAction, String eventLabel, String screen) {
        Tracker tracker = getTracker(context);
        if (tracker != null) {
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.EventBuilder().setCategory("user-event").setAction(eventAction).setLabel(eventLabel).build());
        }
    }

    public static void sendEventShare(Context context, String eventAction, String eventLabel, String screen) {
        Tracker tracker = getTracker(context);
        if (tracker != null) {
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.EventBuilder().setCategory("user-share").setAction(eventAction).setLabel(eventLabel).build());
        }
    }

    /**
     * Every map entry goes into one screen-view hit, each key used as a dimension index, and an
     * empty map still sends a plain screen view. For example, {1=fr, 3=home} logs cd1=fr and
     * cd3=home in HashMap iteration order.
     */
    public static void sendCustomDimension(Context context, String screen, @NonNull HashMap<Integer, String> customDimension) {
        Tracker tracker = getTracker(context);
        if (tracker != null) {
            tracker.setScreenName(screen);

            Set<Integer> it = customDimension.keySet();
            Iterator<Integer> iterator = it.iterator();

            HitBuilders.AppViewBuilder hitBuilder = new HitBuilders.AppViewBuilder();

            StringBuilder gaBuilder = new StringBuilder();
            gaBuilder.append("Google Analytics : screen=").append(screen).append("; ");
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                String cd = customDimension.get(key);
                gaBuilder.append("cd").append(key).append("=").append(cd).append("; ");
                hitBuilder.setCustomDimension(key, cd);
            }
            Log.i(TAG, gaBuilder.toString());
            tracker.send(hitBuilder.build());
        }
    }

    public static void sendCustomDimension(Context context, String screen, Integer cdKey, String cdValue) {
        Tracker tracker = getTracker(context);
        if (tracker != null) {
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(cdKey, cdValue).build());
            Log.i(TAG, "Google Analytics : screen=" + screen + "; cd" + cdKey + "=" + cdValue + "; ");
        }
    }

    /**
     * No tracker is kept in a field, so each call asks GoogleAnalytics for a new one and a screen
     * name does not carry over between calls; null comes back only when the context or its
     * resources are null.
     */
    private static Tracker getTracker(Context context) {
        if (context != null){
            Resources res = context.getResources();
            if (res != null){
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                Tracker tracker =  analytics.newTracker(res.getString(R.string.ga_trackingId));
                tracker.enableAdvertisingIdCollection(true);
                return tracker;
            }
        }
        return null;
    }

    /**
     * Converts the int to label text, e.g. 5 becomes the label "5"; the metric itself is still
     * incremented by 1.
     */
    public static void sendCustomMetric(Context context, int customMetrics, String ga_categorie, String ga_action, int value) {
        sendCustomMetric(context, customMetrics, ga_categorie,ga_action, String.valueOf(value));
    }

    public static void sendCustomMetric(Context context, int customMetrics, String ga_categorie, String ga_action, String ga_label) {
        Tracker tracker = getTracker(context);
        if (tracker != null) {
            // The metric at index customMetrics is set to 1 on every call, so each call counts one
            // occurrence and the label carries the detail.
            tracker.send(new HitBuilders.EventBuilder().setCategory(ga_categorie).setAction(ga_action).setLabel(ga_label).setCustomMetric(customMetrics, 1).build());
        }
    }
}
