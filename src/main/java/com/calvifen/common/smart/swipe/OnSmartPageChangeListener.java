package com.calvifen.common.smart.swipe;

import android.support.v4.view.ViewPager;

/**
 * Adds to the {@link android.support.v4.view.ViewPager.OnPageChangeListener}
 * a {@link #isSmartPage(boolean)} method that tells if the current item is a smart page.
 */
public interface OnSmartPageChangeListener extends ViewPager.OnPageChangeListener {

    /**
     * Called when the selected page switches between a smart page and a regular page.
     *
     * @param isSmartPage <code>true</code> if the current page is a smart page (swipe blank + ad)
     */
    void isSmartPage(boolean isSmartPage);
}
