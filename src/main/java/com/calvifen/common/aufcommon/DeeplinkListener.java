package com.calvifen.common.aufcommon;

import android.support.annotation.NonNull;

/**
 * Listener on receive new deep link
 */
public interface DeeplinkListener {

    /**
     * Callback on receive deeplink
     * @param deeplink
     */
    void onDeeplinkReceive(@NonNull String deeplink);
}
