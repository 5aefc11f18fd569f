/*
 * Fetches the home deals from the server through Volley, stores each received deal in the local
 * database, and reports the outcome to a DealManagerListener. When the request fails, deals
 * already stored in the database are delivered as a success, and only a null or empty database
 * result is reported as an error. Each successful request also records its time in shared
 * preferences under a tag, which checkValidDateRequest compares against a three-day limit.
 */
package com.calvifen.marmiton.tablet.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.common.request.VolleyManager;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.model.database.DatabaseManager;
import com.calvifen.marmiton.tablet.utils.UrlGenerator;

import java.util.ArrayList;

/**
 * Model (MVC) that handles Deals.
 */
public class DealManager {

    /**
     * 3 × 24 × 3,600 × 1,000 = 259,200,000 ms, the age limit checkValidDateRequest applies.
     */
    private static final long TTL_CACHE = 259200000; // 3 days

    private static DealManager INSTANCE = null;

    /**
     * Creates the shared instance on first call; synchronized so that two threads cannot each
     * create one.
     */
    public static synchronized DealManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new DealManager();
        return INSTANCE;
    }

    public interface DealManagerListener {
        void onDealManagerError(String error);

        void onDealManagerSuccess(ArrayList<Deal> deals);
    }

    public DealManager() {
    }

    /**
     * With a null listener nothing happens: no request is sent and no deals are stored.
     */
    public void getDealsHome(final DealManagerListener listener) {

        if (listener != null) {

            String url = UrlGenerator.getDealsHome();

            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // try to get the deals in db
                    ArrayList<Deal> deals = DatabaseManager.getInstance().getLastDeals();
                    // An empty database result counts as a failure, so the listener gets the error
                    // string rather than an empty list.
                    if (deals != null && !deals.isEmpty()) {
                        listener.onDealManagerSuccess(deals);
                    } else {
                        listener.onDealManagerError(MarmitonTabApplication.getInstance().getString(R.string.error_loading_deal));
                    }
                }
            };

            // The tag request_home is where the success path records this request's time.
            DealJsonRequest request = new DealJsonRequest(Request.Method.GET,
                    url,
                    null,
                    createSuccessListener(listener, "request_home"),
                    error);

            VolleyManager.getInstance(MarmitonTabApplication.getInstance()).addToRequestQueue(request);

        }
    }

    /**
     * On success, stamps the current time under a non-empty tag, passes each deal to
     * createOrUpdateDeal, and then notifies the listener if one was given; the time is saved
     * before the database writes.
     */
    private Response.Listener<ArrayList<Deal>> createSuccessListener(final DealManagerListener listener, final String tag) {
        return new Response.Listener<ArrayList<Deal>>() {
            @Override
            public void onResponse(ArrayList<Deal> deals) {

                if (!TextUtils.isEmpty(tag)) {
                    saveDateRequest(tag);
                }

                for (Deal deal : deals) {
                    DatabaseManager.getInstance().createOrUpdateDeal(deal);
                }

                if (listener != null) {
                    listener.onDealManagerSuccess(deals);
                }
            }
        };
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    private void saveDateRequest(String tag) {
        SharedPreferences prefs = MarmitonTabApplication.getInstance().getSharedPreferences("com.calvifen.marmiton.tablet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(tag, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * True when less than TTL_CACHE has passed since the saved time. A deal saved 2 days ago gives
     * 172,800,000 < 259,200,000, so true; 4 days gives 345,600,000, so false. For a tag never
     * saved, the default 0 makes the difference the whole current time, so false.
     */
    private boolean checkValidDateRequest(String tag) {
        SharedPreferences prefs = MarmitonTabApplication.getInstance().getSharedPreferences("com.calvifen.marmiton.tablet", Context.MODE_PRIVATE);
        long timeLastRequest = prefs.getLong(tag, 0);

        long timeNow = System.currentTimeMillis();
        return (timeNow - timeLastRequest) < TTL_CACHE;
    }
}
