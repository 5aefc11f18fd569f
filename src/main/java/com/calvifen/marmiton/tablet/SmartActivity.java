/*
 * Base activity that loads a Smart interstitial ad on each resume, tags the ad target with the app
 * version, and sends one analytics hit for each master ad call. onCreate and onNewIntent read
 * notification and deeplink data from the intent into fields that loadGoogleAnalytics and
 * subclasses read later. onResume sets the master flag on smartInfo, and it is cleared after the
 * ad request and again in onPause, so only the first load after a resume counts as master.
 * Listeners for extra ad calls and analytics are injected through setters and dropped in
 * onDestroy.
 */
package com.calvifen.marmiton.tablet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.calvifen.common.ga.AnalyticsTracker;
import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartAdCallListener;
import com.calvifen.common.smart.SmartApplication;
import com.calvifen.common.util.DeeplinkListener;
import com.calvifen.common.util.NotificationListener;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.HashMap;

public class SmartActivity extends FragmentActivity {
    /**
     * Notification message id taken from the intent extra, kept after the extra itself is removed.
     */
    protected String messageId;
    protected String deeplink;
    protected boolean netMetrixActivated = false;
    /**
     * Must be true for the message id to be sent with analytics; nothing in this class sets it, so
     * it stays false unless a subclass does.
     */
    protected boolean messageIdActivated = false;
    protected boolean fromNotification = false;

    protected boolean fromDeeplink = false;
    
    protected Smart smartInfo;
    private SASInterstitialView interstitialView;
    private SmartAdCallListener smartAdCallListener;
    private GoogleAnalyticsListener googleAnalyticsListener;
    
    public static final String INTENT_MESSAGE_ID = "messageID";
    public static final String INTENT_REMIND_NOTIF = "remind_notif";
    
    private static int getAppVersionCode(Context context) {
        try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * Appends the app version as "av=" to the Smart target in place. With version V, an empty
     * target becomes "av=V", "k=x" becomes "k=x;av=V", and a target already containing "av=V" is
     * left as is. A null smartInfo is ignored.
     */
    public static void checkSmartTargetParameter(Smart smartInfo) {
        if (smartInfo != null) {
            String smartTarget = smartInfo.getTarget();
            
            String androidVersion = MarmitonTabApplication.getInstance().getVersionName();
            if (TextUtils.isEmpty(smartTarget)) {
                smartInfo.setTarget("av="+androidVersion);
            } else {
                if (!smartTarget.contains("av="+androidVersion)) {
                    smartInfo.setTarget(smartTarget+";av="+androidVersion);
                }
            }
        }
    }
    
    /**
     * Same rule as the Smart overload, but it returns the new string instead of changing an
     * object, so it works on a plain target value.
     */
    public static String checkSmartTargetParameter(String target) {
        String androidVersion = MarmitonTabApplication.getInstance().getVersionName();
        if (TextUtils.isEmpty(target)) {
            target = "av="+androidVersion;
        } else {
            if (!target.contains("av="+androidVersion)) {
                target = target+";av="+androidVersion;
            }
        }
        
        return target;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The interstitial view is created once per activity and reused by every loadSmartAd call;
        // it takes the application's location only when the application is a SmartApplication.
        this.interstitialView = new SASInterstitialView(this);
        if (getApplicationContext() != null &&
        		getApplicationContext() instanceof SmartApplication) {
        	this.interstitialView.setLocation(((SmartApplication)getApplicationContext()).getLocation());
        }
        
        // Both checks run on the launch intent here and on later intents in onNewIntent, so a
        // reused activity still picks them up.
        this.checkNotificationInfo(this.getIntent());
        this.checkDeeplinkInfo(this.getIntent());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (this.smartInfo != null) {
            // Marks the next ad load as the master call; loadSmartAd consumes this flag.
            this.smartInfo.setMaster(true);
        }
        this.loadSmartAd();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (this.smartInfo != null) {
            this.smartInfo.setMaster(false);
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Tells the application whether it went to the background, using
        // isApplicationSentToBackground, which returns true in this class.
        if (this.getApplicationContext() != null) {
            ((SmartApplication)this.getApplicationContext()).setApplicationInBackground(this.isApplicationSentToBackground(this));
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        if (this.interstitialView != null) {
            this.interstitialView.onDestroy();
        }
        
        // The listeners are released so the activity no longer holds them after destruction.
        this.smartAdCallListener = null;
        this.googleAnalyticsListener = null;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.checkNotificationInfo(intent);
        this.checkDeeplinkInfo(intent);
    }
    
    private void checkNotificationInfo(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // Notification Info
            if (intent.getExtras().containsKey(INTENT_MESSAGE_ID)) {
                this.messageId = intent.getExtras().getString(INTENT_MESSAGE_ID);
                // Removed from the intent itself, so a recreated screen does not count it again.
                intent.removeExtra(INTENT_MESSAGE_ID);
                this.fromNotification = true;
                
                // If we should handle them from Activity
                if (this instanceof NotificationListener) {
                    ((NotificationListener)this).onNotificationReceive(intent.getExtras());
                }
            }
        }
    }
    
    private void checkDeeplinkInfo(Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getDataString())) {
            String deeplinkScheme = this.getString(R.string.deeplink_scheme);
            if (!TextUtils.isEmpty(deeplinkScheme)) {
                if (intent.getDataString().startsWith(deeplinkScheme+"://") || 
                		intent.getDataString().startsWith("http://") ||
				        intent.getDataString().startsWith("https://")) {
                    this.fromDeeplink = true;
                    this.deeplink = intent.getDataString();
                    
                    // If we should handle them from Activity
                    if (this instanceof DeeplinkListener) {
                        ((DeeplinkListener)this).onDeeplinkReceive(this.deeplink);
                    }
                }
            }
        }
    }
    
    /**
     * Returns true in this class; a subclass can override it to report its own background state to
     * onStop.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        return true;
    }
    
    public void loadSmartAd() {
        // If we have Smart Info to manage    
        if (this.smartInfo != null) {
            // Re-applies the version tag in case the target changed after setSmartInfo.
            checkSmartTargetParameter(this.smartInfo);
            // Remember whether this call is the master one before the flag is reset
            boolean masterSmartCall = this.smartInfo.isMaster();
            
            if (this.interstitialView != null) {
            	SASAdView.setBaseUrl(MarmitonTabApplication.getInstance().getSmartBaseUrl());
                // The target sent with the request is tagged again through the String overload;
                // because the Smart object was just tagged, this returns it unchanged.
                this.interstitialView.loadAd(this.smartInfo.getSiteId(),
                                            this.smartInfo.getPageIdWakeUp(),
                                            this.smartInfo.getFormatInterstitial(),
                                            this.smartInfo.isMaster(),
                                            checkSmartTargetParameter(this.smartInfo.getTarget()),
                                            (SASAdView.AdResponseHandler) null);
                
                // Resets master after the request, so later loads before the next resume are not
                // master calls.
                if (this.smartInfo.isMaster()) {
                    this.smartInfo.setMaster(false);
                }
            }
            
            // Load a SmartAdCall service
            if (this.smartAdCallListener != null) {
                this.smartAdCallListener.callSmartAd(this.smartInfo);
            }
            
            // Send analytics only for the master call
            if (masterSmartCall && !this.smartInfo.isMaster()) {
                this.loadGoogleAnalytics();
            }
        }
    }
    
    protected void loadGoogleAnalytics() {
        // If you set GoogleAnalyticsListener
        if (this.googleAnalyticsListener != null) {
            HashMap<Integer, String> customDimensions = this.googleAnalyticsListener.getCustomDimensions();
            String screenPage = this.googleAnalyticsListener.getScreen();
            
            // If we come from notification
            if (this.fromNotification && !TextUtils.isEmpty(this.messageId) && this.messageIdActivated) {
                // A listener may return null dimensions, so a new map is made to hold the message
                // id.
                if (customDimensions == null) {
                    customDimensions = new HashMap<Integer, String>();
                }
                // Custom dimension 2 carries the notification message id.
                customDimensions.put(2, this.messageId);
                AnalyticsTracker.sendCustomDimension(this, screenPage, customDimensions);
                SmartApplication application = (SmartApplication)this.getApplicationContext();
                if (application != null) {
                    application.sendNotificationCallback(this.messageId);
                }
                // Clearing the flag makes the notification count once; later calls fall through to
                // the plain branches.
                this.fromNotification = false;
            } else if (customDimensions != null && !customDimensions.isEmpty()) {
                AnalyticsTracker.sendCustomDimension(this, screenPage, customDimensions);
            } else {
                // With no dimensions, or an empty map, a plain screen hit is sent.
                AnalyticsTracker.sendScreen(this, screenPage);
            }
        }
    }
    
    public void setSmartAdCallListener(SmartAdCallListener smartAdCallListener) {
    	this.smartAdCallListener = smartAdCallListener;
    }
    
    public void setGoogleAnalyticsListener(GoogleAnalyticsListener googleAnalyticsListener) {
    	this.googleAnalyticsListener = googleAnalyticsListener;
    }
    
    public Smart getSmartInfo() {
        return this.smartInfo;
    }
    
    /**
     * Storing new Smart info tags its target with the version right away.
     */
    public void setSmartInfo(Smart smartInfo) {
        this.smartInfo = smartInfo;
        checkSmartTargetParameter(this.smartInfo);
    }
    
    public String getMessageId() {
        return this.messageId;
    }
    
    public boolean isFromDeeplink() {
        return this.fromDeeplink;
    }
}
