/*
 * Lets an activity restyle the loading spinner shown on swipe ad pages.
 */
package com.calvifen.common.smart.swipe;

import android.widget.ProgressBar;

public interface ActivitySwipeProgressBarConfiguration {

    public void setSwipeProgressBarStyle(ProgressBar progressBar);
}
