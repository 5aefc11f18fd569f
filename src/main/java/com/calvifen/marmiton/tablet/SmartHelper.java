/*
 * Builds a Smart ad configuration with fixed site, wake-up page and format identifiers, taking
 * only the page identifier from the caller. It marks the configuration as master, which
 * SmartActivity.loadSmartAd uses to decide whether to send its analytics hit.
 */
package com.calvifen.marmiton.tablet;

import com.calvifen.common.object.Smart;

public class SmartHelper {
    public static final String SMART_DEAL_PAGE = "569441";
    public static final String SMART_OTHER_PAGE = "375135";
    
    public static Smart createDefaultSmart(String pageId) {
        Smart smartInfo = new Smart();
        smartInfo.setSiteId(51493);
        smartInfo.setPageIdWakeUp("375133");
        smartInfo.setFormatInterstitial(7750);
        smartInfo.setFormatCenter(7748);
        smartInfo.setFormatPreroll(16231);
        smartInfo.setFormatPostroll(23500);
        smartInfo.setFormatSwipe(23499);
        smartInfo.setFormatTop(7747);
        smartInfo.setFormatPap(14);
        smartInfo.setFormatAnalytics(22884);
    
        smartInfo.setPageId(pageId);
        smartInfo.setMaster(true);
        
        return smartInfo;
    }
}
