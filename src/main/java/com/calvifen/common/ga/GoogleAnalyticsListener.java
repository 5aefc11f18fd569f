/*
 * Supplies a screen name and dimension map, matching sendCustomDimension's parameters.
 */
package com.calvifen.common.ga;

import java.util.HashMap;

public interface GoogleAnalyticsListener {
    String getScreen();
    HashMap<Integer, String> getCustomDimensions();
}
