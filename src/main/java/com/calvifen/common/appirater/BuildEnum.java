package com.calvifen.common.appirater;

/**
 * Picks which store URL prefix the rate button opens.
 */
public enum BuildEnum {

	///< Build of application will be published on Amazon Store
	AMAZON,
	///< Build of application will be published on Google Play Store
	PLAY_STORE
}
