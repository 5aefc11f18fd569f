/*
 * Handles the alarm intent scheduled by RemindNotifManager. It reads the message id and
 * RemindNotif from the extras, informs the listener registered on the manager singleton, and
 * records a delivery analytics dimension when the Application supports it. It then posts a
 * notification whose tap intent targets the listener's class and carries the message id. A
 * listener must already have been set in the current process.
 */
package com.calvifen.common.appsettings.remindnotif;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.calvifen.common.analytics.ga.GAPushNotificationApplicationProvider;
import com.calvifen.common.analytics.ga.GATracker;
import com.calvifen.common.notification.NotificationHelper;

public class RemindNotifService extends IntentService {

	public final static String INTENT_MESSAGE_ID = "messageID";
	public final static String INTENT_REMIND_NOTIF = "remind_notif";
	
	/**
	 * The system creates an IntentService through this no-argument constructor.
	 */
	public RemindNotifService() {
		super("ReminderService");
	}
	
	public RemindNotifService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		final Application app = getApplication();
		
		// getInstance on its own sets no listener; the one read below must come from an earlier
		// setRemindNotifListener call.
		RemindNotifManager.getInstance(app);
		
		RemindNotifListener remindNotifListener = RemindNotifManager.getInstance(getApplication()).getRemindNotifListener();
		
		String messageId = intent.getExtras().getString(INTENT_MESSAGE_ID);
		RemindNotif remindNotif = intent.getExtras().getParcelable(INTENT_REMIND_NOTIF);
		
		Intent notificationIntent = new Intent(this, remindNotifListener.getClassRemindNotif());
		
		Bundle bundle = new Bundle();
		bundle.putString(RemindNotifService.INTENT_MESSAGE_ID, messageId);
		notificationIntent.putExtras(bundle);
		notificationIntent.putExtra(RemindNotifService.INTENT_MESSAGE_ID, messageId);
		
		remindNotifListener.onRemindNotifSend(remindNotif);
		
		// Analytics errors are caught and logged so they do not stop the notification below.
		try {
			if (app instanceof GAPushNotificationApplicationProvider) {
				GATracker.sendCustomDimension(this,
						"notification", ((GAPushNotificationApplicationProvider) app).getCustomDimensionDeliveredIndex(), messageId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The message id doubles as the notification tag.
		new NotificationHelper(this)
			.setTitle(remindNotif.getTitle())
			.setIntent(notificationIntent)
			.setDescription(remindNotif.getMessage())
			.setNotificationTag(messageId)
			.sendNotification();
		
	}
}
