package com.calvifen.common.appsettings;

/**
 * Provider for appsettings, must be implemented if the app has appsettings.
 */
public interface AppSettingsProvider {
    /**
     * Used as the GET URL; the response must be a JSON object.
     */
    String getAppSettingsUrl();
}
