package com.calvifen.marmiton.tablet.appirater;

import com.calvifen.common.appirater.Appirater_V3;

/**
 * The app's rating prompt: the library's version 3.
 */
public class Appirater_V4 extends Appirater_V3 {
}
