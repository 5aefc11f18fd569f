package com.calvifen.common.util;

/**
 * Gives the icon and colour of the library's dialogs.
 */
public interface AlertDialogProvider {

    /**
     * A drawable resource id.
     */
    int getAppiraterIcon();

    /**
     * A colour resource id, not a colour value.
     */
    int getAppiraterColor();
}
