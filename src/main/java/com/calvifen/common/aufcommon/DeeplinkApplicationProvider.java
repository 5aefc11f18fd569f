package com.calvifen.common.aufcommon;

/**
 * This interface is implemented by the application that need to listen a deeplink
 */
public interface DeeplinkApplicationProvider {

    /**
     * Return scheme of deeplink
     *
     * @return string scheme
     */
    String getDeeplinkScheme();
}
