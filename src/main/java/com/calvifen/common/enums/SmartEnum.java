/*
 * Three outcome constants, the same names as SmartSwipeEnum's.
 */
package com.calvifen.common.enums;

public enum SmartEnum {
    READY,
    LOADED,
    FAILED
}
