package com.calvifen.common.aufcommon;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Listener on receive new notification
 */
public interface NotificationListener {

    /**
     * Callback on receive notification. Parameters are bundle sends in notification
     * @param bundle
     */
    void onNotificationReceive(@NonNull Bundle bundle);
}
