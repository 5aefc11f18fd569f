/*
 * Keeps one Volley request queue per process, built on the first getInstance call and reused after
 * that. Both add overloads feed that queue, and the second first sets whether the response may be
 * cached.
 */
package com.calvifen.common.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The process's single Volley request queue.
 */
public class VolleyManager {

    private static VolleyManager instance;

    private final RequestQueue requestQueue;

    private VolleyManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls build only one queue; the context passed on
     * later calls is ignored.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public <T> void addToRequestQueue(Request<T> request, boolean shouldCache) {
        request.setShouldCache(shouldCache);
        addToRequestQueue(request);
    }
}
