package com.calvifen.common.smart;

import android.widget.BaseAdapter;

import com.calvifen.common.enums.SmartEnum;
import com.calvifen.common.object.Smart;

/**
 * List adapter that shows a Smart ad among its rows once the ad is loaded.
 */
public abstract class SmartBaseAdapter extends BaseAdapter {

    /**
     * Starts at READY; onDestroy puts it back there.
     */
    protected SmartEnum smartState = SmartEnum.READY;

    public SmartEnum getSmartState() {
        return smartState;
    }

    public abstract void loadSmartAd(Smart smartInfo);

    public void onDestroy() {
        smartState = SmartEnum.READY;
    }
}
