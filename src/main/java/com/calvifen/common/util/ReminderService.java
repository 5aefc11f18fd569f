/*
 * Handles each delivered reminder intent on the IntentService worker thread. It reads the message
 * id and the RemindNotif parcel from the extras, builds an intent aimed at the activity class
 * supplied by SmartApplication, records an analytics dimension, and passes the title, message and
 * icon to a NotificationAsyncTask.
 */
package com.calvifen.common.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.calvifen.common.R;
import com.calvifen.common.enums.IntentNotificationEnum;
import com.calvifen.common.ga.AnalyticsTracker;
import com.calvifen.common.object.RemindNotif;
import com.calvifen.common.smart.SmartApplication;
import com.calvifen.common.task.NotificationAsyncTask;

public class ReminderService extends IntentService {

	public ReminderService() {
		super("ReminderService");
	}

	public ReminderService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Nothing happens unless the application object is a SmartApplication, since that object
		// supplies the target activity class.
		if (getApplication() != null && getApplication() instanceof SmartApplication) {
			String messageId = intent.getExtras().getString("messageID");
			RemindNotif remindNotif = intent.getExtras().getParcelable("remind_notif");

			Intent notificationIntent = new Intent(this, ((SmartApplication) getApplication()).getClassRemindNotif());
			Bundle bundle = new Bundle();
			bundle.putString("messageID", messageId);
			notificationIntent.putExtras(bundle);
			// The message id ends up in the extras twice: once through the bundle and once
			// directly.
			notificationIntent.putExtra("messageID", messageId);

			AnalyticsTracker.sendCustomDimension(this, Constant.GA_NOTIFICATION, 1, messageId);

			NotificationAsyncTask notificationTask = new NotificationAsyncTask(this, notificationIntent,
					remindNotif.getTitle(),
					remindNotif.getMessage(), null, messageId, IntentNotificationEnum.ACTIVITY,
					R.drawable.icon);

			notificationTask.execute(null, null, null);
		}

	}
}
