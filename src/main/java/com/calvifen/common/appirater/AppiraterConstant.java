package com.calvifen.common.appirater;

/**
 * Shared preference keys and values for both Appirater dialogs; both read and write the same file.
 */
public class AppiraterConstant {

	/**
	 *  Name of the SharedPreferences file
	 */
	public static final String PREFERENCES_KEY_EDITOR = "com.calvifen.common.appirater";
	
	/**
	 *  Key for the Appirater Mode
	 */
	public static final String PREFERENCES_KEY_APPIRATER_MODE = "appirater_mode";
	
	/**
	 * Key for the Appirater Showed in SharedPreferences
	 */
	public static final String PREFERENCES_KEY_APPIRATER_SHOWED = "appirater_showed";
	
	/**
	 * Key for the Appirater RemindMe in SharedPreferences
	 */
	public static final String PREFERENCES_KEY_APPIRATER_REMIND_ME = "appirater_remind_me";
	
	/**
	 * Key for the Appirater LastShowed in SharedPreferences
	 */
	public static final String PREFERENCES_KEY_APPIRATER_LAST_SHOWED = "appirater_last_showed";
	
	/**
	 * Frequency of Appirater
	 * 
	 * 432000000 ms (== 5 days)
	 */
	public static final long APPIRATER_FREQUENCY = 432000000;
	
	public static final String APPIRATER_PREFIX_PLAY_STORE = "market://details?id=";
	public static final String APPIRATER_PREFIX_AMAZON = "amzn://apps/android?p=";
	

	
}
