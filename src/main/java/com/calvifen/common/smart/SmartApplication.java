package com.calvifen.common.smart;

import com.android.volley.Request;
import com.calvifen.common.analytics.AnalyticsHelper;
import com.calvifen.common.aufcommon.CommonApplication;
import com.calvifen.common.object.RemindNotif;
import com.calvifen.common.request.VolleyManager;

/**
 * Application of the apps that show Smart ads: the ad server, the audience tag and the reminder
 * notification.
 */
public abstract class SmartApplication extends CommonApplication {

    private RemindNotif remindNotif;

    /**
     * Subclasses may override; by default the value comes from the common provider set on the
     * application.
     */
    public String getSmartBaseUrl() {
        return commonProvider.getSmartBaseUrl();
    }

    /**
     * Calls the audience measurement tag once, in the background.
     */
    public void sendComscoreAndNielsen() {
        // The application is passed both as context and as the provider of the audience tag URL.
        AnalyticsHelper.sendStartAnalytics(this, this);
    }

    public <T> void addToRequestQueue(Request<T> request, boolean shouldCache) {
        // Goes through the single process-wide queue; shouldCache decides whether Volley may keep
        // the response in its cache.
        VolleyManager.getInstance(this).addToRequestQueue(request, shouldCache);
    }

    public void setRemindNotif(RemindNotif remindNotif) {
        this.remindNotif = remindNotif;
    }

    /**
     * The activity that a reminder notification opens.
     */
    public abstract Class<?> getClassRemindNotif();
}
