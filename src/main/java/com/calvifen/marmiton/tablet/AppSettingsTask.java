/*
 * Runs as a background request task, then shows dialogs on the main thread. doInBackground merges
 * any new notification from the feed into the cache, stores the batch flag, hands on the reminder,
 * and keeps in the localNotifs field the cached notifications that pass the timing and opt-out
 * checks. onPostExecute reads that field and builds one dialog per entry. Button handlers write
 * per-id preference keys: "local_notif"+id set to false silences an entry for good, while the
 * "_time" key records a postponement. The context is held weakly, so each step fetches it again
 * and skips its work when it is gone.
 */
package com.calvifen.marmiton.tablet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;

import com.calvifen.common.appsettings.remindnotif.RemindNotif;
import com.calvifen.common.appsettings.remindnotif.RemindNotifManager;
import com.calvifen.common.object.LocalNotif;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.localnotif.RequestTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app settings feed, caches any new local notification, stores the batch flag, hands
 * the reminder notification to RemindNotifManager, then shows as dialogs the cached
 * notifications that are due.
 */
public class AppSettingsTask extends RequestTask {

    private ArrayList<LocalNotif> localNotifs;
    /**
     * Minimum gap between two showings of the same notification: 24 × 60 × 60 × 1000 = 86,400,000
     * ms, one day.
     */
    private static final long INTERVALLE_SHOW_NOTIF_IN_MILLIS = 86400000;

    public AppSettingsTask(Context context, URL url) {
        super(context, null, url);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The parent's background work runs first, before the inherited jSon field is read below.
        super.doInBackground(params);
        ArrayList<LocalNotif> localNotifsList = new ArrayList<LocalNotif>();
        Context context = null;
        if (weakContext != null) {
            context = weakContext.get();
        }
        if (context != null) {
            // Starts from the notifications already cached on disk, so entries from earlier runs
            // are still checked for display even when the feed has none.
            localNotifsList = CommonCacheUtil.readLocalNotifList(context);
        }
        if (jSon != null) {
            JSONObject jObj = null;
            try {
                if (jSon.has("data")) {
                    jObj = jSon.getJSONObject("data");
                }
                if (jObj != null) {
                    JSONArray items = jObj.getJSONArray("items");
                    // Only the first element of "items" is used. A missing "items" array throws
                    // JSONException, which skips the batch and reminder steps as well.
                    JSONObject jsonItem = items.getJSONObject(0);
                    if (jsonItem.has("localNotif")) {
                        JSONObject jsonLocalNotif = jsonItem.getJSONObject("localNotif");
                        LocalNotif localNotif = new LocalNotif(jsonLocalNotif);
                        // Duplicates are judged by LocalNotif's equality. Only a notification not
                        // yet in the cached list is added and written to disk.
                        if (!localNotifsList.contains(localNotif)) {
                            localNotifsList.add(localNotif);
                            CommonCacheUtil.writeLocalNotif(context, localNotif);
                        }
                    }
                    if (jsonItem.has("isBatchEnabled")) {
                        // getJSONInt yields 0 for a missing, null or unreadable value, so only an
                        // exact 1 turns batch on; 0 or 2 both give false.
                        boolean isBatchEnable  = getJSONInt(jsonItem, "isBatchEnabled") == 1;
                        SharedPreferences prefs = MarmitonTabApplication
                                .getInstance()
                                .getSharedPreferences(
                                        "com.calvifen.common", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The flag goes both to the shared preferences and to the application
                        // instance, so the in-memory value matches what is stored.
                        editor.putBoolean("btach_enable", isBatchEnable);
                        MarmitonTabApplication.getInstance().setBatchEnable(isBatchEnable);
                        editor.apply();
                    }
                    if (jsonItem.has("remindNotif")) {
                        RemindNotifManager.getInstance(MarmitonTabApplication.getInstance())
                                .setRemindNotif(new RemindNotif(jsonItem.getJSONObject("remindNotif")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (context != null && localNotifsList != null) {
            SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common", Context.MODE_PRIVATE);
            long nowInMillis = Calendar.getInstance().getTimeInMillis();
            localNotifs = new ArrayList<LocalNotif>();
            for (LocalNotif ln : localNotifsList) {
                // A notification never postponed has no stored time, so it defaults to 0 and
                // always passes the 24-hour test.
                long lastShow = prefs.getLong(getPrefsNotifTimeKey(ln.getId()), 0);
                // Si la dernière notification s'est afficher, il y a plus de 24 heures
                // On vérifie si on peut encore l'afficher
                if (nowInMillis - lastShow > INTERVALLE_SHOW_NOTIF_IN_MILLIS) {
                    // The flag defaults to true until the OK or never button sets it false. The
                    // start and end dates are strict bounds, so a notification is hidden at
                    // exactly either instant.
                    if (prefs.getBoolean("local_notif" + ln.getId(), true)
                            && nowInMillis > ln.getStartDate().getTimeInMillis()
                            && nowInMillis < ln.getEndDate().getTimeInMillis()) {
                        localNotifs.add(ln);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        Context context = null;
        if (weakContext != null) {
            context = weakContext.get();
        }
        if (context != null) {
            // Each due notification gets its own dialog, so several can appear stacked at once.
            for (LocalNotif ln : localNotifs) {
                // The id and URL are copied into finals so that each anonymous listener captures
                // its own notification's values.
                final String notifId = ln.getId();
                final String urlToLaunch = ln.getUrlToLaunch();
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                // substring(3) drops the first three characters of the color string, so a value
                // like #ff336699 becomes 336699. That is the RGB part, which is then placed after
                // the '#' in the font tag.
                alert.setTitle(Html.fromHtml("<font color='#" + context.getResources().getString(R.color.appirater_divider).substring(3) + "'>" + ln.getTitle() + "</font>"));
                alert.setIcon(R.drawable.icon);
                alert.setPositiveButton(ln.getOkButtonTitle(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing OK opens the URL and then silences this notification
                        // permanently.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLaunch));
                        Context context = null;
                        if (weakContext != null) {
                            context = weakContext.get();
                        }
                        if (context != null) {
                            context.startActivity(browserIntent);
                            SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("local_notif" + notifId, false);
                            editor.apply();
                        }
                        dialog.dismiss();
                    }
                });
                alert.setMessage(ln.getMessage());
                String neverMessage = ln.getNeverButtonTitle();
                if (neverMessage != null) {
                    // This button is added whenever the title is non-null, even when it is empty,
                    // unlike the later button below.
                    alert.setNegativeButton(neverMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Context context = null;
                            if (weakContext != null) {
                                context = weakContext.get();
                            }
                            if (context != null) {
                                SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("local_notif" + notifId, false);
                                editor.apply();
                            }
                        }
                    });
                }
                String laterMessage = ln.getLaterButtonTitle();
                // The later button needs a non-empty title. Pressing it stores the current time,
                // so the notification is offered again once 24 hours have passed.
                if (laterMessage != null && !laterMessage.equals("")) {
                    alert.setNeutralButton(laterMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Context context = null;
                            if (weakContext != null) {
                                context = weakContext.get();
                            }
                            if (context != null) {
                                SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putLong(getPrefsNotifTimeKey(notifId), Calendar.getInstance().getTimeInMillis());
                                editor.apply();
                            }
                            dialog.dismiss();
                        }
                    });
                }
                AlertDialog alertDialog = alert.show();
                // The two divider lookups sit in separate try blocks. If one id is not found, the
                // view is null and the resulting exception is logged, and the other divider is
                // still recolored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Hack to change the color of divider (Holo theme)

                    try {
                        int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divider = alertDialog.findViewById(dividerId);
                        divider.setBackgroundColor(context.getResources().getColor(R.color.appirater_divider));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        int dividerId = context.getResources().getIdentifier("android:id/titleDividerTop", null, null);
                        View divider = alertDialog.findViewById(dividerId);
                        divider.setBackgroundColor(context.getResources().getColor(R.color.appirater_divider));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }
    }

    /**
     * For id "42" this gives "local_notif42_time", a key distinct from "local_notif42", the
     * opt-out flag.
     */
    private String getPrefsNotifTimeKey(String notifId) {
        return "local_notif" + notifId + "_time";
    }

    /**
     * Récupère un int à partir d'un JSON
     * @param json le JSON
     * @param key la clef
     * @return l'int récupéré, 0 s'il n'a pas été possible de le récupérer
     */
    public static int getJSONInt(JSONObject json, String key) {
        // Returns 0 when the key is absent, holds JSON null, or cannot be read as an int.
        try {
            if (json.has(key) && !json.isNull(key))
                return json.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
