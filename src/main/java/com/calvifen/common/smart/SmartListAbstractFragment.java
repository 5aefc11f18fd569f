/*
 * Wraps a SmartListView in a swipe-to-refresh layout, adds it to the parent fragment's view, and
 * passes ad data to both the list's header banner and the adapter. onCreateView builds these views
 * only while no list exists, so later calls return the same parent view without inflating again.
 * loadSmartAd calls the list view before the adapter and clears the master flag after each, so the
 * adapter gets the flag cleared whenever the list view was present. onDestroy releases the adapter
 * and the list view after the parent's own teardown.
 */
package com.calvifen.common.smart;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.calvifen.common.R;
import com.calvifen.common.enums.SmartFragmentEnum;
import com.calvifen.common.object.Smart;

public abstract class SmartListAbstractFragment extends SmartAbstractFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected SmartListView smartListView;
    protected SmartBaseAdapter smartBaseAdapter;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Off by default: the scroll listener enables the refresh layout only while this is true, so
     * pull-to-refresh stays inactive until something sets it.
     */
    protected boolean refreshListViewEnabled = false;

    /**
     * @param inflater Le LayoutInflater de l'activité
     * @param container Le conteneur du fragment
     * @param savedInstanceState Le bundle contenant les données enregistrées lors d'une rotation d'écran ou autre.
     * @return La vue associée
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflation and attachment happen only the first time; once the list exists, the existing
        // views are kept.
        if (this.smartListView == null) {
            this.refreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_smart_listview_layout, container, false);

            if (this.refreshLayout != null) {
                this.smartListView = (SmartListView) this.refreshLayout.findViewById(R.id.list_smart);
                this.smartListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // when scrolled to the top, enable swipeToRefresh
                        int firstVisiblePosition = SmartListAbstractFragment.this.smartListView == null || SmartListAbstractFragment.this.smartListView.getChildCount() == 0 ? 0 : SmartListAbstractFragment.this.smartListView.getChildAt(0).getTop();
                        SmartListAbstractFragment.this.refreshLayout.setEnabled(firstVisiblePosition >= 0 && SmartListAbstractFragment.this.refreshListViewEnabled);

                    }
                });
                this.refreshLayout.setOnRefreshListener(this);
            }

            // Without a list, the refresh layout is never attached to the parent view.
            if (this.smartListView == null) {
                return this.fragmentAbstractView;
            }

            this.fragmentAbstractView.addView(this.refreshLayout);
        }
        return this.fragmentAbstractView;
    }

    @Override
    public void loadSmartAd(Smart smartInfo) {
        if (smartInfo != null) {
            if (this.smartListView != null) {
                this.smartListView.loadSmartAd(smartInfo);

                if (smartInfo.isMaster()) {
                    smartInfo.setMaster(false);
                }
            }

            if (this.smartBaseAdapter != null) {
                this.smartBaseAdapter.loadSmartAd(smartInfo);

                if (smartInfo.isMaster()) {
                    smartInfo.setMaster(false);
                }
            }
        }

        // A MANUAL state is left as is; any other state becomes LOADED, even when no ad was passed
        // on.
        if (this.smartState != SmartFragmentEnum.MANUAL) {
            this.smartState = SmartFragmentEnum.LOADED;
        }
    }

    /**
     * Does nothing here; the refresh layout calls it after a pull because the fragment registered
     * itself as the listener in onCreateView.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.smartBaseAdapter != null) {
            this.smartBaseAdapter.onDestroy();
        }

        if (this.smartListView != null) {
            this.smartListView.onDestroy();
        }
    }
}
