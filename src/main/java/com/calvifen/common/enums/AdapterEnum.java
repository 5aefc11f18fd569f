/*
 * Five constants naming adapter states: two download directions, none, stopped, refreshing.
 */
package com.calvifen.common.enums;

public enum AdapterEnum {
    DOWNLOADING_PREV,
    DOWNLOADING_NEXT,
    NONE,
    STOPPED,
    REFRESHING
}
