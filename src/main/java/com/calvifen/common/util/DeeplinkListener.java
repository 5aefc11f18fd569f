package com.calvifen.common.util;

import android.support.annotation.NonNull;

/**
 * Callback for deep link opens.
 */
public interface DeeplinkListener {

	/**
	 * Invoked when the application is opened via a deep link
	 * 
	 * @param url
	 *            the deep link url received
	 */
	public void onDeeplinkReceive(@NonNull String url);
}
