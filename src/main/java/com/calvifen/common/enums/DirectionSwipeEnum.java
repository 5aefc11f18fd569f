/*
 * Swipe direction constants: none, left or right, without values.
 */
package com.calvifen.common.enums;

public enum DirectionSwipeEnum {
    NONE,
    LEFT,
    RIGHT
}
