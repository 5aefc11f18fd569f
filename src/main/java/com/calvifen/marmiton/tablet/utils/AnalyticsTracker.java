package com.calvifen.marmiton.tablet.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvifen.marmiton.tablet.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Analytics tracker class that allow to send informations of the different actions in the apps.
 */
public class AnalyticsTracker {

    /**
     * Log tag used for every hit logged by this class.
     */
    public static final String TAG = AnalyticsTracker.class.getSimpleName();

    public static final String HOME = "home";
    public static final String RECIPE = "recipe";
    public static final String COOKBOOK = "cookbook";
    public static final String VIDEO = "video";
    public static final String HISTORIC = "historic";
    public static final String ADVANCED_SEARCH = "advanced-search";


    /**
     * These values are only passed to the three-argument sendScreen, which ignores them.
     */
    public static final String XITI_HOME = "1";
    public static final String XITI_RECIPE = "3";
    public static final String XITI_COOKBOOK = "2";
    public static final String XITI_VIDEO = "6";
    public static final String XITI_HISTORIC = "4";
    public static final String XITI_ADVANCED_SEARCH = "5";



    /**
     * Sends the specified <code>screen</code> view hit to this <code>Tracker</code>'s Google
     * Analytics account.
     *
     * @param xitiTag the Xiti tag, not used
     * @param screenId the screen view hit
     */
    public static void sendScreen(Context context, String screenId, String xitiTag) {

        // The Xiti tag is dropped; only the Google Analytics hit is sent.
        sendScreen(context, screenId);
    }

    /**
     * Sends the specified <code>screen</code> view hit to this <code>Tracker</code>'s Google
     * Analytics account.
     *
     * @param screenId the screen view hit
     */
    public static void sendScreen(Context context, String screenId) {

        Tracker t = getTracker(context);
        if(t != null){
            // The screen name is set on the tracker before the hit is built so the hit is recorded
            // against this screen.
            t.setScreenName(screenId);
            t.send(new HitBuilders.AppViewBuilder().build());
            Log.i(TAG, "Google Analytics : screen=" + screenId + "; ");
        }
    }

    /**
     * Sends a "user-event" hit to this <code>Tracker</code>'s Google Analytics account.
     *
     * @param action the action of the event
     * @param label the label of the event
     * @param screenId the screen Id to impute this event
     */
    public static void sendEvent(Context context, String action, String label, String screenId) {

        Tracker t = getTracker(context);

        if(t != null){
            // Sets the screen so the event is imputed to it.
            t.setScreenName(screenId);
            t.send(new HitBuilders.EventBuilder().setCategory("user-event").setAction(action).setLabel(label).build());
        }
    }

    /**
     * Specific method to track the user share event and to send it in the correct screen in google Analytics.
     *
     * @param action the action of the event
     * @param label the label of the event
     * @param screenId the screen Id to impute this event
     */
    public static void sendEventShare(Context context, String action, String label, String screenId) {

        Tracker t = getTracker(context);
        if(t != null){
            t.setScreenName(screenId);
            // Same as sendEvent apart from the "user-share" category, which keeps shares apart
            // from other events.
            t.send(new HitBuilders.EventBuilder().setCategory("user-share").setAction(action).setLabel(label).build());
        }
    }

    /**
     * Sends the specified <code>screen</code> custom dimensions view hit to this <code>Tracker</code>'s Google
     * Analytics account.
     *
     * @param screenId the screen view hit
     * @param customDimension the list of key value for the customDimension
     */
    public static void sendCustomDimension(Context context, String screenId, @NonNull HashMap<Integer, String> customDimension) {

        Tracker t = getTracker(context);
        if(t != null){
            t.setScreenName(screenId);
            // Iteration order of a HashMap is not defined, so dimensions may show in the log in
            // any order; the hit is the same either way.
            Set<Integer> keys = customDimension.keySet();
            Iterator<Integer> it = keys.iterator();
            HitBuilders.AppViewBuilder hitBuilder = new HitBuilders.AppViewBuilder();
            StringBuilder customBuilder = new StringBuilder();
            customBuilder.append("Google Analytics : screen=").append(screenId).append("; ");
            while (it.hasNext()){

                Integer index = it.next();
                String value = customDimension.get(index);
                customBuilder.append("cd").append(index).append("=").append(value).append("; ");
                // The map key is used as the custom dimension index, so keys must match indexes
                // configured in the Analytics property.
                hitBuilder.setCustomDimension(index, value);
            }
            Log.i(TAG, customBuilder.toString());
            t.send(hitBuilder.build());
        }
    }

    /**
     * Sends the specified <code>screen</code> custom dimension view hit to this <code>Tracker</code>'s Google
     * Analytics account.
     *
     * @param screenId the screen view hit
     * @param index the index of the custom dimension
     */
    public static void sendCustomDimension(Context context, String screenId, Integer index, String value) {

        Tracker t = getTracker(context);
        if(t != null){
            t.setScreenName(screenId);
            t.send(new HitBuilders.AppViewBuilder().setCustomDimension(index, value).build());
            Log.i(TAG, "Google Analytics : screen=" + screenId + "; cd" + index + "=" + value + "; ");
        }
    }

    /**
     * A new tracker is built on every call and is null when there is no context or no resources,
     * in which case every send method does nothing.
     */
    private static Tracker getTracker(Context context){
        if(context != null){
            Resources r = context.getResources();
            if(r != null) {
                Tracker t = GoogleAnalytics.getInstance(context).newTracker(r.getString(R.string.ga_trackingId));
                // Turns on advertising id collection for every hit sent through this tracker.
                t.enableAdvertisingIdCollection(true);
                return t;
            }
        }
        return null;
    }

    /**
     * Send an event incrementing the given custom metric by one.
     * @param id id of the metric
     * @param category category of the event
     * @param action action of the event
     * @param label lable of the event
     */
    public static void sendCustomMetric(Context context, int id, String category, String action, String label) {
        Tracker t = getTracker(context);
        if(t != null){
            // No screen name is set here, unlike the other send methods.
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setCustomMetric(id, 1)
                    .build());
        }
    }

    public static void sendCustomMetric(Context context, int id, String category, String action, int label){
        // The int label is sent as its decimal text, so 3 is sent as "3".
        sendCustomMetric(context, id, category, action, String.valueOf(label));
    }
}
