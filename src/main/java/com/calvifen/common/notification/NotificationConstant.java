package com.calvifen.common.notification;

/**
 * Keys of the single private SharedPreferences file used for push registration state.
 */
public class NotificationConstant {
    /* La liste des tags pour les SharedPreferences */
    public static final String PREFERENCES_KEY_GCM_REGISTRATION_STATE_KEY = "userRegistered";
    public static final String PREFERENCES_KEY_EDITOR = "com.calvifen.common.notification";
    public static final String PREFERENCES_KEY_GCM_REGISTRATION_ID = "gcm_registration_id";
    public static final String PREFERENCES_KEY_GCM_APP_VERSION = "gcm_appVersion";
    public static final String PREFERENCES_KEY_GCM_ON_SERVER_EXPIRATION_TIME =
            "gcm_onServerExpirationTimeMs";
    public static final String PREFERENCES_KEY_GCM_GOOGLE_PLAY_SERVICES_SHOWED =
            "gcm_google_play_services_showed";
    /**
     * 1000 ms × 3600 × 24 × 7 = 604,800,000 ms; the product still fits in int before widening to
     * long.
     */
    public static final long PREFERENCES_KEY_GCM_REGISTRATION_EXPIRY_TIME_MS =
            1000 * 3600 * 24 * 7; // One week

    /**
     * Id du compte google pour identification lors de l'envoi des push
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
}
