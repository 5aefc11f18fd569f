/*
 * Same three constants as SmartEnum, but a distinct, non-interchangeable type.
 */
package com.calvifen.common.enums;

public enum SmartSwipeEnum {
    READY,
    LOADED,
    FAILED
}
