/*
 * Holds shared-preference key names, intent extra names and a few numeric settings used across the
 * app as compile-time constants.
 */
package com.calvifen.marmiton.tablet.localnotif;

public class Constant
{
    // Préférences
    public static final String PREFERENCES_KEY_COMSCORE_NIELSEN="comscore_nielsen";
    /**
     * Key names grouped below by feature: local notifications, cloud-messaging registration state
     * and expiry, and rating-prompt flags.
     */
    public static final String PREFERENCES_KEY_EDITOR="com.calvifen.common";

    // Preferences - Local Notification
    public static final String PREFERENCES_KEY_LOCAL_NOTIF="local_notif";

    // Preferences - Google Cloud Messaging
    public static final String PREFERENCES_KEY_GCM_REGISTRATION_ID="gcm_registration_id";
    public static final String PREFERENCES_KEY_GCM_APP_VERSION="gcm_appVersion";
    public static final String PREFERENCES_KEY_GCM_ON_SERVER_EXPIRATION_TIME="gcm_onServerExpirationTimeMs";
    /**
     * The stored key text here is "userRegistered", unlike the gcm_ prefix its neighbours use.
     */
    public static final String PREFERENCES_KEY_GCM_REGISTRATION_STATE_KEY="userRegistered";
    public static final String PREFERENCES_KEY_GCM_GOOGLE_PLAY_SERVICES_SHOWED="gcm_google_play_services_showed";
    /**
     * Seven days in milliseconds: 1000 × 3600 × 24 × 7 = 604,800,000. This fits int arithmetic
     * (the maximum is about 2.1 billion) before it is widened to long.
     */
    public static final long PREFERENCES_KEY_GCM_REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;
    public static final String SENDER_ID= "YOUR_GCM_SENDER_ID";

    // Preferences - Appirater
    public static final String PREFERENCES_KEY_APPIRATER_SHOWED = "appirater_showed";
    public static final String PREFERENCES_KEY_APPIRATER_REMIND_ME = "appirater_remind_me";
    public static final String PREFERENCES_KEY_APPIRATER_LAST_SHOWED = "appirater_last_showed";

    // smart swipe
    public static final int SMART_SWIPE_FREQUENCY = 4;
    public static final int SMART_CENTER_POSITION = 3;

    // intent for widget
    public static final String INTENT_WIDGET_TITLE_ACTIVITY = "title_activity";
    public static final String INTENT_WIDGET_ITEMS_URL = "widget_items_url";
}
