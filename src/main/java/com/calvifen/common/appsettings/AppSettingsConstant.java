/*
 * Shared values for the appsettings package: preference keys, the reminder notification request
 * code, and a 24-hour display interval.
 */
package com.calvifen.common.appsettings;

/**
 * Appsettings constants.
 */
public class AppSettingsConstant {
    public static final String PREFERENCES_KEY_EDITOR = "com.calvifen.common.util";
    public static final String PREFERENCES_KEY_LOCAL_NOTIF = "local_notif";
    public static final int REQUEST_CODE_REMIND_NOTIF = 10;
    public static final long INTERVALLE_SHOW_NOTIF_IN_MILLIS = 86400000L; // 86400000ms = 24 hours
}
