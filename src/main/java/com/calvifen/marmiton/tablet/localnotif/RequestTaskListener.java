package com.calvifen.marmiton.tablet.localnotif;

/**
 * Interface representing an object that is notified by a RequestTask instance, when its
 * URL connection process is finished.
 *
 *
 */
public interface RequestTaskListener {
    /**
     * Callback automatically called, when the URL connection process is finished.
     * @param task the RequestTask that has reported the event.
     */
    public void onTaskEnd(RequestTask task);
}
