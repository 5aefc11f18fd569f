/*
 * Singleton that fetches the app settings JSON with Volley from the provider's URL, merges the
 * parsed LocalNotif with those cached on disk, then hands the list to LocalNotifManager and the
 * parsed RemindNotif to RemindNotifManager. loadAppSettings stores weak references to the activity
 * and dialog provider, and onResponse reads them later. Parsing happens in parseNetworkResponse,
 * which fills localNotifs and remindNotif before the listener runs. Once localNotifs is set, later
 * loads skip the network and deliver the in-memory list directly.
 */
package com.calvifen.common.appsettings;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.common.appsettings.localnotif.LocalNotif;
import com.calvifen.common.appsettings.localnotif.LocalNotifManager;
import com.calvifen.common.appsettings.remindnotif.RemindNotif;
import com.calvifen.common.appsettings.remindnotif.RemindNotifManager;
import com.calvifen.common.request.VolleyManager;
import com.calvifen.common.util.AlertDialogProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appsettings manager.
 */
public class AppSettingsManager implements Response.Listener<ArrayList<LocalNotif>> {
    private static final String ERROR_PARSING = "Error parsing local notifs";
    private static AppSettingsManager INSTANCE = null;
    /**
     * Created lazily. The method is synchronized so two concurrent first calls cannot each create
     * an instance.
     */
    public static synchronized AppSettingsManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new AppSettingsManager();
        return INSTANCE;
    }
    /**
     * Null until a response parses successfully. It decides whether loadAppSettings goes to the
     * network or answers from memory.
     */
    private ArrayList<LocalNotif> localNotifs;
    /**
     * Set while parsing and read in onResponse. On the cached path it keeps the value from the
     * last parse.
     */
    private RemindNotif remindNotif;

    /**
     * Weak so the singleton does not keep a finished activity alive. Each load replaces it, so
     * only the latest activity receives the result.
     */
    protected WeakReference<Activity> weakActivity;
    private WeakReference<AlertDialogProvider> weakAlertDialogProvider;

    /**
     * Retrieve the {@link LocalNotif}.
     *
     * @param activity                  the current activity.
     * @param appSettingsProvider       the {@link AppSettingsProvider} host.
     * @param alertDialogProvider       the {@link AlertDialogProvider}.
     */
    public void loadAppSettings(@NonNull Activity activity, AppSettingsProvider appSettingsProvider,
                              AlertDialogProvider alertDialogProvider) {
        weakActivity = new WeakReference<Activity>(activity);
        weakAlertDialogProvider = new WeakReference<AlertDialogProvider>(alertDialogProvider);
        // While a request is in flight localNotifs is still null, so calling again before it
        // finishes queues another request.
        if (localNotifs == null) {
            String urlAppsettings = appSettingsProvider.getAppSettingsUrl();
            // The error listener is null, so a failed request gives no callback and leaves
            // localNotifs null, and the next load tries again.
            JsonRequest<ArrayList<LocalNotif>> request = new JsonRequest<ArrayList<LocalNotif>>(Request.Method.GET,
                    urlAppsettings, null, this, null) {

                @Override
                protected Response<ArrayList<LocalNotif>> parseNetworkResponse(NetworkResponse networkResponse) {
                    // Response headers are ignored when decoding the body.
                    String jsonString = new String(networkResponse.data);
                    Activity activity = null;
                    if (weakActivity != null) {
                        activity = weakActivity.get();
                    }
                    ArrayList<LocalNotif> localNotifsList = new ArrayList<LocalNotif>();
                    if (activity != null) {
                        // Starting from the disk cache keeps notifs from earlier runs. Without an
                        // activity, only the newly parsed notif is kept.
                        localNotifsList = AppSettingsCacheUtil.readLocalNotifList(activity);
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        remindNotif = RemindNotifManager.parseJSONObject(jsonObject);
                        LocalNotif localNotif = LocalNotifManager.parseJSONObject(jsonObject);
                        // Relies on LocalNotif equality. If the cache already holds a notif equal
                        // to the parsed one, the list keeps one copy and the file is not
                        // rewritten.
                        if (localNotif != null && !localNotifsList.contains(localNotif)) {
                            localNotifsList.add(localNotif);
                            // Activity can be null here, and writeLocalNotif then writes nothing.
                            AppSettingsCacheUtil.writeLocalNotif(activity, localNotif);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Returning an error skips onResponse and leaves localNotifs null.
                        // remindNotif may already hold the new value if only the local notif part
                        // failed.
                        return Response.error(new VolleyError(ERROR_PARSING));
                    }

                    localNotifs = localNotifsList;
                    return Response.success(localNotifs, HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
            };
            VolleyManager.getInstance(activity.getApplication()).addToRequestQueue(request, true);
        } else {
            // Delivers the in-memory list at once, without re-reading the disk cache.
            onResponse(localNotifs);
        }
    }

    @Override
    public void onResponse(ArrayList<LocalNotif> localNotifs) {
        Activity activity = null;
        if (weakActivity != null) {
            activity = weakActivity.get();
        }
        AlertDialogProvider alertDialogProvider = null;
        if (weakAlertDialogProvider != null) {
            alertDialogProvider = weakAlertDialogProvider.get();
        }
        // If the activity has been collected, the result is dropped.
        if (activity != null) {
            // alertDialogProvider may be null here if it was collected or never given.
            LocalNotifManager.manageLocalNotifs(activity, alertDialogProvider, localNotifs);

            RemindNotifManager remindNotifManager = RemindNotifManager.getInstance(activity);
            remindNotifManager.setRemindNotif(remindNotif);
        }
    }
}
