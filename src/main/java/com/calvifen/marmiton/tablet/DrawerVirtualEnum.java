/*
 * Kinds of destination a drawer entry can open; DealFragment sends FULL_WEBVIEW by its ordinal, so
 * reordering the constants changes the value it sends.
 */
package com.calvifen.marmiton.tablet;

public enum DrawerVirtualEnum {

    LIGHT_WEBVIEW,
    FULL_WEBVIEW,
    RECIPE_LIST,
    RECIPE,
    ACTIVITY,
    EXTERNAL,
    DEEPLINK;

}
