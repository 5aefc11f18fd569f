package com.calvifen.common.smart;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.common.enums.SmartFragmentEnum;
import com.calvifen.common.fragment.AbstractFragment;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.swipe.ActivitySmartViewPagerRegister;

/**
 * Base fragment that coordinates Smart ad loading with its activity.
 */
public abstract class SmartAbstractFragment extends AbstractFragment implements SmartAdCallListener {

    /**
     * Argument key for this fragment's index in the pager. Without arguments, the index stays 0.
     */
    public static final String FRAGMENT_POSITION_IN_PAGER = "position_in_pager";

    /**
     * Field describing the state in which the fragment {@link SmartFragmentEnum} it is.
     */
    protected SmartFragmentEnum smartState = SmartFragmentEnum.INIT;
    /**
     * Index of this fragment in the pager
     */
    private int positionFragmentInPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();
        if (extras != null) {
            positionFragmentInPager = extras.getInt(FRAGMENT_POSITION_IN_PAGER, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every new view starts again from INIT, dropping any WAITING, MANUAL or LOADED state left
        // by an earlier view.
        smartState = SmartFragmentEnum.INIT;

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    protected void loadContentView() {
        super.loadContentView();

        // Loading is skipped when the state is MANUAL. It is also skipped when the state isn't
        // WAITING, the activity is a pager register, and this fragment is not the current
        // non-Smart page; the master fragment then loads the ad. Outside a pager register, loading
        // always goes ahead unless the state is MANUAL.
        if (smartState != SmartFragmentEnum.WAITING
            //we check here if this fragment is displayed and it has to display pub to manage timers. If not displayed, it let the pager displays the master fragment and master load the ad
                && !(getActivity() instanceof ActivitySmartViewPagerRegister
                && ((ActivitySmartViewPagerRegister) getActivity()).getSmartViewPager().getCurrentItem() == positionFragmentInPager
                && !((ActivitySmartViewPagerRegister) getActivity()).getSmartViewPager().isSmartPage())
                && getActivity() instanceof ActivitySmartViewPagerRegister
                || smartState == SmartFragmentEnum.MANUAL) {

            // A skipped INIT fragment becomes READY, so a later loadSmartAd() loads at once
            // instead of only marking WAITING.
            if (smartState == SmartFragmentEnum.INIT) {
                smartState = SmartFragmentEnum.READY;
            }

            return;
        }

        Activity activity = getActivity();
        if (activity != null && activity instanceof SmartActivity) {

            ((SmartActivity) activity).setSmartAdCallListener(this);

            Smart smartInfo = getSmartInfo();
            if (smartInfo == null) {
                throw new NullPointerException("smartInfo is null on SmartAbstractFragment");
            }

            // This fragment's info is marked as master before it is handed to the activity, which
            // then loads the ad with it.
            smartInfo.setMaster(true);
            ((SmartActivity) activity).setSmartInfo(smartInfo);
            ((SmartActivity) activity).loadSmartAd();
        }
    }

    /**
     * Check if master has already called the fragment between instantiation and view created.
     */
    public void loadSmartAd() {
        // The request came before the view was loaded. Recording WAITING makes loadContentView
        // pass its skip check and load then.
        if (smartState == SmartFragmentEnum.INIT) {
            smartState = SmartFragmentEnum.WAITING;
        } else {
            // These are the same steps as the end of loadContentView, so changes here must be made
            // there too.
            Activity activity = getActivity();
            if (activity != null && activity instanceof SmartActivity) {
                ((SmartActivity) activity).setSmartAdCallListener(this);

                Smart smartInfo = getSmartInfo();
                if (smartInfo == null) {
                    throw new NullPointerException("smartInfo is null on SmartAbstractFragment");
                }

                smartInfo.setMaster(true);
                ((SmartActivity) activity).setSmartInfo(smartInfo);
                ((SmartActivity) activity).loadSmartAd();
            }
        }
    }

    /**
     * Returns the saved position in the pager
     */
    public int getPositionFragmentInPager() {
        return positionFragmentInPager;
    }

    /**
     * Change the pager's position of this fragment. This position determine if the smartinfo of this fragment is use to load ad.
     */
    public void setPositionFragmentInPager(int positionFragmentInPager) {
        this.positionFragmentInPager = positionFragmentInPager;
    }

    @Override
    public void callSmartAd(@NonNull Smart smartInfo) {

        loadSmartAd(smartInfo);

        // MANUAL is kept, so later loadContentView calls keep skipping.
        if (smartState != SmartFragmentEnum.MANUAL) {
            smartState = SmartFragmentEnum.LOADED;
        }
    }

    /**
     * @return Returns the Smart information related to this specific fragment.
     */
    protected abstract Smart getSmartInfo();

    /**
     * This is the method that load the ad when it's time to load
     *
     * @param smartInfo the Smart information used to load the ad
     */
    protected abstract void loadSmartAd(Smart smartInfo);
}
