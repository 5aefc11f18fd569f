/*
 * States a widget factory moves through, read by onDataSetChanged.
 */
package com.calvifen.common.widget;

public enum WidgetEnum {
    INIT,
    READY,
    RUNNING,
    REFRESHING
}
