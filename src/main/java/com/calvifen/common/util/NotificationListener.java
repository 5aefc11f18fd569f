package com.calvifen.common.util;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Callback for taps on notifications.
 */
public interface NotificationListener {

	/**
	 * Invoked when the user has clicked on a notification
	 * 
	 * @param bundle
	 *            information of the notification
	 */
	public void onNotificationReceive(@NonNull Bundle bundle);
}
