/*
 * Application that registers itself as the shared library's provider, reads the saved Batch flag,
 * and counts started activities to time the reminder notification. The alarm is cancelled when the
 * first screen starts and set when the last one stops outside a configuration change. It also
 * holds the Smart ad ids that screens set and read, and sends the push registration URL on a
 * background thread.
 */
package com.calvifen.marmiton.tablet.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import com.calvifen.common.appsettings.remindnotif.RemindNotif;
import com.calvifen.common.appsettings.remindnotif.RemindNotifListener;
import com.calvifen.common.appsettings.remindnotif.RemindNotifManager;
import com.calvifen.common.aufcommon.CommonProvider;
import com.calvifen.common.smart.SmartApplication;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;
import com.calvifen.marmiton.tablet.utils.Constant;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The application: the Smart ad identifiers of the screens, the Batch flag, the push
 * registration with the chosen notification categories, and the reminder notification, set
 * when the last screen of the app stops and cancelled when one starts again.
 */
public class MarmitonTabApplication extends SmartApplication implements CommonProvider,
        RemindNotifListener, Application.ActivityLifecycleCallbacks {

    /** Preferences of the notification categories, shared by every screen. */
    public static final String NOTIFICATION_PREFS_NAME = "com.calvifen.marmiton.tablet.HomeActivity";

    private static final String COUNTRY_ID = "fr";

    /**
     * Set in onCreate, so getInstance returns null before the application is created.
     */
    private static MarmitonTabApplication instance;

    private boolean batchEnable;
    private String[] smartAdId;
    private String[] smartIdsCookbook;
    /**
     * Activities started and not yet stopped; this count drives the reminder alarm.
     */
    private int startedActivities;

    public static MarmitonTabApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, with the provider registered too, so both are in place before
        // the parent's onCreate runs.
        instance = this;
        setCommonProvider(this);
        super.onCreate();
        // Batch stays off until enabled. The flag is read from the common library's preferences
        // and can be changed later through setBatchEnable.
        batchEnable = getSharedPreferences("com.calvifen.common", Context.MODE_PRIVATE)
                .getBoolean(Constant.PREFERENCES_KEY_BATCH_ENABLE, false);
        RemindNotifManager.getInstance(this).setRemindNotifListener(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: the test sees the count before this start, so only the first started
        // activity, going from 0 to 1, cancels the pending reminder.
        if (startedActivities++ == 0) {
            RemindNotifManager.getInstance(this).cancelRemindNotifAlarm();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement: true when the last started activity stops, going from 1 to 0. A stop for
        // a configuration change is skipped, because the recreated activity starts again at once
        // and would cancel the alarm straight away.
        if (--startedActivities == 0 && !activity.isChangingConfigurations()) {
            RemindNotifManager.getInstance(this).startRemindNotifAlarm();
        }
    }

    /**
     * Only start and stop matter for the reminder; the interface requires these other callbacks.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * The reminder needs nothing more than the notification that its service posts.
     */
    @Override
    public void onRemindNotifSend(RemindNotif remindNotif) {
    }

    public boolean isBatchEnable() {
        return batchEnable;
    }

    public void setBatchEnable(boolean batchEnable) {
        this.batchEnable = batchEnable;
    }

    public void setRegid(String regid) {
        // Stores the push registration id in the parent, where sendNotificationInformation reads
        // it back.
        setRegistrationId(regid);
    }

    public String[] getSmartAdId() {
        return smartAdId;
    }

    public void setSmartAdId(String[] smartAdId) {
        this.smartAdId = smartAdId;
    }

    public String[] getSmartIdsCookbook() {
        return smartIdsCookbook;
    }

    public void setSmartIdsCookbook(String[] smartIdsCookbook) {
        this.smartIdsCookbook = smartIdsCookbook;
    }

    /**
     * Sends the push registration with the categories chosen in the notifications dialog
     * (news and deal of the day; both on until changed).
     */
    @Override
    public void sendNotificationInformation() {
        // Without a registration id there is nothing to register, so no request is sent.
        String regid = getRegistrationId();
        if (regid == null || regid.equals("")) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences(NOTIFICATION_PREFS_NAME, Context.MODE_PRIVATE);
        // Category keys come from the app's resources, and the array needs at least four entries.
        // Only the choices under entries 1 and 3 are sent, each counting as true when never saved.
        String[] keys = getResources().getStringArray(R.array.notification_cats_keys);
        final URL url = MConfig.getInstance(this).getNotificationURL(COUNTRY_ID,
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), regid,
                AuthentificationHelper.getPseudo(), getVersionName(), false, false,
                prefs.getBoolean(keys[1], true), prefs.getBoolean(keys[3], true));
        // A null URL from the config means there is nothing to send.
        if (url == null) {
            return;
        }
        // Runs on its own thread because network calls are not allowed on the main thread. Reading
        // the response code makes the connection send the request, and failures are only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public Class<?> getClassRemindNotif() {
        return HomeActivity.class;
    }

    @Override
    protected int getUilLoadDrawable() {
        return R.drawable.img_default_v2;
    }

    @Override
    public int getAppiraterIcon() {
        return R.drawable.icon;
    }

    @Override
    public int getAppiraterColor() {
        return R.color.appirater_divider;
    }

    @Override
    public String getDeeplinkScheme() {
        return getString(R.string.deeplink_scheme);
    }

    @Override
    public String addParametersPush() {
        return "";
    }

    @Override
    public String getSmartBaseUrl() {
        return "http://mobile.smartadserver.com";
    }

    @Override
    public String getAppVersion() {
        return getVersionName();
    }
}
