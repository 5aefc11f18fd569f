package com.calvifen.marmiton.tablet;

import com.calvifen.common.appirater.BuildEnum;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvifen.marmiton.tablet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playStore";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.9";
  public static final BuildEnum BUILD_STORE = BuildEnum.PLAY_STORE;
}
