package com.calvifen.common.appirater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.calvifen.common.util.AlertDialogProvider;

/**
 * Variant that uses a custom Dialog with a rating bar; it shares the preferences and the counting
 * rules of Appirater.
 */
public class Appirater_V3 {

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
	 * @param appiraterProvider The provider to retrieve the appirater color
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
	 * @param appiraterProvider The provider to retrieve the appirater color
	 */
	private static void showAppirater(final Context context, final BuildEnum buildType, AlertDialogProvider appiraterProvider)
	{
		// Dialog used to show the Appirater Dialog to User
		final Dialog ad = new Dialog(context);
		final String packageName = context.getApplicationContext().getPackageName();
		// Get the inflater
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Get the view
		if (inflater != null)
		{
			View view;
			try {
				// A failed inflate only aborts the prompt; the action counter has already reached
				// its max, so the next check triggers again.
				view = inflater.inflate(R.layout.appirater_layout_v3, null);
			}
			catch(InflateException inflateException)
			{
				inflateException.printStackTrace();
				return;
			}
			
			// If view not null, set it
			if (view != null)
			{
				// Get the color if provided
				int dialogColor = 0;
				if(appiraterProvider != null)
				{
					// Get the color provided
					dialogColor = appiraterProvider.getAppiraterColor();
				}
				
				// Set the view
				ad.setContentView(view);
				
                Window window = ad.getWindow();
                window.setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
				
				// Get the Views
				final TextView titleText = (TextView)view.findViewById(R.id.appirater_title);
				final TextView neverButton = (TextView)view.findViewById(R.id.appirater_never_button);
				final ImageView neutralButton = (ImageView)view.findViewById(R.id.appirater_neutral_button);
				final RatingBar ratingbar = (RatingBar)view.findViewById(R.id.appirater_ratingbar);
				
                
                // Set Color if not 0
                if(dialogColor != 0)
                {
	                // Here dialogColor is used as a color resource id, not parsed as a string.
	                titleText.setTextColor(context.getResources().getColor(dialogColor));
                }
                
                // Set custom font
                Typeface font = Typeface.createFromAsset(context.getAssets(),  "ShadowsIntoLightTwo-Regular.ttf");  
		        titleText.setTypeface(font);
		        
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
				// Makes the window transparent so only the inflated layout's own background shows.
				ad.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				// Set the neverButton 
				if(neverButton != null)
				{
					neverButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Get the preferences and the editor
							SharedPreferences preferences = context.getSharedPreferences(AppiraterConstant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = preferences.edit();
							edit.putBoolean(AppiraterConstant.PREFERENCES_KEY_APPIRATER_SHOWED, true);
							edit.apply();
							ad.dismiss();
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
							ad.dismiss();
						}
					});
				}
				
		        // ratingbar is used without a null check, so the layout must contain
		        // appirater_ratingbar.
		        ratingbar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						// Get the preferences and the editor
						SharedPreferences preferences = context.getSharedPreferences(AppiraterConstant.PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = preferences.edit();
						edit.putBoolean(AppiraterConstant.PREFERENCES_KEY_APPIRATER_SHOWED, true);
		                // Ratings below 4 open a feedback email; 4 and above open the store page.
		                // Both paths mark the prompt as answered.
		                if(rating < 4) {
	
	                		// Saved before building the email, so a failure starting the chooser
	                		// still leaves the answered flag set.
	                		edit.apply();
				            String versionName = "(unknown)";
				            String applicationName = "(unknown)";
				            try {
				                final PackageManager pm = context.getApplicationContext().getPackageManager();
				                final ApplicationInfo ai = pm.getApplicationInfo( context.getPackageName(), 0);
				                applicationName =  (String)(ai != ( null) ? pm.getApplicationLabel(ai) : "(unknown)") ;
				                final PackageInfo pckInfo = pm.getPackageInfo(context.getPackageName(), 0);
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
				            
		                } else {
		                	
		    				// Get the URL to launch
		    				String link = "";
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
		    				// A device with no store app can't open the link; the answer is still saved.
		    				try {
		    					context.startActivity(i);
		    				} catch (ActivityNotFoundException e) {
		    					e.printStackTrace();
		    				}
		    				
		                }
		                
		                ad.dismiss();
		                // Commits the flag on the store path; on the email path it has already
		                // been applied.
		                edit.apply();
					}
		        	
		        });
		        
		        ad.show();
			}
		}
	}
	
}
