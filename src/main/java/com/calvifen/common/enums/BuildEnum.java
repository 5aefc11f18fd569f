/*
 * Three constants naming the store distribution a build targets.
 */
package com.calvifen.common.enums;

public enum BuildEnum {
    AMAZON,
    PLAY_STORE,
    NOKIA_STORE
}
