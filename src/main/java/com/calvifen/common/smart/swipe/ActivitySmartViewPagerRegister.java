/*
 * Lets an activity hand its SmartViewPager to fragments that need to move it.
 */
package com.calvifen.common.smart.swipe;

public interface ActivitySmartViewPagerRegister {

    public SmartViewPager getSmartViewPager();
}
