/*
 * A ListView that always carries exactly one header: a LinearLayout inflated from a header layout,
 * holding a SASBannerView, with an optional caller view appended. Each addHeaderView call removes
 * the previous header and inflates a fresh one, which also replaces the banner and its response
 * handler. loadSmartAd requests the top-format ad in that banner. The click and long-click
 * listeners are wrapped to turn raw list positions into content positions. They skip the header
 * and, when a SmartBaseAdapter reports LOADED, also skip an ad row at content index 3. setAdapter
 * keeps the adapter so the wrappers can query its state.
 */
package com.calvifen.common.smart;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvifen.common.R;
import com.calvifen.common.enums.SmartEnum;
import com.calvifen.common.object.Smart;
import com.smartadserver.android.library.SASBannerView;

public class SmartListView extends ListView {

    private SASBannerView bannerHeader;
    private SmartAdResponseHandler headerResponseHandler;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private View currentHeaderView;
    private ListAdapter adapter;

    /**
     * Each constructor adds the banner header straight away, so every instance has one before any
     * caller adds content.
     */
    public SmartListView(Context context) {
        super(context);

        this.addHeaderView(null);
    }

    public SmartListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.addHeaderView(null);
    }

    public SmartListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.addHeaderView(null);
    }

    public void addHeaderView(View v) {
        this.addHeaderView(v, null, true);
    }

    /**
     * Replaces any earlier header instead of stacking a second one, so positions in the listeners
     * always assume a single header row.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        if (this.currentHeaderView != null) {
            try {
                super.removeHeaderView(this.currentHeaderView);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        Context context = this.getContext();

        if (context != null) {
            LinearLayout viewInflated = this.inflateHeader(context);

            // The caller's view becomes the last child of the inflated header, next to the banner,
            // and shares that one header row.
            if (v != null) {
                viewInflated.addView(v);
            }

            super.addHeaderView(viewInflated, data, isSelectable);
            this.currentHeaderView = viewInflated;
        }
    }

    /**
     * Also resets bannerHeader and headerResponseHandler to the new banner. The context is cast to
     * Activity for the handler, so the view must be built with an Activity context or a
     * ClassCastException follows.
     */
    private LinearLayout inflateHeader(Context context) {
        // inflate header layout holding the banner
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; super.addHeaderView attaches it to the list.
        LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.fragment_smart_listview_header_layout, null);

        if (headerView != null) {
            this.bannerHeader = (SASBannerView) headerView.findViewById(R.id.banner_header);

            // Add location data
            if (context.getApplicationContext() != null && context.getApplicationContext() instanceof SmartApplication) {
                bannerHeader.setLocation(((SmartApplication) context.getApplicationContext()).getLocation());
            }
            this.headerResponseHandler = new SmartAdResponseHandler(this.bannerHeader, (Activity) context);
        }

        return headerView;
    }


    /**
     * Nothing is requested when siteId is 0, pageId is null or empty, or the top format is 0. The
     * master flag is cleared only after a request is made, so otherwise it passes on unchanged to
     * the next receiver.
     */
    public void loadSmartAd(Smart smartInfo) {
        if (this.bannerHeader != null && smartInfo != null) {
            int siteId = smartInfo.getSiteId();
            String pageId = smartInfo.getPageId();
            int formatId = smartInfo.getFormatTop();
            boolean master = smartInfo.isMaster();

            if (siteId != 0 && pageId != null && !pageId.equals("") && formatId != 0) {
                this.bannerHeader.loadAd(smartInfo.getSiteId(), pageId, formatId, master, smartInfo.getTarget(), this.headerResponseHandler);

                if (smartInfo.isMaster()) {
                    smartInfo.setMaster(false);
                }
            }
        }
    }

    /**
     * Only the banner created by the latest addHeaderView call is destroyed here.
     */
    public void onDestroy() {
        if (this.bannerHeader != null) {
            this.bannerHeader.onDestroy();
        }
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener customListener) {
        this.onItemClickListener = customListener;

        // The wrapper reads the stored field, not the argument, so it always calls the most
        // recently set listener. Example with a LOADED SmartBaseAdapter: raw 3 becomes 2 and
        // passes; raw 4 becomes 3 and is dropped as the ad row; raw 5 becomes 4, then 3.
        AdapterView.OnItemClickListener listener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // Shifts by one for the banner header, so the first content row is reported as 0;
                // a tap on the header itself is not passed on.
                position = position - 1;
                if (position < 0) {
                    return;
                }

                if (adapter != null && adapter instanceof SmartBaseAdapter) {
                    SmartEnum smartState = ((SmartBaseAdapter) adapter).getSmartState();

                    if (position > 3 && smartState == SmartEnum.LOADED) {
                        position--;
                    } else if (position == 3 && smartState == SmartEnum.LOADED) {
                        return;
                    }

                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(adapterView, v, position, id);
                    }
                } else {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(adapterView, v, position, id);
                    }
                }
            }
        };

        super.setOnItemClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener customListener) {
        this.onItemLongClickListener = customListener;

        // Uses the same mapping as the click wrapper. The header, the ad row and a missing
        // listener all return false, so the press is not consumed.
        AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Same position mapping as the click listener; a press on the header or the ad row
                // is reported as not handled.
                position = position - 1;
                if (position < 0) {
                    return false;
                }

                if (adapter != null && adapter instanceof SmartBaseAdapter) {
                    SmartEnum smartState = ((SmartBaseAdapter) adapter).getSmartState();

                    if (position > 3 && smartState == SmartEnum.LOADED) {
                        position--;
                    } else if (position == 3 && smartState == SmartEnum.LOADED) {
                        return false;
                    }

                    if (onItemLongClickListener != null) {
                        return onItemLongClickListener.onItemLongClick(parent, view, position, id);
                    }
                } else {
                    if (onItemLongClickListener != null) {
                        return onItemLongClickListener.onItemLongClick(parent, view, position, id);
                    }
                }

                return false;
            }
        };

        super.setOnItemLongClickListener(listener);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Stored because ListView wraps the adapter once headers exist, so keeping the original
        // here lets the listeners check for SmartBaseAdapter directly.
        this.adapter = adapter;

        super.setAdapter(adapter);
    }

}
