package com.calvifen.android.world;

/**
 * The JSON readers of the common library, under this library's name.
 */
public class JsonHelper extends com.calvifen.common.util.JsonHelper {
}
