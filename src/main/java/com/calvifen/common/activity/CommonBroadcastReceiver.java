/*
 * Handles push messages. A non-empty registration_id extra is stored in the application, which
 * must be a SmartApplication. Any other intent is sorted by its message type: send errors and
 * deleted messages are ignored. A receive action with extras logs its messageID as a notification
 * custom dimension at index 1 and then passes the intent to the subclass's onReceiveNotification.
 */
package com.calvifen.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvifen.common.ga.AnalyticsTracker;
import com.calvifen.common.smart.SmartApplication;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Augmente la classe BroadcastReceiver standard pour gérer les notifications push.
 *
 */
public abstract class CommonBroadcastReceiver extends BroadcastReceiver
{
	public static final String KEY_MESSAGE_ID = "messageID";

	@Override
	public void onReceive(Context context, Intent intent)
	{

		String regId = intent.getExtras() != null ? intent.getExtras().getString("registration_id") : null;

		// A null Context or an empty ID falls through to message handling.
		if (context != null && regId != null && !regId.equals(""))
		{
			((SmartApplication)context.getApplicationContext()).setRegistrationId(regId);
		}
		else
		{
			final GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(context);

			String messageType = gcm.getMessageType(intent);

			Bundle bundle = intent.getExtras();

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType))
			{

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType))
			{

			}
			else if (bundle != null && context != null)
			{
				String action = intent.getAction();
				if ("com.google.android.c2dm.intent.RECEIVE".equals(action))
				{
					String messageId = bundle.getString(KEY_MESSAGE_ID);
					AnalyticsTracker.sendCustomDimension(context,
							"notification",
							1,
							messageId);

					onReceiveNotification(context, intent);
				}
			}
		}
	}

	/**
	 * Called only for receive actions with extras, after analytics has recorded the message ID.
	 */
	protected abstract void onReceiveNotification(Context context, Intent intent);
}
