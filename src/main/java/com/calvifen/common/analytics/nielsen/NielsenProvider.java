package com.calvifen.common.analytics.nielsen;

/**
 * Gives the audience measurement tag to call.
 */
public interface NielsenProvider {

    /**
     * Must be a full URL; it is opened as is, with a plain GET.
     */
    String getNielsenUrl();
}
