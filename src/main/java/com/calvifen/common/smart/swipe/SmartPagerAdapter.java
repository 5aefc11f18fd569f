package com.calvifen.common.smart.swipe;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;

/**
 * Adapter of a SmartViewPager whose pages mix content and ad pages: a real position counts the
 * content pages only, a fake position every page.
 */
public abstract class SmartPagerAdapter extends PagerAdapter {

    /**
     * Maps a position among all pages to one among the content pages only.
     */
    public abstract int getRealPosition(int fakePosition);

    /**
     * For every content page, getRealPosition must give back the real position passed in here.
     */
    public abstract int getFakePosition(int realPosition);

    /**
     * The fragment shown at a fake position, or null outside the pages.
     */
    public abstract Fragment getAdapterFragment(int fakePosition);
}
