package com.calvifen.common.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.calvifen.common.analytics.nielsen.NielsenProvider;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Audience measurement sent when the app starts or comes back from the background.
 */
public class AnalyticsHelper {

    /**
     * Calls the provider's audience tag once, in the background.
     */
    public static void sendStartAnalytics(Context context, NielsenProvider nielsenProvider) {
        // Read on the calling thread, before the task starts; the background work only uses this
        // URL.
        final String nielsenUrl = nielsenProvider.getNielsenUrl();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(nielsenUrl).openConnection();
                    // Reading the response code is what sends the request; the body is never read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    // Any failure, including a malformed URL, is only logged; the tag is not
                    // retried.
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
