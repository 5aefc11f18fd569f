package com.calvifen.common.smart.activities;

import android.support.v7.app.ActionBarActivity;

import com.calvifen.common.smart.object.SmartInfo;
import com.smartadserver.android.library.SASInterstitialView;

/**
 * Action bar activity that loads the Smart interstitial; the first ad call after a reset is the
 * page's master call.
 */
public class SmartActionBarActivity extends ActionBarActivity {

    private boolean smartMaster = true;
    private boolean smartReady = false;

    /**
     * The next interstitial load becomes a master call again.
     */
    public void resetSmartMaster() {
        smartMaster = true;
    }

    public void enableInterticial(boolean enable, SASInterstitialView interstitialView, SmartInfo smartInfo) {
        // When disabled, or when the view or the ids are missing, nothing loads and the master
        // flag is kept.
        if (enable && interstitialView != null && smartInfo != null) {
            interstitialView.loadAd(smartInfo.getSiteId(), smartInfo.getPageIdWakeUp(),
                    smartInfo.getFormatInterstitial(), smartMaster, smartInfo.getTarget(), null);
            // Only the first load after construction or resetSmartMaster is a master call; later
            // ones pass false until the next reset.
            smartMaster = false;
        }
    }

    public void setSmartReady(boolean smartReady) {
        this.smartReady = smartReady;
    }
}
