/*
 * Requests an ad in the Smart record's pap format into a SASBannerView that is created in code and
 * kept hidden, with no response handler.
 */
package com.calvifen.common.smart;

import android.os.Bundle;
import android.view.View;

import com.calvifen.common.enums.SmartFragmentEnum;
import com.calvifen.common.object.Smart;
import com.smartadserver.android.library.SASBannerView;

public abstract class SmartPapFragment extends SmartAbstractFragment {

    private SASBannerView papBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built with the activity and set to GONE. It is not added to any layout here.
        this.papBanner = new SASBannerView(this.getActivity());
        this.papBanner.setVisibility(View.GONE);
    }

    @Override
    public void loadSmartAd(Smart smartInfo) {
        if (smartInfo != null) {
            int siteId = smartInfo.getSiteId();
            String pageId = smartInfo.getPageId();
            Integer formatId = smartInfo.getFormatPap();
            // A pap format of 0 falls back to 14. Because of this, the format is not checked
            // below, unlike site and page.
            if (formatId == 0) {
                formatId = 14;
            }
            String target = smartInfo.getTarget();
            boolean master = smartInfo.isMaster();

            if (this.papBanner != null && siteId != 0 && pageId != null && !pageId.equals("")) {
                this.papBanner.loadAd(siteId, pageId, formatId, master, target, null);
            }

            // The master flag is cleared even when no request was made.
            if (smartInfo.isMaster()) {
                smartInfo.setMaster(false);
            }
        }

        // Sets LOADED in every case, including MANUAL.
        this.smartState = SmartFragmentEnum.LOADED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.papBanner.onDestroy();
    }
}
