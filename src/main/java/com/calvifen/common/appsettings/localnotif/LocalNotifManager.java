/*
 * Turns a server response into a LocalNotif and shows eligible notifs as alert dialogs.
 * parseJSONObject pulls the first item's "localNotif" object out of the response.
 * manageLocalNotifs filters a list by per-notif SharedPreferences entries and each notif's date
 * window, then builds and shows one dialog per eligible entry. The dialog buttons write back to
 * the same preferences file: OK and never set a disabled flag, later stores a timestamp, and these
 * entries decide on the next call whether the notif is shown again.
 */
package com.calvifen.common.appsettings.localnotif;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;

import com.calvifen.common.util.AlertDialogProvider;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotifManager {

	/**
	 * Expects {"data":{"items":[{"localNotif":{...}}]}} and reads only the first element of items;
	 * returns null when "data" or "localNotif" is absent or a JSONException is thrown, for example
	 * when items is missing or empty.
	 */
	public static LocalNotif parseJSONObject(JSONObject jSon) {
		JSONObject jObj = null;

		try {
			if (jSon.has("data")) {
				jObj = jSon.getJSONObject("data");
			}

			if (jObj != null) {
				JSONObject jsonItem = jObj.getJSONArray("items").getJSONObject(0);
				if (jsonItem.has("localNotif")) {
					JSONObject jsonLocalNotif = jsonItem.getJSONObject("localNotif");
					return new LocalNotif(jsonLocalNotif);
				}
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static void manageLocalNotifs(final Activity context, AlertDialogProvider alertDialogProvider, ArrayList<LocalNotif> localNotifs) {
		
		
		// Every read and write in this class uses this one file name; each notif owns two keys,
		// "local_notif"+id (a boolean, default true meaning still enabled) and
		// getPrefsNotifTimeKey(id) (the last "later" click time).
		final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.util", Context.MODE_PRIVATE);
		final long nowInMillis = Calendar.getInstance().getTimeInMillis();
		
		for (LocalNotif ln : localNotifs) {
			
			// Default 0 lets a notif that was never postponed pass the 24-hour check.
			long lastShow = prefs.getLong(getPrefsNotifTimeKey(ln.getId()), 0);
						
			
			// Shown only if more than 86,400,000 ms (24 h) passed since the last "later" click,
			// the notif is not disabled, and now lies strictly between start and end; for example,
			// "later" clicked at 10:00 hides it until just after 10:00 the next day.
			if (	nowInMillis - lastShow > 1000*60*60*24 
					&& prefs.getBoolean("local_notif" + ln.getId(), true) 
					&& nowInMillis > ln.getStartDate().getTimeInMillis()
					&& nowInMillis < ln.getEndDate().getTimeInMillis()) {
				
				
				// Copied into final locals so the anonymous click listeners below can capture
				// them.
				final String notifId = ln.getId();
				final String urlToLaunch = ln.getUrlToLaunch();
				
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				
				int color = 0;
				int icon = 0;
				
				
				
				// Without a provider both stay 0, which leaves the default title colour and no
				// icon.
				if (alertDialogProvider != null) {
					icon = alertDialogProvider.getAppiraterIcon();
					color = alertDialogProvider.getAppiraterColor();
				} 
				
				
	
				//pour changer la couleur du titre et du dividier
				if (color != 0) {
					// The colour resource string is taken to be "#AARRGGBB"; substring(3) drops
					// "#" and the two alpha digits, so "#ff3366cc" becomes "3366cc" for the font
					// tag.
					alert.setTitle(Html.fromHtml("<font color='#" + context.getResources().getString(color).substring(3)
							+ "'>" + ln.getTitle() + "</font>"));
				} else {
					alert.setTitle(ln.getTitle());
					
				}
				
				if (icon != 0) {
					alert.setIcon(icon);
				}
				// Opens urlToLaunch with ACTION_VIEW, then disables the notif for good, the same
				// way the never button does.
				alert.setPositiveButton(ln.getOkButtonTitle(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLaunch));
								context.startActivity(browserIntent);								
								
								SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.util", Context.MODE_PRIVATE);
						    	SharedPreferences.Editor editor = prefs.edit();
						    	editor.putBoolean("local_notif" + notifId, false);
						    	editor.apply();
								
								dialog.dismiss();
							}
						});
				
				alert.setMessage(ln.getMessage());
				
				String neverMessage = ln.getNeverButtonTitle();
				// The never button is added only when a title is given; unlike later, an empty
				// string still adds it.
				if (neverMessage != null) {
					alert.setNegativeButton(neverMessage,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.util", Context.MODE_PRIVATE);
						    	SharedPreferences.Editor editor = prefs.edit();
						    	editor.putBoolean("local_notif" + notifId, false);
						    	editor.apply();
								
							}
						});
					
				}
				
				String laterMessage = ln.getLaterButtonTitle();
				// Later stores the current time, which hides the notif for 24 hours through the
				// check above without disabling it.
				if (laterMessage != null && !laterMessage.equals("")) {
					alert.setNeutralButton(laterMessage,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
							    	SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.util", Context.MODE_PRIVATE);
							    	SharedPreferences.Editor editor = prefs.edit();
							    	editor.putLong(getPrefsNotifTimeKey(notifId), Calendar.getInstance().getTimeInMillis());
							    	editor.apply();
							    	
									dialog.dismiss();
								}
							});
				}
				
				// The dialog has to be shown before findViewById can reach its title divider
				// views.
				AlertDialog alertDialog = alert.show();
				
	
				//pour changer la couleur du titre et du dividier
				if ((Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (color != 0)) {
					int divierId;
				
					try {
						divierId = context.getResources().getIdentifier("android:id/titleDivider",
								null, null);
						View divider = alertDialog.findViewById(divierId);
						divider.setBackgroundColor(context.getResources().getColor(color));
					} catch (Exception e) {
						e.printStackTrace();
					}
			
					//pour changer la couleur du titre du dividier
					try {
						divierId = context.getResources().getIdentifier("android:id/titleDividerTop",
								null, null);
						View divider = alertDialog.findViewById(divierId);
						divider.setBackgroundColor(context.getResources().getColor(color));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				
			}
		}
	}
	
	/**
	 * For id "42" this gives "local_notif42_time"; the "_time" suffix keeps it apart from the
	 * enable flag "local_notif42".
	 */
	private static String getPrefsNotifTimeKey(String notifId) {
		return("local_notif" + notifId + "_time");
	}
	
	
}
