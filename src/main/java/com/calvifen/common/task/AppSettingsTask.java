/*
 * Does the same request-and-dialog job as AppSettingsManager as an AsyncTask built on RequestTask.
 * After the parent's background step, doInBackground merges the parsed jSon response into the
 * cached local notification list and picks the notifications due now, all off the main thread.
 * onPostExecute then shows one AlertDialog per picked notification. The dialog buttons write the
 * same "com.calvifen.common" preference keys that the selection reads, so separate runs share
 * state through them. Unlike the manager, it keeps no remind notification and no result between
 * runs.
 */
package com.calvifen.common.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;

import com.calvifen.common.R;
import com.calvifen.common.object.LocalNotif;
import com.calvifen.common.util.CommonCacheUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsTask extends RequestTask {

    /**
     * One day in milliseconds, 86,400,000, the minimum gap after a "later" click.
     */
    private static final long INTERVALLE_SHOW_NOTIF_IN_MILLIS = 1000 * 3600 * 24;
    /**
     * Notifications picked in doInBackground for display; onPostExecute reads this field, not the
     * local list of the same name.
     */
    private ArrayList<LocalNotif> localNotifs;

    public AppSettingsTask(Context ctx, URL url) {
        // Passes no RequestTaskListener to the parent, so results act only through the dialogs
        // shown here.
        super(ctx, (RequestTaskListener) null, url);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs the parent's step first; the jSon field read below is whatever that step left, and
        // a null value skips the merge.
        super.doInBackground(voids);

        Context context = null;
        if (weakContext != null) {
            context = weakContext.get();
        }
        // Without a live context the cache is not read, so the merge starts from an empty list.
        ArrayList<LocalNotif> localNotifs = new ArrayList<LocalNotif>();
        if (context != null) {
            localNotifs = CommonCacheUtil.readLocalNotifList(context);
        }

        JSONObject jObj = null;
        if (jSon != null) {
            try {

                if (jSon.has("data")) {
                    jObj = jSon.getJSONObject("data");
                }

                if(jObj != null){
                    JSONArray items = jObj.getJSONArray("items");
                    // Only the first item is read; an empty items array throws JSONException.
                    JSONObject jsonItem = items.getJSONObject(0);

                    if (jsonItem.has("localNotif")) {
                        JSONObject jsonLocalNotif = jsonItem.getJSONObject("localNotif");
                        LocalNotif localNotif = new LocalNotif(jsonLocalNotif);
                        // Uses LocalNotif's equality, so a cached notification is neither added
                        // nor written twice.
                        if (!localNotifs.contains(localNotif)) {
                            localNotifs.add(localNotif);
                            CommonCacheUtil.writeLocalNotif(context, localNotif);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure does not stop the run; whatever was read from the cache still
                // goes through the selection below.
                e.printStackTrace();
            }
        }

        // Local Notification
        if(context != null && localNotifs != null){
            SharedPreferences pref = context.getSharedPreferences("com.calvifen.common", Context.MODE_PRIVATE);

            long nowInMillis = Calendar.getInstance().getTimeInMillis();
            // Rebuilt on each run, so only notifications due at this moment are shown.
            this.localNotifs = new ArrayList<>();

            for (LocalNotif ln : localNotifs) {
                long lastShow = pref.getLong(getPrefsNotifTimeKey(ln.getId()), 0);

                // Eligible when more than a day has passed since the stored "later" time (0 if it
                // was never pressed) and the "local_notif<id>" flag is still true. Example: later
                // is pressed at 12:00; a run the next day at 11:00 is 82,800,000 ms later, so the
                // notification is skipped.
                if (((nowInMillis - lastShow) > INTERVALLE_SHOW_NOTIF_IN_MILLIS) && pref.getBoolean("local_notif" + ln.getId(), true)) {
                    // Both bounds are exclusive.
                    if (nowInMillis > ln.getStartDate().getTimeInMillis() && nowInMillis < ln.getEndDate().getTimeInMillis()) {
                        this.localNotifs.add(ln);
                    }
                }
            }
        }
        return null;
    }
        @Override
        protected void onPostExecute(Void voidtoReturn) {

            Context context = null;
            if (weakContext != null) {
                context = weakContext.get();
            }

            if( context != null) {
                for (LocalNotif ln : localNotifs) {
                    final String notifId = ln.getId();
                    final String urlToLaunch = ln.getUrlToLaunch();
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);

                    // Removes the first three characters of the color string, which for a color
                    // written as #AARRGGBB leaves RRGGBB for the HTML font tag.
                    alert.setTitle(Html.fromHtml("<font color='#" + context.getResources().getString(R.color.appirater_divider).substring(3) + "'>" + ln.getTitle() + "</font>"));
                    alert.setIcon(R.drawable.icon);

                    alert.setPositiveButton(ln.getOkButtonTitle(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLaunch));

                            Context context = null;
                            if (weakContext != null) {
                                context = weakContext.get();
                            }
                            if (context != null) {
                                context.startActivity(browserIntent);

                                SharedPreferences pref = context.getSharedPreferences("com.calvifen.common", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                // Clearing the flag keeps this notification out of every later
                                // run's selection.
                                editor.putBoolean("local_notif" + notifId, false);
                                editor.apply();
                            }

                            dialog.dismiss();
                        }
                    });

                    alert.setMessage(ln.getMessage());

                    String neverMessage = ln.getNeverButtonTitle();
                    // Only a null title leaves out the negative button; the neutral button below
                    // also needs a non-empty title.
                    if (neverMessage != null) {
                        alert.setNegativeButton(neverMessage, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();

                                Context context = null;
                                if (weakContext != null) {
                                    context = weakContext.get();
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
                                if (weakContext != null) {
                                    context = weakContext.get();
                                }

                                if (context != null) {
                                    SharedPreferences pref = context.getSharedPreferences("com.calvifen.common", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    // Stores the click time, so runs within the next day skip this
                                    // notification.
                                    editor.putLong(getPrefsNotifTimeKey(notifId), Calendar.getInstance().getTimeInMillis());
                                    editor.apply();
                                }
                                dialog.dismiss();
                            }
                        });
                    }

                    AlertDialog alertDialog = alert.show();

                    // Tints the framework title dividers where they can be found; when the lookup
                    // or the tint throws, the exception is caught and printed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        try {
                            int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                            View divider = alertDialog.findViewById(divierId);
                            divider.setBackgroundColor(context.getResources().getColor(R.color.appirater_divider));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            int divierId = context.getResources().getIdentifier("android:id/titleDividerTop", null, null);
                            View divider = alertDialog.findViewById(divierId);
                            divider.setBackgroundColor(context.getResources().getColor(R.color.appirater_divider));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


    /**
     * Key for the "later" timestamp, beside the boolean "local_notif<id>" key.
     */
    private String getPrefsNotifTimeKey(String notifId) {
        return "local_notif" + notifId + "_time";
    }

}
