/*
 * Five state constants, adding INIT, WAITING and MANUAL to READY and LOADED.
 */
package com.calvifen.common.enums;

public enum SmartFragmentEnum {
    INIT,
    READY,
    WAITING,
    LOADED,
    MANUAL
}
