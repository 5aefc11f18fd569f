/*
 * Handles ad load results for one banner. On success it shows the banner and sets its height so
 * the creative keeps its aspect ratio for the current orientation; on failure it hides the banner.
 * The activity and the banner are held through weak references, and each callback switches to the
 * UI thread before touching the view. A callback does nothing if either reference has been
 * cleared.
 */
package com.calvifen.common.smart;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.lang.ref.WeakReference;

/**
 * Handler de résponse lors d'un chargement d'ad.
 */
public class SmartAdResponseHandler implements SASAdView.AdResponseHandler {

    private WeakReference<Activity> ctxWeak;
    private WeakReference<SASBannerView> bannerWeak;

    public SmartAdResponseHandler(SASBannerView banner, Activity ctx) {
        this.ctxWeak = new WeakReference<>(ctx);
        this.bannerWeak = new WeakReference<>(banner);
    }

    @Override
    public void adLoadingCompleted(final SASAdElement sasAdElement) {
        // The activity is checked on the calling thread; the banner is fetched inside the
        // Runnable, so it reflects its state when the UI thread runs.
        final Activity ctx = ctxWeak.get();
        if (ctx != null) {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SASBannerView bannerView = bannerWeak.get();
                    if (bannerView != null) {
                        bannerView.setVisibility(View.VISIBLE);
                        if (bannerView.getVisibility() == View.VISIBLE) {
                            /* RESIZE TOP ADS */
                            double ratio;

                            int creativeWidth;
                            int creativeHeight;

                            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                creativeWidth = sasAdElement.getPortraitWidth();
                                creativeHeight = sasAdElement.getPortraitHeight();
                            } else {
                                creativeWidth = sasAdElement.getLandscapeWidth();
                                creativeHeight = sasAdElement.getLandscapeHeight();
                            }

                            // A creative with no width for this orientation gives no ratio, so the
                            // banner keeps its height.
                            if (creativeWidth > 0) {
                                // Example: a 320x50 creative in a parent 1080 px wide gives a
                                // ratio of 0.15625 and a height of round(168.75) = 169 px.
                                ratio = (double) creativeHeight / creativeWidth;

                                // The width comes from getExpandParentView, so a parent that has
                                // not been laid out yet has width 0 and gives a height of 0. The
                                // new height is written into the existing LayoutParams.
                                bannerView.getLayoutParams().height = (int) Math.round(bannerView.getExpandParentView().getWidth() * ratio);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void adLoadingFailed(Exception e) {
        final Activity ctx = ctxWeak.get();
        if (ctx != null) {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SASBannerView bannerView = bannerWeak.get();
                    if (bannerView != null) {
                        // Hiding the banner on failure keeps it from taking up space.
                        bannerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
