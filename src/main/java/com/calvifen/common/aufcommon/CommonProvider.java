package com.calvifen.common.aufcommon;

/**
 * Requis dans une application
 */
public interface CommonProvider {

    /**
     * Appended as-is to the push registration URL, so it should start with "&".
     */
    String addParametersPush(); // add specific parameter for each appli

    String getSmartBaseUrl();
    String getAppVersion();
}
