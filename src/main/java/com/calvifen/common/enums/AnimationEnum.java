/*
 * Two constants marking an animation as running or ended.
 */
package com.calvifen.common.enums;

public enum AnimationEnum {
    ANIMATING,
    ENDED
}
