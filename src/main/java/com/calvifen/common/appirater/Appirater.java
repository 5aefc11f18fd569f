package com.calvifen.common.appirater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvifen.common.util.AlertDialogProvider;

/**
 * Decides from stored preferences and per-action counters when to ask for a rating, and shows the
 * dialog that records the answer.
 */
public class Appirater {

	/**
	 * Method used to check if AlertDoalog must be shown to user.
	 * @param context
	 * @param actionPerformed The Action which is evaluated
	 * @param buildType The type of build (Google Play Store, Amazon...
	 */
	public static void checkAppirater(Context context, String actionPerformed, BuildEnum buildType)
	{
		checkAppirater(context, actionPerformed, buildType, null);
	}
	
	/**
	 * Method used to check if AlertDoalog must be shown to user.
	 * @param context
	 * @param actionPerformed The Action which is evaluated
	 * @param buildType The type of build (Google Play Store, Amazon...
	 * @param appiraterProvider The provider to retrieve the appirater icon and color
	 */
	public static void checkAppirater(Context context, String actionPerformed, BuildEnum buildType, AlertDialogProvider appiraterProvider)
	{
		boolean success = shouldLaunchAppirater(context, actionPerformed);
		if (success) {
			showAppirater(context, buildType, appiraterProvider);
		}
	}
	
	/**
	 * Method to force the mode of Appirater
	 * @param context
	 * @param modeType
	 */
	public static void setAppiraterMode(Context context, AppiraterModeEnum modeType)
	{
		if(context != null)
		{
			// Get the SharedPreferences
			SharedPreferences preferences = context.getSharedPreferences(AppiraterConstant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Set the mode
			editor.putInt(AppiraterConstant.PREFERENCES_KEY_APPIRATER_MODE, modeType.ordinal());
			editor.apply();
		}	
	}

	
	
	
	/* //////////////////////////////////////////
	 * //////////////// PRIVATE /////////////////
	 * //////////////////////////////////////////
	 */
	
	
	/**
	 * Method used to check if Appirater AlertDialog should be shown to user.
	 * @param context
	 * @param actionPerformed The Action which is evaluated
	 * @return
	 */
	private static boolean shouldLaunchAppirater(Context context, String actionPerformed)
	{
		// Context can't be null
		if(context != null)
		{
			// Set and Get the SharedPreferences
			SharedPreferences preferences = context.getSharedPreferences(AppiraterConstant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
			// A stored ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
			AppiraterModeEnum objectModeEnum = AppiraterModeEnum.values()[preferences.getInt(AppiraterConstant.PREFERENCES_KEY_APPIRATER_MODE, AppiraterModeEnum.NORMAL.ordinal())];
			switch (objectModeEnum) {
			
			// Method should return false if mode Never
			case NEVER:
				return false;

			// Method should return true if mode Always
			case ALWAYS:
				return true;

			default:
				// First check if the user has already answered the dialog
				boolean appiraterShowed = preferences.getBoolean(AppiraterConstant.PREFERENCES_KEY_APPIRATER_SHOWED, false);
				// Appirater not shown
				if(!appiraterShowed)
				{
					// Check if the user asked to be reminded later
					boolean remindMe = preferences.getBoolean(AppiraterConstant.PREFERENCES_KEY_APPIRATER_REMIND_ME, false);
					
					// With no remind-me flag, lastMillis stays 0, so the time check passes at once
					// and only the action count decides.
					long lastMillis = 0;
					long nowMillis = System.currentTimeMillis();
					// Appirater already shown
					if(remindMe)
					{
						// Get the timestamp when Appirater has been lastly shown
						lastMillis = preferences.getLong(AppiraterConstant.PREFERENCES_KEY_APPIRATER_LAST_SHOWED, 0);
					}
					// If more than 5 days has elapsed, now is the time
					if(nowMillis - lastMillis > AppiraterConstant.APPIRATER_FREQUENCY)
					{
						// Check now is the time to appirater
						int actionNumberDone = preferences.getInt(actionPerformed, 0);
						// Get the integer from the resources
						int actionNumberMax = context.getResources().getInteger(context.getResources().getIdentifier(actionPerformed, "integer", context.getPackageName()));
						// Counts the current action first, so a max of 3 triggers on the third
						// call. Once the max is reached the counter is not saved, so it stays at
						// max-1 and keeps triggering until an answer sets the flags.
						++actionNumberDone;

						// If max reached, Appirater time
						if (actionNumberDone >= actionNumberMax)
						{
							return true;
						}
						// else increment value
						else
						{
							SharedPreferences.Editor editor = preferences.edit();
							editor.putInt(actionPerformed, actionNumberDone);
							editor.apply();
						}
					}
				}
				break;
			}
		}
		return false;
	}
	
	/**
	 * Method used to show the Appirater dialog to user
	 * @param context
	 * @param buildType The type of build (Google Play Store, Amazon...
	 * @param appiraterProvider The provider to retrieve the appirater icon and color
	 */
	private static void showAppirater(final Context context, final BuildEnum buildType, AlertDialogProvider appiraterProvider)
	{
		// AlertDialog used to show the Appirater Dialog to User
		final AlertDialog.Builder ad = new AlertDialog.Builder(context);
		final String packageName = context.getApplicationContext().getPackageName();
		// Get the inflater
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Get the view
		if (inflater != null)
		{
			View view;
			// The dialog depends on these four button ids, and each one is wired only if it is
			// found.
			view = inflater.inflate(R.layout.appirater_layout, null);
			// If view not null, set it
			if (view != null)
			{
				// Set Icon if provided
				int dialogIcon = 0;
				int dialogColor = 0;
				if(appiraterProvider != null)
				{
					// Get the icon provided
					dialogIcon = appiraterProvider.getAppiraterIcon();
					// Get the color provided
					dialogColor = appiraterProvider.getAppiraterColor();
				}
				// Set icon
				if(dialogIcon != 0)
				{
					ad.setIcon(dialogIcon);
				}
				// Set the view
				ad.setView(view);
                PackageManager pm = context.getApplicationContext().getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo( context.getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException ignored) {
                }
                
                //Set the dialog title
                final String applicationName =  (String)(ai != ( null) ? pm.getApplicationLabel(ai) : "(unknown)") ;
                // Set Color if not 0
                if(dialogColor != 0)
                {
	                // substring(3) drops the leading "#" and the alpha byte of an "#AARRGGBB"
	                // string, so "#FF336699" becomes font color "336699".
	                ad.setTitle(Html.fromHtml("<font color='#"+context.getResources().getString(dialogColor).substring(3)+"'>"+ String.format(context.getString(R.string.appirater_title), applicationName)+"</font>"));
                }
                else
                {
                	ad.setTitle(String.format(context.getString(R.string.appirater_title), applicationName));
                }
				// Get the Buttons
				final TextView neutralButton = (TextView)view.findViewById(R.id.appirater_neutral_button);
				final TextView neverButton = (TextView)view.findViewById(R.id.appirater_never_button);
				final TextView positiveButton = (TextView)view.findViewById(R.id.appirater_positive_button);
				final TextView negativeButton = (TextView)view.findViewById(R.id.appirater_negative_button);
				
				// Set the cancelable option to true
				ad.setCancelable(true);
				// In case of cancel, store the current timemillis
				ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {

						// Get the System time
						long lastMillis = System.currentTimeMillis();
						// Get the preferences and the editor
						SharedPreferences preferences = context.getSharedPreferences(AppiraterConstant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = preferences.edit();
						// Store the current time for later use
						edit.putLong(AppiraterConstant.PREFERENCES_KEY_APPIRATER_LAST_SHOWED, lastMillis);
						edit.putBoolean(AppiraterConstant.PREFERENCES_KEY_APPIRATER_REMIND_ME, true);
						edit.apply();
						dialog.dismiss();
					}
				});
				// Create the dialog
				final AlertDialog alert = ad.show();

				// Set the color of AlertDialog
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					if(dialogColor != 0)
					{
						try {
							//First divider
							int dividerId = context.getResources().getIdentifier("android:id/titleDivider",null,null);
							View divider = alert.findViewById(dividerId);
							divider.setBackgroundColor(context.getResources().getColor(dialogColor));
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							//Top divider
							int dividerId = context.getResources().getIdentifier("android:id/titleDividerTop",null,null);
							View divider = alert.findViewById(dividerId);
							divider.setBackgroundColor(context.getResources().getColor(dialogColor));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Color the Buttons
					if(neutralButton != null && positiveButton != null && negativeButton != null && neverButton != null)
					{		
						// Set the text color
						neutralButton.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
						positiveButton.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
						negativeButton.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
						neverButton.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
					}
				}
				else
				{
					// Color the Buttons
					if(neutralButton != null && positiveButton != null && negativeButton != null && neverButton != null)
					{		
						// Set the text color
						neutralButton.setTextColor(context.getResources().getColor(android.R.color.white));
						positiveButton.setTextColor(context.getResources().getColor(android.R.color.white));
						negativeButton.setTextColor(context.getResources().getColor(android.R.color.white));
						neverButton.setTextColor(context.getResources().getColor(android.R.color.white));
					}
				}
				

				// Set the neverButton 
				if(neverButton != null)
				{
					neverButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Get the preferences and the editor
							SharedPreferences preferences = context.getSharedPreferences(AppiraterConstant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = preferences.edit();
							// "Never" marks the prompt as answered, so NORMAL mode stops asking;
							// ALWAYS mode ignores this flag.
							edit.putBoolean(AppiraterConstant.PREFERENCES_KEY_APPIRATER_SHOWED, true);
							edit.apply();
							alert.dismiss();
						}
					});
				}
				
				// Set the neutralButton 
				if(neutralButton != null)
				{
					neutralButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Get the System time
							long lastMillis = System.currentTimeMillis();
							// Get the preferences and the editor
							SharedPreferences preferences = context.getSharedPreferences(AppiraterConstant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = preferences.edit();
							// Store the current time for later use
							edit.putLong(AppiraterConstant.PREFERENCES_KEY_APPIRATER_LAST_SHOWED, lastMillis);
							edit.putBoolean(AppiraterConstant.PREFERENCES_KEY_APPIRATER_REMIND_ME, true);
							edit.apply();
							alert.dismiss();
						}
					});
				}
				
				// Set the positiveButton 
				if(positiveButton != null)
				{
					positiveButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Get the preferences and the editor
							SharedPreferences preferences = context.getSharedPreferences(AppiraterConstant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = preferences.edit();
							edit.putBoolean(AppiraterConstant.PREFERENCES_KEY_APPIRATER_SHOWED, true);
							edit.apply();
							
							// Get the URL to launch
							String link = "";
							// Builds without a listed store use the Play Store link.
							switch (buildType) {
							case AMAZON:
								link = AppiraterConstant.APPIRATER_PREFIX_AMAZON+packageName;
								break;

							case PLAY_STORE:
								link = AppiraterConstant.APPIRATER_PREFIX_PLAY_STORE+ packageName;
								break;

							default:
								link = AppiraterConstant.APPIRATER_PREFIX_PLAY_STORE+ packageName;
								break;
							}
							// Launch the link
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(link));
							// A device with no store app can't open the link; the prompt still closes.
							try {
								context.startActivity(i);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
							alert.dismiss();
						}
					});
				}
				
				// Set the negativeButton 
				if(negativeButton != null)
				{
					negativeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Get the preferences and the editor
							SharedPreferences preferences = context.getSharedPreferences(AppiraterConstant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = preferences.edit();
							edit.putBoolean(AppiraterConstant.PREFERENCES_KEY_APPIRATER_SHOWED, true);
							edit.apply();
							
				            String versionName = "(unknown)";
				            try {
				                // Uses the PackageManager captured while building the title; the
				                // version appears only in the feedback email.
				                PackageInfo pckInfo = pm.getPackageInfo(context.getPackageName(), 0);
				                versionName = pckInfo.versionName;
				            } catch (PackageManager.NameNotFoundException e) {
				                e.printStackTrace();
				            }
				            Intent intent = new Intent(Intent.ACTION_SEND);
				            intent.setType("message/rfc822");
				            String[] hw = {context.getString(R.string.appirater_email)};
				            intent.putExtra(Intent.EXTRA_EMAIL, hw);
				            intent.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getString(R.string.appirater_email_subject), applicationName));
				            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.appirater_email_text, (Build.MODEL + " (" + Build.VERSION.RELEASE + ")"), versionName));
				            context.startActivity(Intent.createChooser(intent, context.getString(R.string.appirater_email_contact_us)));
				            alert.dismiss();
						}
					});
				}
			}
		}
	}
}
