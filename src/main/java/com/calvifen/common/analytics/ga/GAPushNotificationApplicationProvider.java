package com.calvifen.common.analytics.ga;

/**
 * Gives the Analytics custom dimension under which a delivered push is counted.
 */
public interface GAPushNotificationApplicationProvider {

    /**
     * Index of the custom dimension, as numbered in the Analytics property.
     */
    int getCustomDimensionDeliveredIndex();
}
