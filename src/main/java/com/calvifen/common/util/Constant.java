/*
 * Holds string keys and numeric settings shared across the library: preference file and key names,
 * notification intent extras and analytics labels. The keys only name entries; the values are
 * written elsewhere, such as the rating counters and flags that AppiRater stores in the
 * PREFERENCES_KEY_EDITOR file.
 */
package com.calvifen.common.util;

/**
 * Constant Common Java
 */
public class Constant {

    /**
     * Name of the SharedPreferences file that AppiRater opens in private mode for its counters and
     * flags.
     */
    public static final String PREFERENCES_KEY_EDITOR = "com.calvifen.common";

    //Google gcm
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String PREFERENCES_KEY_GCM_APP_VERSION = "gcm_appVersion";
    public static final String PREFERENCES_KEY_GCM_GOOGLE_PLAY_SERVICES_SHOWED = "gcm_google_play_services_showed";
    public static final String PREFERENCES_KEY_GCM_REGISTRATION_ID = "gcm_registration_id";
    public static final String PREFERENCES_KEY_GCM_ON_SERVER_EXPIRATION_TIME = "gcm_onServerExpirationTimeMs";
    public static final String PREFERENCES_KEY_GCM_REGISTRATION_STATE_KEY = "userRegistered";
    //7 jours
    public static final long PREFERENCES_KEY_GCM_REGISTRATION_EXPIRY_TIME_MS = 604800000;


    //Appirater
    public static final String PREFERENCES_KEY_APPIRATER_SHOWED = "appirater_showed";
    public static final String PREFERENCES_KEY_APPIRATER_REMIND_ME = "appirater_remind_me";
    /**
     * Written together with REMIND_ME by the remind-me paths; it holds System.currentTimeMillis at
     * that moment.
     */
    public static final String PREFERENCES_KEY_APPIRATER_LAST_SHOWED = "appirater_last_showed";

    //Local notif / reminder
    public static final String PREFERENCES_KEY_LOCAL_NOTIF = "local_notif";

    public static final int REQUEST_CODE_REMIND_NOTIF = 10;

    //comscore / nielsen
    public static final String PREFERENCES_KEY_COMSCORE_NIELSEN = "comscore_nielsen";


    //Misc
    public static final int SMART_SWIPE_FREQUENCY = 4;
    public static final int SMART_CENTER_POSITION = 3;



    //NOTIFICATIONS
    public static final String INTENT_WIDGET_ITEMS_URL = "widget_items_url";
    public static final String INTENT_WIDGET_TITLE_ACTIVITY = "title_activity";

    /**
     * Passed by ReminderService as the custom dimension name, with index 1 and the message id.
     */
    public static final String GA_NOTIFICATION = "notification";
}
