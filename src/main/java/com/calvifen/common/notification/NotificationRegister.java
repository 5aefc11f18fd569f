package com.calvifen.common.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Handles push registration, storing the registration id, app version and expiry in shared
 * preferences.
 */
public class NotificationRegister {
    /**
     * Permet de verifier la présence des valeurs du gcm dans le bundle et de set le Registration
     * id dans l'application
     */
    public static boolean isRegisterInformation(Context context, Intent intent) {
        String regId = intent.getExtras().getString("registration_id");
        boolean isRegister = false;

        if (context != null && regId != null && !regId.equals("")) {
            NotificationApplication
                    notificationApplication =
                    (NotificationApplication) context.getApplicationContext();
            notificationApplication.setRegistrationId(regId);
            isRegister = true;
        }

        return isRegister;
    }

    /**
     * Registers only when Google Play Services is available; otherwise it shows the error dialog
     * once.
     */
    public static void register(Activity activity) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        if (status == ConnectionResult.SUCCESS) {
            Context context = activity.getApplicationContext();
            if (context != null && context instanceof NotificationApplication) {
                NotificationApplication notificationApplication = (NotificationApplication)
                        context;
                String regid = getRegistrationId(context);

                // Empty means no stored id, an app version change or an expired registration, so a
                // new registration is requested.
                if (regid.isEmpty()) {
                    registerBackground(context);
                } else {
                    notificationApplication.setRegistrationId(regid);
                }
            }
        } else {
            // The "shown" flag is persisted, so the Play Services dialog appears at most once per
            // install data.
            SharedPreferences localPreferences = activity.getSharedPreferences
                    (NotificationConstant
                            .PREFERENCES_KEY_EDITOR, Context.MODE_PRIVATE);
            boolean showGooglePlayServicePopup = localPreferences.getBoolean
                    (NotificationConstant
                            .PREFERENCES_KEY_GCM_GOOGLE_PLAY_SERVICES_SHOWED, false);

            if (!showGooglePlayServicePopup) {
                // 1 is the request code the dialog passes back to the activity.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, activity, 1);
                dialog.show();

                SharedPreferences.Editor editor = localPreferences.edit();
                editor.putBoolean(NotificationConstant
                        .PREFERENCES_KEY_GCM_GOOGLE_PLAY_SERVICES_SHOWED, true);
                editor.apply();
            }

        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                NotificationConstant.PREFERENCES_KEY_EDITOR,
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString(
                NotificationConstant.PREFERENCES_KEY_GCM_REGISTRATION_ID, "");

        if (registrationId.isEmpty()) {
            registrationId = "";
        } else {
            // !!!!!!!!!!!!!!!!!!!
            // !  IMPORTANT !
            // !!!!!!!!!!!!!!!!!!!
            // Check if app was updated; if so, it must clear registration
            // id to avoid a race condition if GCM sends a message
            int registeredVersion = prefs.getInt(
                    NotificationConstant.PREFERENCES_KEY_GCM_APP_VERSION,
                    Integer.MIN_VALUE);
            // A version change invalidates the stored id even if it has not expired.
            int currentVersion = getAppVersionCode(context);
            if (registeredVersion != currentVersion || isRegistrationExpired
                    (context)) {
                registrationId = "";
            }
        }

        return registrationId;
    }

    /**
     * Checks if the registration has expired.
     * <p>
     * <p>To avoid the scenario where the device sends the registration to the
     * server but the server loses it, the app developer may choose to re-register
     * after REGISTRATION_EXPIRY_TIME_MS.
     *
     * @return true if the registration has expired.
     */
    private static boolean isRegistrationExpired(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                NotificationConstant.PREFERENCES_KEY_EDITOR,
                Context.MODE_PRIVATE);
        // checks if the information is not stale
        long expirationTime = prefs.getLong(
                NotificationConstant.PREFERENCES_KEY_GCM_ON_SERVER_EXPIRATION_TIME, -1);
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private static void registerBackground(final Context context) {
        // Result messages are only returned; onPostExecute uses the task only to release the GCM
        // instance.
        new AsyncTask<String, String, String>() {
            private GoogleCloudMessaging gcm;

            @Override
            protected String doInBackground(String... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // This blocking network call is why registration runs off the main thread.
                    String regid = gcm.register(NotificationConstant.SENDER_ID);
                    msg = "Device registered, registration id=" + regid;

                    // Persist the regID - no need to register again.
                    setRegistrationId(context, regid);
                    ((NotificationApplication) context).setRegistrationId(regid);
                } catch (IOException ex) {
                    // Fall back to the legacy GCMRegistrar registration.
                    GCMRegistrar.checkDevice(context);
                    String regId = GCMRegistrar.getRegistrationId(context);
                    final SharedPreferences prefs = context.getSharedPreferences(
                            NotificationConstant.PREFERENCES_KEY_EDITOR,
                            Context.MODE_PRIVATE);
                    boolean userRegistered = prefs.getBoolean
                            (NotificationConstant
                                    .PREFERENCES_KEY_GCM_REGISTRATION_STATE_KEY, false);
                    // With an existing legacy id and the registered flag set, the id held by the
                    // Application object is persisted rather than regId from GCMRegistrar;
                    // otherwise a legacy registration is started.
                    if (!regId.equals("") && userRegistered) {
                        NotificationApplication
                                notificationApplication =
                                (NotificationApplication) context;
                        regId = notificationApplication.getRegistrationId();
                        setRegistrationId(context, regId);
                    } else {
                        GCMRegistrar.register(context, new String[]{NotificationConstant
                                .SENDER_ID});
                    }

                    // The error message is returned even when the fallback path succeeded.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                super.onPostExecute(msg);
                // gcm is null only if getInstance threw before assignment.
                if (gcm != null) {
                    gcm.close();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     */
    private static void setRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(
                NotificationConstant.PREFERENCES_KEY_EDITOR,
                Context.MODE_PRIVATE);
        int appVersion = getAppVersionCode(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NotificationConstant.PREFERENCES_KEY_GCM_REGISTRATION_ID, regId);
        editor.putInt(NotificationConstant.PREFERENCES_KEY_GCM_APP_VERSION, appVersion);
        // The expiry is one week from the moment of saving and is checked by
        // isRegistrationExpired.
        long expirationTime = System.currentTimeMillis() + NotificationConstant
                .PREFERENCES_KEY_GCM_REGISTRATION_EXPIRY_TIME_MS;
        editor.putLong(NotificationConstant.PREFERENCES_KEY_GCM_ON_SERVER_EXPIRATION_TIME,
                expirationTime);
        // apply writes asynchronously; a read right after sees the in-memory values.
        editor.apply();
    }

    /**
     * @return Application's version code from the current package.
     */
    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Compared with the stored version to detect app updates.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
