/*
 * Shows one swipe ad page inside a SmartViewPager. The banner is inflated once, styled by the
 * hosting activity and located by the application, and an ad is requested only when the pager
 * calls loadSmartAd. The pager passes in the page to fall back to. If the ad fails, or cannot be
 * requested, while this fragment is still current, the fragment moves the parent pager there
 * without animation. cancelSmartAd, which the pager calls on pages beside the newly selected one,
 * clears the current flag so that a late failure no longer moves the pager. For that move the
 * hosting activity must implement ActivitySmartViewPagerRegister.
 */
package com.calvifen.common.smart.swipe;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.common.R;
import com.calvifen.common.fragment.AbstractFragment;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartAdResponseHandler;
import com.calvifen.common.smart.SmartApplication;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SmartSwipeFragment extends AbstractFragment {

    /**
     * Argument key for the parcelled Smart ad settings, read back in onCreate.
     */
    private static final String FRAGMENT_SMART_INFO = "smart_info";

    private Smart smartInfo;
    private SASBannerView smartSwipeBanner;

    private SASAdView.AdResponseHandler smartSwipeResponseHandler;

    /**
     * Real position the pager moves to if the ad fails; loadSmartAd sets it together with
     * currentPage, so it is set whenever currentPage is true.
     */
    private Integer pagerFailedPosition;

    /**
     * True from loadSmartAd until cancelSmartAd; a failed ad moves the pager only while this is
     * true.
     */
    private boolean currentPage = false;

    /**
     * Stores the ad settings as a fragment argument, so they come back when the system recreates
     * the fragment.
     */
    public static SmartSwipeFragment newInstance(Smart smartInfo) {
        SmartSwipeFragment smartSwipeFragment = new SmartSwipeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(FRAGMENT_SMART_INFO, smartInfo);
        smartSwipeFragment.setArguments(bundle);
        return smartSwipeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smartInfo = getArguments().getParcelable(FRAGMENT_SMART_INFO);
        // Ad callbacks touch views, so each result is posted to the UI thread, and it is dropped
        // if the fragment is no longer attached to an activity.
        smartSwipeResponseHandler = new SmartAdResponseHandler(smartSwipeBanner, getActivity()) {

            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                super.adLoadingCompleted(adElement);
                Activity context = getActivity();
                if (context != null) {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadContentView();
                        }
                    });
                }
            }

            @Override
            public void adLoadingFailed(Exception e) {
                Activity context = getActivity();
                if (context != null) {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Checked again on the UI thread, because cancelSmartAd may run
                            // between the failure and this Runnable.
                            if (currentPage) {
                                Activity context = getActivity();
                                if (context != null) {
                                    // Throws ClassCastException if the activity does not implement
                                    // ActivitySmartViewPagerRegister.
                                    SmartViewPager parentViewPager = ((ActivitySmartViewPagerRegister) context)
                                            .getSmartViewPager();
                                    if (parentViewPager != null) {
                                        parentViewPager
                                                .setCurrentItem(pagerFailedPosition,
                                                        false);
                                    }
                                }
                            }
                            // The content view is shown in both outcomes, so the loading state
                            // ends even after the pager has moved.
                            loadContentView();
                        }
                    });
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The banner is inflated once per fragment instance and reused when the view is recreated;
        // a null inflation returns the base view with nothing added.
        if (smartSwipeBanner == null) {
            smartSwipeBanner = (SASBannerView) inflater.inflate(
                    R.layout.fragment_smart_swipe_layout, container, false);

            if (smartSwipeBanner == null) {
                return fragmentAbstractView;
            }

            Activity activity = getActivity();
            // The instanceof check makes the activity's spinner styling optional.
            if (activity != null && activity instanceof ActivitySwipeProgressBarConfiguration) {
                ((ActivitySwipeProgressBarConfiguration) activity).setSwipeProgressBarStyle(progressBar);
            }

            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                // If the activity use SmartApplication, we retrieve the user location
                if (getActivity().getApplicationContext() instanceof SmartApplication) {
                    // Get the current position
                    smartSwipeBanner.setLocation(((SmartApplication) getActivity().
                            getApplicationContext()).getLocation());
                }
            }

            fragmentAbstractView.addView(smartSwipeBanner);
        }

        // Starts in the loading state; the content view is shown only after loadSmartAd gets a
        // result.
        loadLoadingView();

        return fragmentAbstractView;
    }

    /**
     * Does nothing; the page's visible content is the banner added in onCreateView.
     */
    @Override
    public void loadContentView(Object content) {

    }

    /**
     * Called by the pager when this page is selected, with the real position to fall back to.
     * Without ad settings or a banner, no request is made and the pager moves straight to
     * failedPosition.
     */
    public void loadSmartAd(int failedPosition) {
        currentPage = true;
        pagerFailedPosition = failedPosition;
        loadLoadingView();
        if (smartInfo != null && smartSwipeBanner != null) {
            smartSwipeBanner.loadAd(smartInfo.getSiteId(),
                    smartInfo.getPageId(), smartInfo.getFormatSwipe(), false,
                    smartInfo.getTarget(), smartSwipeResponseHandler);
        } else {
            // Same cast requirement as in the failure callback: the activity must implement
            // ActivitySmartViewPagerRegister.
            SmartViewPager parentViewPager = ((ActivitySmartViewPagerRegister) getActivity())
                    .getSmartViewPager();
            if (parentViewPager != null) {
                parentViewPager.setCurrentItem(failedPosition, false);
            }
            loadContentView();
        }
    }

    /**
     * Only clears the flag; a request already in flight still completes, but its failure no longer
     * moves the pager.
     */
    public void cancelSmartAd() {
        currentPage = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is null if onCreateView never ran, so it is released only when it exists.
        if (smartSwipeBanner != null) {
            smartSwipeBanner.onDestroy();
        }
    }

    private void setMarmitonLoaderStyle() {
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.marmiton_spinner));
        }
    }
}
