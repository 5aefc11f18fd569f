/*
 * Drives Smart ad calls, analytics, push registration, and notification and deeplink intake for
 * the activities that extend it. onCreate builds the interstitial and a hidden banner, then reads
 * the launching intent; onNewIntent rereads any intent delivered later. Each onResume sets the
 * master flag on smartInfo and calls loadSmartAd. When the application is not yet marked launched,
 * or came back from the background, that call loads the wake-up interstitial and fires
 * application-level tracking, then notifies the listener, loads the banner, and sends Google
 * Analytics only if one of those loads consumed the master flag. onPause clears the master flag,
 * and onStop records in SmartApplication whether another package's activity is now on top.
 */
package com.calvifen.common.smart;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;

import com.calvifen.common.R;
import com.calvifen.common.ga.AnalyticsTracker;
import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;
import com.calvifen.common.task.AppSettingsManager;
import com.calvifen.common.util.DeeplinkListener;
import com.calvifen.common.util.NotificationListener;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASAdView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Cette class se juge sur les préférences suivantes :<br/>
 * - netMetrixActivated
 * Par défaut à false. Si cette préférence est à false, l'utilisation de la netMetrixBanner ne se fera pas.
 * - messageIdActivated
 * Par défaut à false. Si cette préférence est à false, les notifications reçus ne seront pas comptabilisés par les Analytics
 */
public class SmartActivity extends ActionBarActivity {

    /**
     * Intent extra key read by checkNotificationInfo; finding it marks this activity as opened
     * from a notification and supplies messageId.
     */
    public static final String INTENT_MESSAGE_ID = "messageID";
    public static final String INTENT_REMIND_NOTIF = "remind_notif";

    /**
     * Ad call description supplied through setSmartInfo; while it is null, loadSmartAd does
     * nothing and the lifecycle methods leave the master flag alone.
     */
    protected Smart smartInfo;

    /**
     * Read on every loadSmartAd call, so a subclass that sets it to true before onResume gets the
     * banner load in loadNetMetrix.
     */
    protected boolean netMetrixActivated = false;
    protected boolean messageIdActivated = false;
    /**
     * Set by checkNotificationInfo and cleared only in loadGoogleAnalytics after the
     * notification-tagged hit is sent.
     */
    protected boolean fromNotification = false;
    /**
     * Set to true when a matching deeplink arrives and not reset anywhere in this class; exposed
     * through isFromDeeplink.
     */
    protected boolean fromDeeplink = false;
    protected String messageId;
    protected String deeplink;

    /**
     * Kept GONE from onCreate; loadNetMetrix issues its ad calls through it.
     */
    private SASBannerView netMetrixBanner;
    private SASInterstitialView interstitialView;

    private SmartAdCallListener smartAdCallListener;
    private GoogleAnalyticsListener googleAnalyticsListener;
    /**
     * Assigned either in registerGCM on the main thread or lazily inside the background
     * registration task; closed in onDestroy.
     */
    private GoogleCloudMessaging gcm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the intent checks so it already exists for the first loadSmartAd in
        // onResume; the location is copied only when the application object is a SmartApplication.
        interstitialView = new SASInterstitialView(this);
        if (getApplicationContext() != null && getApplicationContext() instanceof SmartApplication) {
            interstitialView.setLocation(((SmartApplication) getApplicationContext()).getLocation());
        }
        // Handles only the launching intent; intents sent to an already running instance arrive
        // through onNewIntent.
        checkNotificationInfo(getIntent());
        checkDeeplinkInfo(getIntent());

        netMetrixBanner = new SASBannerView(this);
        netMetrixBanner.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (smartInfo != null) {
            // Each resume starts a new master cycle, so the first ad load of this cycle is sent as
            // the master call, and that load then clears the flag.
            smartInfo.setMaster(true);
        }
        loadSmartAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (smartInfo != null) {
            // Drops a master flag that no load consumed, so it does not carry over to a later
            // cycle.
            smartInfo.setMaster(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stores whether another package's activity is on top at stop time; the next loadSmartAd
        // reads this to choose the wake-up branch.
        if (getApplicationContext() != null) {
            ((SmartApplication) (getApplicationContext())).setApplicationInBackground(isApplicationSentToBackground(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitialView != null) {
            interstitialView.onDestroy();
        }

        if (netMetrixBanner != null) {
            netMetrixBanner.onDestroy();
        }

        // Listeners are dropped so the destroyed activity no longer holds or calls them.
        smartAdCallListener = null;
        googleAnalyticsListener = null;

        if (gcm != null) {
            gcm.close();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs the same checks as onCreate, overwriting messageId and deeplink with values from
        // the new intent.
        checkNotificationInfo(intent);
        checkDeeplinkInfo(intent);
    }

    private void checkNotificationInfo(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey(INTENT_MESSAGE_ID)) {
                messageId = intent.getExtras().getString(INTENT_MESSAGE_ID);
                // Removing the extra means a later check of this same Intent object does not count
                // the notification again; the listener therefore receives the extras without the
                // message id.
                intent.removeExtra(INTENT_MESSAGE_ID);
                fromNotification = true;
                if (this instanceof NotificationListener) {
                    ((NotificationListener) this).onNotificationReceive(intent.getExtras());
                }
            }
        }
    }

    private void checkDeeplinkInfo(Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getDataString())) {
            String deeplinkScheme = getString(R.string.deeplink_scheme);
            if (!TextUtils.isEmpty(deeplinkScheme) && (intent.getDataString().startsWith(deeplinkScheme + "://")
                    || intent.getDataString().startsWith("http://")
                    || intent.getDataString().startsWith("https://"))) {
                fromDeeplink = true;
                deeplink = intent.getDataString();
                if (this instanceof DeeplinkListener) {
                    ((DeeplinkListener) this).onDeeplinkReceive(deeplink);
                }
            }
        }
    }

    /**
     * Looks at the top activity of the most recent task through getRunningTasks(1). Returns true
     * only when that activity belongs to a different package, and false when no task info comes
     * back.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity != null && topActivity.getPackageName() != null && !topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void registerGCM() {
        // With Play Services available, it reuses a cached registration id or starts a background
        // registration. Otherwise it shows the error dialog at most once, because a preference
        // flag is stored after the first display.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            SmartApplication app = (SmartApplication) getApplicationContext();
            if (app != null) {
                String regid = getRegistrationId();
                // An empty id covers every case where registration is needed: nothing stored, a
                // different app version, or an expired entry.
                if (regid.isEmpty()) {
                    registerBackground();
                } else {
                    app.setRegistrationId(regid);
                }
            }
            gcm = GoogleCloudMessaging.getInstance(this);
        } else {
            SharedPreferences localPreferences = getSharedPreferences("com.calvifen.common", MODE_PRIVATE);
            boolean showGooglePlayServicePopup = localPreferences.getBoolean("gcm_google_play_services_showed", false);
            if (!showGooglePlayServicePopup) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 1);
                dialog.show();
                SharedPreferences.Editor editor = localPreferences.edit();
                editor.putBoolean("gcm_google_play_services_showed", true);
                editor.apply();
            }
        }
    }

    /**
     * Returns the cached id only if it was stored for the current versionCode and its expiry is
     * still in the future; otherwise it returns an empty string to force registration. A missing
     * stored version defaults to Integer.MIN_VALUE, which does not match a valid versionCode.
     */
    private String getRegistrationId() {
        final SharedPreferences prefs = getSharedPreferences("com.calvifen.common", MODE_PRIVATE);
        String registrationId = prefs.getString("gcm_registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }

        int registeredVersion = prefs.getInt("gcm_appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode(this);
        if (registeredVersion != currentVersion || isRegistrationExpired()) {
            return "";
        }
        return registrationId;
    }

    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the running app's own package, so a failure is turned into an
            // unchecked exception instead of being handled.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private boolean isRegistrationExpired() {
        final SharedPreferences prefs = getSharedPreferences("com.calvifen.common", MODE_PRIVATE);
        // A missing expiry defaults to -1, which any current time exceeds, so an id with no stored
        // expiry counts as expired.
        long expirationTime = prefs.getLong("gcm_onServerExpirationTimeMs", -1);
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * Registers off the main thread. On success the id is cached through setRegistrationId. On
     * IOException it falls back to GCMRegistrar: it reuses the application's id when the registrar
     * already holds one and the userRegistered preference is set, and otherwise starts a registrar
     * registration.
     */
    private void registerBackground() {
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }

                    String regid = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration id=" + regid;
                    setRegistrationId(getApplicationContext(), regid);
                } catch (IOException ex) {
                    // Repli sur l'ancien GCMRegistrar
                    GCMRegistrar.checkDevice(getApplicationContext());
                    String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
                    boolean userRegistered = getSharedPreferences("com.calvifen.common", MODE_PRIVATE).getBoolean("userRegistered", false);

                    if (!regId.equals("") && userRegistered) {
                        // Caches the id held by SmartApplication, which also refreshes the stored
                        // version and expiry.
                        setRegistrationId(getApplicationContext(), ((SmartApplication) getApplication()).getRegistrationId());
                    } else {
                        GCMRegistrar.register(getApplicationContext(), new String[]{"YOUR_GCM_SENDER_ID"});
                    }
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

        }.execute(null, null, null);
    }

    /**
     * Stores the id with the current versionCode and an expiry of now plus 604,800,000 ms.
     * getRegistrationId rejects the entry once either of these no longer matches.
     */
    private void setRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getSharedPreferences("com.calvifen.common", MODE_PRIVATE);
        int appVersion = getAppVersionCode(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gcm_registration_id", regId);
        editor.putInt("gcm_appVersion", appVersion);
        // L'enregistrement expire au bout de sept jours.
        long expirationTime = System.currentTimeMillis() + 7L * 24L * 3600L * 1000L;
        editor.putLong("gcm_onServerExpirationTimeMs", expirationTime);
        editor.apply();
    }

    /**
     * Chargement de la smartAd.
     */
    public void loadSmartAd() {
        // Does nothing until setSmartInfo has supplied the ad description.
        if (smartInfo != null) {
            // Makes the target carry av=versionName before it is sent with any of the ad calls
            // below.
            checkSmartTargetParameter();
            SmartApplication app = (SmartApplication) getApplicationContext();

            boolean wakeUpIntersticial;
            wakeUpIntersticial = app != null && app.isApplicationInBackground();

            boolean launchIntersticial;
            launchIntersticial = app != null && app.isApplicationLaunched();

            // Captured before any load, so the analytics check at the end can tell whether a load
            // during this call consumed the master flag.
            boolean masterSmartCall = smartInfo.isMaster();

            if (interstitialView != null) {
                // The first branch runs while the application is not yet marked launched, or when
                // the application object is null. The second branch runs when onStop recorded that
                // the app went to the background.
                if (!launchIntersticial) {
                    interstitialView.loadAd(smartInfo.getSiteId(),
                            smartInfo.getPageIdWakeUp(),
                            smartInfo.getFormatInterstitial(),
                            smartInfo.isMaster(),
                            smartInfo.getTarget(),
                            null);
                    // Clearing master after the interstitial means the later banner load in
                    // loadNetMetrix is sent as non-master.
                    if (smartInfo.isMaster()) {
                        smartInfo.setMaster(false);
                    }

                    GoogleAnalytics.getInstance(this).getLogger()
                            .setLogLevel(Logger.LogLevel.VERBOSE);

                    if (app != null) {
                        // Once launched is set, later calls take either the wake-up branch or
                        // neither branch.
                        app.setApplicationLaunched(true);
                        app.sendNotificationInformation();
                        app.sendComscoreAndNielsen();

                        AppSettingsManager.getInstance().loadAppSettings(this);

                        SASAdView.setBaseUrl(app.getSmartBaseUrl());
                    }
                    // GCM registration is attempted only on this first-launch path.
                    registerGCM();
                } else if (wakeUpIntersticial) {
                    interstitialView.loadAd(smartInfo.getSiteId(),
                            smartInfo.getPageIdWakeUp(),
                            smartInfo.getFormatInterstitial(),
                            smartInfo.isMaster(),
                            smartInfo.getTarget(),
                            null);

                    if (smartInfo.isMaster()) {
                        smartInfo.setMaster(false);
                    }

                    // app is non-null here because wakeUpIntersticial requires it. Resetting the
                    // flag limits the wake-up interstitial to one per return from the background.
                    app.setApplicationInBackground(false);
                    app.sendNotificationInformation();
                    app.sendComscoreAndNielsen();

                    AppSettingsManager.getInstance().loadAppSettings(this);
                }
            }
            // The listener is called on every call that has smartInfo, whichever interstitial
            // branch ran or if neither did.
            if (smartAdCallListener != null) {
                smartAdCallListener.callSmartAd(smartInfo);
            }
            loadNetMetrix(smartInfo);

            // Example: resume sets master to true and the interstitial load clears it, so
            // analytics is sent. If neither the interstitial nor the banner loaded, master stays
            // true and no hit is sent on this call.
            if (masterSmartCall && !smartInfo.isMaster()) {
                loadGoogleAnalytics();
            }

        }
    }

    /**
     * Chargement de la netmetrix
     */
    protected void loadNetMetrix(Smart smartInfo) {
        // A format of 0 is replaced by a fixed default, and any other value is passed through.
        // Like the interstitial, this load consumes the master flag.
        if (netMetrixActivated && netMetrixBanner != null) {
            int formatAnalytics;
            formatAnalytics = smartInfo.getFormatAnalytics() == 0 ? 22884 : smartInfo.getFormatAnalytics();

            netMetrixBanner.loadAd(smartInfo.getSiteId(),
                    smartInfo.getPageId(),
                    formatAnalytics,
                    smartInfo.isMaster(),
                    smartInfo.getTarget(),
                    null);

            if (smartInfo.isMaster()) {
                smartInfo.setMaster(false);
            }
        }
    }

    /**
     * Chargement de GoogleAnalytics
     */
    protected void loadGoogleAnalytics() {
        // Without a listener nothing is sent. A pending notification with messageIdActivated sends
        // one hit tagged with messageId and reports it to SmartApplication. Otherwise the call
        // sends the custom dimensions when there are any, or a plain screen view.
        if (googleAnalyticsListener != null) {
            HashMap<Integer, String> customDimensions = googleAnalyticsListener.getCustomDimensions();
            String screen = googleAnalyticsListener.getScreen();
            // Notification
            if (fromNotification
                    && !TextUtils.isEmpty(messageId)
                    && messageIdActivated) {
                if (customDimensions == null) {
                    customDimensions = new HashMap<>();
                }
                // Overwrites any dimension 2 the listener supplied, and writes into the map the
                // listener returned when that map is not null.
                customDimensions.put(2, messageId);
                AnalyticsTracker.sendCustomDimension(this,
                        screen,
                        customDimensions);

                SmartApplication app = (SmartApplication) getApplicationContext();
                if (app != null) {
                    app.sendNotificationCallback(messageId);
                }
                // Cleared so later calls fall back to ordinary screen tracking.
                fromNotification = false;
            } else {
                // Tracking Analytics habituel
                if (customDimensions != null && !customDimensions.isEmpty()) {
                    AnalyticsTracker.sendCustomDimension(this,
                            screen,
                            customDimensions);
                } else {
                    AnalyticsTracker.sendScreen(this,
                            screen);
                }
            }
        }
    }

    /**
     * On vérifie que le target contient bien la version de l'application.<br/>
     * La version s'appelera av=versionApplication. Exemple : av=4.5.3
     */
    private void checkSmartTargetParameter() {
        // Example with versionName 4.5.3: the target section=news becomes section=news;av=4.5.3,
        // and a null target becomes av=4.5.3. An empty target becomes ;av=4.5.3. A target that
        // already contains av=4.5.3 is left as is, so repeated calls do not append it twice.
        if (smartInfo != null) {
            String target = smartInfo.getTarget();
            SmartApplication application = (SmartApplication) getApplication();
            if (application != null) {
                String androidVersion = application.getVersionName();
                if (target == null) {
                    smartInfo.setTarget("av=" + androidVersion);
                } else if (!target.contains("av=" + androidVersion)) {
                    smartInfo.setTarget(target + ";av=" + androidVersion);
                }
            }
        }
    }


    /*
     ------------------------ Interface------------------------
    */

    public void setSmartAdCallListener(SmartAdCallListener smartAdCallListener) {
        this.smartAdCallListener = smartAdCallListener;
    }

    public void setGoogleAnalyticsListener(GoogleAnalyticsListener googleAnalyticsListener) {
        this.googleAnalyticsListener = googleAnalyticsListener;
    }

    /*
    ------------------------ Les GETTERS & SETTERS ------------------------
    */

    public Smart getSmartInfo() {
        return smartInfo;
    }

    public void setSmartInfo(Smart smartInfo) {
        this.smartInfo = smartInfo;
        // Runs the version check at assignment, so getSmartInfo already returns the amended
        // target.
        checkSmartTargetParameter();
    }

    public String getMessageId() {
        return messageId;
    }

    public boolean isFromDeeplink() {
        return fromDeeplink;
    }
}
