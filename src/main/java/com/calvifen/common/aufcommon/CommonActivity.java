/*
 * Base activity that detects first launch, return from the background and leaving the app, and
 * reacts to each of these. onResume and onStop call onResumeAppTask and onPauseAppTask, which read
 * and write the launched and in-background flags held by the CommonApplication singleton. On first
 * launch it runs push registration, analytics, settings loading and the interstitial setup; on a
 * return from the background it runs the common part of that again. When the app leaves, it arms a
 * reminder alarm. onCreate and onNewIntent look for a notification message ID or a deeplink in
 * each incoming intent, store them in fields, and forward them to the activity itself when it
 * implements NotificationListener or DeeplinkListener.
 */
package com.calvifen.common.aufcommon;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvifen.common.analytics.AnalyticsHelper;
import com.calvifen.common.appsettings.AppSettingsManager;
import com.calvifen.common.appsettings.remindnotif.RemindNotifManager;
import com.calvifen.common.notification.NotificationRegister;
import com.calvifen.common.smart.activities.SmartActionBarActivity;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.util.DebugHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.List;

public class CommonActivity extends SmartActionBarActivity {

    /**
     * Matches CommonBroadcastReceiver.KEY_MESSAGE_ID, so both classes read the message ID under
     * the same extra name.
     */
    public static final String INTENT_MESSAGE_ID = "messageID";

    /**
     * Passed to enableInterticial in each common resume task; it is still null there unless
     * setSmartInfo was called before the resume.
     */
    protected SmartInfo smartInfo;
    /**
     * checkNotificationInfo and checkDeeplinkInfo only ever set these flags to true; they go back
     * to false only through the public setters.
     */
    protected boolean fromNotification = false;
    protected boolean fromDeeplink = false;

    /**
     * Keeps the last message ID read from an intent, even after the extra has been removed from
     * that intent.
     */
    protected String messageId;
    protected String deeplink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks run on the launch intent here; onNewIntent repeats them for intents
        // delivered to an instance that is already running.
        checkNotificationInfo(getIntent());
        checkDeeplinkInfo(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeAppTask();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The check runs in onStop rather than onPause because, by then, a next activity of this
        // app has normally resumed. The top task then still belongs to this package and the app is
        // not marked as backgrounded.
        onPauseAppTask();
    }

    public void onPauseAppTask() {
        boolean applicationSentToBackground = isApplicationSentToBackground(this);
        // The flag is written on every stop, so a stop caused by moving to another screen of this
        // app writes false.
        CommonApplication.getInstance().setApplicationInBackground(applicationSentToBackground);

        if (applicationSentToBackground) {
            // The reminder alarm is armed only when the app really leaves the foreground;
            // onResumeCommonTask cancels it on the next return.
            RemindNotifManager.getInstance(CommonApplication.getInstance()).startRemindNotifAlarm();
        }
    }

    //gestion du lancement et du retour au premier plan de l'app
    public void onResumeAppTask() {
        // Not yet launched: the full setup runs once, then the app is marked launched, which also
        // clears the background flag. Launched with the background flag true: the common tasks run
        // again and the flag is cleared. Launched and in the foreground, for example moving
        // between two activities: nothing happens.
        CommonApplication mApplication = CommonApplication.getInstance();
        // gestion du premier lancement
        boolean wakeUpIntersticial = mApplication.isApplicationInBackground();
        boolean launchIntersticial = mApplication.isApplicationLaunched();
        //d.j appele
        if (!launchIntersticial) {
            // The analytics log level is changed only for debug builds.
            if (DebugHelper.isDebugBuild(mApplication)) {
                // Log level de Analytics
                GoogleAnalytics.getInstance(mApplication).getLogger().setLogLevel(0);
            }

            // A CommonProvider must be set on the application before the first activity resumes,
            // because getSmartBaseUrl is called on it here without a null check.
            SASAdView.setBaseUrl(mApplication.getCommonProvider().getSmartBaseUrl());

            // Register Notification
            NotificationRegister.register(this);
            onResumeCommonTask();

            // This also sets applicationInBackground to false, so a later foreground resume skips
            // both branches.
            mApplication.setApplicationLaunched(true);
        } else {
            if (wakeUpIntersticial) {
                //save application status
                onResumeCommonTask();
                // The flag is cleared after the tasks run, so the common tasks run once for each
                // return from the background.
                mApplication.setApplicationInBackground(false);
            }
        }
    }

    /**
     * Shared by first launch and return from the background. It re-sends the push registration
     * data, which sends nothing while the registration ID is empty. It also sends start analytics,
     * reloads app settings and prepares the interstitial, then cancels the reminder alarm armed in
     * onPauseAppTask.
     */
    private void onResumeCommonTask() {
        CommonApplication mApplication = CommonApplication.getInstance();
        mApplication.sendNotificationInformation();
        AnalyticsHelper.sendStartAnalytics(mApplication, mApplication);
        //AppSettings
        AppSettingsManager.getInstance().loadAppSettings(this, mApplication, mApplication);
        // Smart
        SASInterstitialView interstitialView = new SASInterstitialView(this);
        resetSmartMaster();
        enableInterticial(true, interstitialView, smartInfo); // TODO review master
        setSmartReady(true);
        setSmartReady(false);
        //cancel notification
        RemindNotifManager.getInstance(mApplication).cancelRemindNotifAlarm();
    }

    //verification de l'application en est en arriere plan
    public boolean isApplicationSentToBackground(Context context) {
        // Only the single most recent task is requested. The method returns true only when that
        // task's top activity belongs to another package. It returns false when the list is null
        // or empty, or the top activity or its package name is missing.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity != null && topActivity.getPackageName() != null) {
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }

            }
        }
        return false;
    }

    //ouverture de l'application a partir d'une notification
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity already exists, so notification or deeplink data arriving in a later intent
        // goes through the same checks as in onCreate.
        checkNotificationInfo(intent);
        checkDeeplinkInfo(intent);
    }

    /**
     * The extra is removed after it is read, so checking the same intent again finds no message ID
     * and does not report it twice. The listener therefore receives the remaining extras without
     * the message ID.
     */
    private void checkNotificationInfo(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // Notification
            if (intent.getExtras().containsKey(INTENT_MESSAGE_ID)) {
                messageId = intent.getExtras().getString(INTENT_MESSAGE_ID);
                intent.removeExtra(INTENT_MESSAGE_ID);
                fromNotification = true;

                if (this instanceof NotificationListener) {
                    ((NotificationListener) this).onNotificationReceive(intent.getExtras());
                }
            }
        }
    }

    private void checkDeeplinkInfo(Intent intent) {

        Context applicationContext = getApplicationContext();
        if (applicationContext != null && applicationContext instanceof DeeplinkApplicationProvider) {
            if (intent != null && !TextUtils.isEmpty(intent.getDataString())) {
                String deeplinkScheme = ((DeeplinkApplicationProvider) applicationContext).getDeeplinkScheme();
                if (!TextUtils.isEmpty(deeplinkScheme) && (intent.getDataString().startsWith(deeplinkScheme + "://")
                        || intent.getDataString().startsWith("http://") || intent.getDataString().startsWith("https://"))) {
                    fromDeeplink = true;
                    deeplink = intent.getDataString();

                    if (this instanceof DeeplinkListener) {
                        ((DeeplinkListener) this).onDeeplinkReceive(deeplink);
                    }
                }
            }
        }
    }

    //------------------------------------------------------// public methods

    public void setSmartInfo(SmartInfo smartInfo) {
        this.smartInfo = smartInfo;
    }

    /**
     * Lets subclasses clear the flag once the notification has been handled.
     */
    public void setFromNotification(boolean fromNotification) {
        this.fromNotification = fromNotification;
    }

    public void setFromDeeplink(boolean fromDeeplink) {
        this.fromDeeplink = fromDeeplink;
    }

    public String getMessageId() {
        return messageId;
    }

    public boolean isFromDeeplink() {
        return fromDeeplink;
    }

    public boolean isFromNotification() {
        return fromNotification;
    }
}
