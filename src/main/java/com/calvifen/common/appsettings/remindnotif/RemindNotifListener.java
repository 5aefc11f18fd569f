/*
 * Callback that RemindNotifService takes from RemindNotifManager: told when a reminder fires, and
 * supplies the class the notification's intent targets.
 */
package com.calvifen.common.appsettings.remindnotif;

public interface RemindNotifListener {
	void onRemindNotifSend(final RemindNotif remindNotif);
	Class getClassRemindNotif();
}
