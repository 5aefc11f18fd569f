package com.calvifen.common.smart;

import android.support.annotation.NonNull;

import com.calvifen.common.object.Smart;

/**
 * Simple callback appelé lors de l'appel smart.
 */
public interface SmartAdCallListener {

    /**
     * Fonction appelée lorsque l'appel smart a été fait
     *
     * @param smartInfo l'objet smartInfo
     */
    void callSmartAd(@NonNull final Smart smartInfo);
}
