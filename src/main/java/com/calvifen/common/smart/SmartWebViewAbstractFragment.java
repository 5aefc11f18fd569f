/*
 * Inflates, once, a frame layout holding a WebView and a top banner into the parent fragment's
 * view. The WebView is exposed to subclasses. loadSmartAd requests the top-format ad through a
 * response handler tied to the activity. Pause, resume and destroy are forwarded to the WebView,
 * but only on HONEYCOMB and later, and the banner is destroyed too. initSmartAd needs the inflated
 * layout, so it runs inside onCreateView right after inflation.
 */
package com.calvifen.common.smart;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.calvifen.common.R;
import com.calvifen.common.enums.SmartFragmentEnum;
import com.calvifen.common.object.Smart;
import com.smartadserver.android.library.SASBannerView;

public abstract class SmartWebViewAbstractFragment extends SmartAbstractFragment {

    private FrameLayout fragmentSmartView;
    protected WebView webview;
    private SASBannerView topBanner;

    private SmartAdResponseHandler topResponseHandler;

    /**
     * @param inflater Le LayoutInflater de l'activité
     * @param container Le conteneur du fragment
     * @param savedInstanceState Le bundle contenant les données enregistrées lors d'une rotation d'écran ou autre.
     * @return La vue associée
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Views are created only on the first call; later calls return the parent view as it is.
        if (this.fragmentSmartView == null) {
            this.fragmentSmartView = (FrameLayout) inflater.inflate(R.layout.fragment_smart_webview_layout, container, false);

            if (this.fragmentSmartView == null) {
                return this.fragmentAbstractView;
            }

            this.fragmentAbstractView.addView(this.fragmentSmartView);

            // Looked up after attachment; subclasses use this field to load content.
            this.webview = (WebView) this.fragmentSmartView.findViewById(R.id.webview);

            this.initSmartAd();
        }

        return this.fragmentAbstractView;
    }

    private void initSmartAd() {
        // Fails if called before fragmentSmartView is inflated, which is why it is only called
        // from onCreateView.
        this.topBanner = (SASBannerView) this.fragmentSmartView.findViewById(R.id.banner_top);

        // Add location data
        if (this.getActivity() != null && this.getActivity().getApplicationContext() != null && this.getActivity().getApplicationContext() instanceof SmartApplication) {
            // Location is set only when the application object is a SmartApplication.
            topBanner.setLocation(((SmartApplication) this.getActivity().getApplicationContext()).getLocation());
        }

        this.topResponseHandler = new SmartAdResponseHandler(this.topBanner, this.getActivity());
    }

    @Override
    public void loadSmartAd(Smart smartInfo) {
        // Site, page and format are passed without validation, unlike the list header. Before
        // onCreateView, topBanner is null, so no request is made, yet the state below still
        // becomes LOADED unless it is MANUAL.
        if (smartInfo != null) {
            if (this.topBanner != null) {
                this.topBanner.loadAd(smartInfo.getSiteId(), smartInfo.getPageId(), smartInfo.getFormatTop(), smartInfo.isMaster(), smartInfo.getTarget(), this.topResponseHandler);
            }

            if (smartInfo.isMaster()) {
                smartInfo.setMaster(false);
            }
        }

        if (this.smartState != SmartFragmentEnum.MANUAL) {
            this.smartState = SmartFragmentEnum.LOADED;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // WebView.onPause and onResume exist from API 11. All three WebView calls here are limited
        // to HONEYCOMB and later, so older releases skip them.
        if (this.webview != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.webview.destroy();
        }

        if (this.topBanner != null) {
            this.topBanner.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.webview != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.webview.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.webview != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.webview.onResume();
        }
    }
}
