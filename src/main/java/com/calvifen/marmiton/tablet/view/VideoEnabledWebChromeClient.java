/*
 * Shows a page's HTML5 video full screen by swapping two views of the activity. When WebView
 * offers a custom view, the normal content is hidden and the video view is added to the video
 * container. When WebView asks to hide it, or back is pressed, the swap is undone and WebView is
 * told through the callback it gave. videoView and videoViewCallback are set and cleared together
 * and mark whether a video is full screen; an optional listener hears each switch.
 */
package com.calvifen.marmiton.tablet.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that plays a page's HTML5 video full screen: the video view replaces the
 * activity's normal content until it ends or back is pressed.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Told when the video enters or leaves full screen.
     */
    public interface ToggledFullscreenCallback {
        /**
         * Called with true once the video view is showing, and with false once it has been removed
         * and the normal content is back.
         */
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;
    private final VideoEnabledWebView webView;

    /**
     * Non-null only while a video is full screen; onHideCustomView and onBackPressed do nothing
     * when it is null.
     */
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
                                       View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second video while one is full screen, or no container to show it in, is refused at
        // once by reporting the view as hidden, so WebView does not wait for it.
        if (videoView != null || activityVideoView == null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (videoView == null) {
            return;
        }
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        // WebView is told only after the view has left the container; clearing both fields next
        // lets a later onShowCustomView be accepted.
        videoViewCallback.onCustomViewHidden();
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Without a loading view of its own, WebChromeClient's default is used.
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }

    /**
     * Leaves full screen when a video plays in it.
     *
     * @return whether the back press was used
     */
    public boolean onBackPressed() {
        // Returns false when no video is full screen, leaving the caller to handle back as usual.
        if (videoView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
