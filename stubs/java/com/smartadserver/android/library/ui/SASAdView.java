/*
 * Stand-in for the ad SDK's ad view. No ad server can be reached, so no ad is ever served:
 * every loadAd answers adLoadingFailed on the main thread.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

public class SASAdView extends FrameLayout {

    private static String baseUrl;

    private final List<OnStateChangeListener> stateChangeListeners = new ArrayList<OnStateChangeListener>();
    private Location location;
    private View loaderView;
    private int expandPolicy;

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    public static class StateChangeEvent {
        private final int type;

        public StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public SASAdView(Context context) {
        super(context);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void enableLogging() {
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
                       final AdResponseHandler handler) {
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.adLoadingFailed(new Exception("No ad served from " + baseUrl));
            }
        });
    }

    public void onDestroy() {
        stateChangeListeners.clear();
        removeAllViews();
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setLoaderView(View loaderView) {
        this.loaderView = loaderView;
    }

    public void setExpandPolicy(int expandPolicy) {
        this.expandPolicy = expandPolicy;
    }

    public ViewGroup getExpandParentView() {
        return (ViewGroup) getParent();
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }
}
