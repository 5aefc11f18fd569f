/*
 * Fetches app settings from the URL supplied by SmartApplication, keeps the local notification
 * list and the remind notification they contain, and shows each local notification that is due now
 * as an AlertDialog on the last activity passed in. loadAppSettings either queues a Volley GET or
 * reuses a list already loaded. The GET's parsing merges the server's notification into the cached
 * list, and both paths end in onResponse, which filters and displays. Dialog buttons write
 * per-notification preferences that the filter reads on the next call. The remind notification is
 * handed to the application at the end of onResponse.
 */
package com.calvifen.common.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.common.R;
import com.calvifen.common.object.LocalNotif;
import com.calvifen.common.object.RemindNotif;
import com.calvifen.common.smart.SmartApplication;
import com.calvifen.common.util.CommonCacheUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsManager implements Response.Listener<ArrayList<LocalNotif>> {

    /**
     * Lazily created single instance returned by getInstance; creation is synchronized, so
     * concurrent first calls get the same object.
     */
    private static AppSettingsManager INSTANCE = null;

    /**
     * Held weakly so this process-wide object does not keep a finished activity alive; every use
     * reads it again and skips the work once it has been cleared.
     */
    protected WeakReference<Activity> weakActivity;

    /**
     * Null until the first successful parse; once set, loadAppSettings skips the network and
     * replays this list.
     */
    private ArrayList<LocalNotif> localNotifs;
    /**
     * Set during parsing when the first item has a remindNotif object, and passed to the
     * application in onResponse.
     */
    private RemindNotif remindNotif;

    public static synchronized AppSettingsManager getInstance(){
        if (INSTANCE == null) {
            INSTANCE = new AppSettingsManager();
        }
        return INSTANCE;
    }

    private static final String ERROR_PARSING = "Error parsing local notifs";
    /**
     * 1000 * 3600 * 24 = 86,400,000 ms, one day; the product fits in an int, so it does not
     * overflow before widening to long.
     */
    private static final long INTERVALLE_SHOW_NOTIF_IN_MILLIS = 1000 * 3600 * 24;

    /**
     * Replaces the stored weak reference on every call, so dialogs are built on the activity given
     * most recently.
     */
    public void loadAppSettings(@NonNull Activity activity){
        weakActivity = new WeakReference<>(activity);
        if (localNotifs == null) {
            // The error listener is null, so a network or parse failure ends without calling
            // onResponse; this manager is the success listener.
            JsonRequest<ArrayList<LocalNotif>> localNotifRequest = new JsonRequest<ArrayList<LocalNotif>>(Request.Method.GET, ((SmartApplication)activity.getApplication()).getAppSettingsUrl(), null, this, null) {
                @Override
                protected Response<ArrayList<LocalNotif>> parseNetworkResponse(NetworkResponse response) {
                    String jsonString = new String(response.data);
                    Context context = null;
                    if (weakActivity != null) {
                        context = weakActivity.get();
                    }
                    // With no live activity the cache cannot be read, so the merge starts from an
                    // empty list.
                    ArrayList<LocalNotif> localNotifs = new ArrayList<>();
                    if (context != null) {
                        localNotifs = CommonCacheUtil.readLocalNotifList(context);
                    }

                    try {
                        JSONObject jSon = new JSONObject(jsonString);

                        JSONObject jObj = null;

                        // A body without a "data" object leaves the cached list unchanged and
                        // still counts as success.
                        if (jSon.has("data")) {
                            jObj = jSon.getJSONObject("data");
                        }

                        if(jObj != null){

                            JSONArray items = jObj.getJSONArray("items");
                            // Only the first entry of items is read; an empty array throws
                            // JSONException, which turns the whole response into an error.
                            JSONObject jsonItem = items.getJSONObject(0);

                            if (jsonItem.has("localNotif")) {
                                JSONObject jsonLocalNotif = jsonItem.getJSONObject("localNotif");
                                LocalNotif localNotif = new LocalNotif(jsonLocalNotif);
                                // contains uses LocalNotif's equality, so a notification already
                                // cached is neither added twice nor written again.
                                if (!localNotifs.contains(localNotif)) {
                                    localNotifs.add(localNotif);
                                    CommonCacheUtil.writeLocalNotif(context, localNotif);
                                }
                            }
                            if (jsonItem.has("remindNotif")) {
                                JSONObject jsonRemindNotif = jsonItem.getJSONObject("remindNotif");
                                remindNotif = new RemindNotif(jsonRemindNotif);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON failure discards the merged list and leaves the field null, so
                        // the next loadAppSettings call requests again.
                        return Response.error(new VolleyError(ERROR_PARSING));
                    }
                    // Stored only after parsing succeeds; later loadAppSettings calls take the
                    // else branch.
                    AppSettingsManager.this.localNotifs = localNotifs;
                    return Response.success(AppSettingsManager.this.localNotifs, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            ((SmartApplication)activity.getApplication()).addToRequestQueue(localNotifRequest, true);
        }
        else{
            // Replays the stored list directly, re-running the filter against the current time and
            // preferences.
            onResponse(localNotifs);
        }
    }

    @Override
    public void onResponse(ArrayList<LocalNotif> localNotifs) {
        Context context = null;
        if (weakActivity != null) {
            context = weakActivity.get();
        }
        // Local Notification
        if(context != null ){
            SharedPreferences pref = context.getSharedPreferences("com.calvifen.common", Context.MODE_PRIVATE);

            long nowInMillis = Calendar.getInstance().getTimeInMillis();

            for (LocalNotif ln : localNotifs) {
                // Time of the last "later" click for this notification, or 0 if it was never
                // pressed, which passes the one-day check.
                long lastShow = pref.getLong(getPrefsNotifTimeKey(ln.getId()), 0);

                // Shown only when more than a day has passed since the last "later" click and the
                // "local_notif<id>" flag has not been cleared by the positive or never button; the
                // flag defaults to true. Example: later is pressed at 10:00; the next day at 09:59
                // the gap is under 86,400,000 ms, so the notification stays hidden, and at 10:01
                // it shows again.
                if (((nowInMillis - lastShow) > INTERVALLE_SHOW_NOTIF_IN_MILLIS) && pref.getBoolean("local_notif" + ln.getId(), true)) {
                    // Both bounds are exclusive, so a notification is skipped at exactly its start
                    // or end millisecond.
                    if (nowInMillis > ln.getStartDate().getTimeInMillis() && nowInMillis < ln.getEndDate().getTimeInMillis()) {

                        final String notifId = ln.getId();
                        final String urlToLaunch = ln.getUrlToLaunch();
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);

                        // Drops the first three characters of the color resource string, which for
                        // a color written as #AARRGGBB leaves the RRGGBB part for the HTML font
                        // color.
                        alert.setTitle(Html.fromHtml("<font color='#" + context.getResources().getString(R.color.appirater_divider).substring(3) + "'>" + ln.getTitle() + "</font>"));
                        alert.setIcon(R.drawable.icon);

                        alert.setPositiveButton(ln.getOkButtonTitle(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLaunch));

                                // The activity is looked up again at click time because it may
                                // have been destroyed while the dialog was open.
                                Context context = null;
                                if (weakActivity != null) {
                                    context = weakActivity.get();
                                }
                                if(context != null) {
                                    context.startActivity(browserIntent);

                                    SharedPreferences pref = context.getSharedPreferences("com.calvifen.common", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    // Clearing the flag keeps this notification from passing the
                                    // filter again, as the never button does.
                                    editor.putBoolean("local_notif" + notifId, false);
                                    editor.apply();
                                }
                                dialog.dismiss();
                            }
                        });

                        alert.setMessage(ln.getMessage());

                        String neverMessage = ln.getNeverButtonTitle();
                        // Only a null title leaves out the negative button; the neutral button
                        // below also needs a non-empty title.
                        if (neverMessage != null) {
                            alert.setNegativeButton(neverMessage, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    Context context = null;
                                    if (weakActivity != null) {
                                        context = weakActivity.get();
                                    }

                                    if (context != null) {
                                        SharedPreferences pref = context.getSharedPreferences("com.calvifen.common", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putBoolean("local_notif" + notifId, false);
                                        editor.apply();
                                    }
                                }
                            });
                        }

                        String laterMessage = ln.getLaterButtonTitle();
                        if (laterMessage != null
                                && !laterMessage.equals("")) {
                            alert.setNeutralButton(laterMessage, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Context context = null;
                                    if (weakActivity != null) {
                                        context = weakActivity.get();
                                    }

                                    if (context != null) {
                                        SharedPreferences pref = context.getSharedPreferences("com.calvifen.common", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = pref.edit();
                                        // Records the click time, which hides the notification for
                                        // a day without disabling it.
                                        editor.putLong(getPrefsNotifTimeKey(notifId), Calendar.getInstance().getTimeInMillis());
                                        editor.apply();
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }

                        // Each due notification gets its own dialog, so several can be shown in
                        // one call.
                        AlertDialog alertDialog = alert.show();

                        // Tints the title divider views found by their framework ids; where the
                        // lookup or the tint throws, the exception is printed and the dialog keeps
                        // its default look.
                        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            try {
                                int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                                View divider = alertDialog.findViewById(divierId);
                                divider.setBackgroundColor(context.getResources().getColor(R.color.appirater_divider));
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                int divierId = context.getResources().getIdentifier("android:id/titleDividerTop", null, null);
                                View divider = alertDialog.findViewById(divierId);
                                divider.setBackgroundColor(context.getResources().getColor(R.color.appirater_divider));
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Passed on only when a live activity exists and the application is a
            // SmartApplication; the value is whatever was parsed last, possibly by an earlier
            // request.
            if (remindNotif != null && context.getApplicationContext() instanceof SmartApplication) {
                ((SmartApplication)context.getApplicationContext()).setRemindNotif(remindNotif);
            }
        }
    }

    /**
     * Preference key for the "later" timestamp, kept beside the boolean "local_notif<id>" key.
     */
    private String getPrefsNotifTimeKey(String notifId) {
        return "local_notif" + notifId + "_time";
    }
}
