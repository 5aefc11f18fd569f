/*
 * Receives push broadcasts and handles two cases. If the extras carry a non-empty registration ID
 * and the application implements NotificationApplication, the ID goes to setRegistrationId. Any
 * other intent is checked by its GCM message type: send-error and deleted messages are ignored. A
 * RECEIVE intent with extras records a delivered-notification analytics dimension under its
 * message ID, then is passed to the subclass through onReceiveNotification.
 */
package com.calvifen.common.aufcommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvifen.common.analytics.ga.GAPushNotificationApplicationProvider;
import com.calvifen.common.analytics.ga.GATracker;
import com.calvifen.common.notification.NotificationApplication;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Basic Broadcast Receiver. Il capte les notifications et gère le callback
 */
public abstract class CommonBroadcastReceiver extends BroadcastReceiver {
    public static final String KEY_MESSAGE_ID = "messageID";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String regId = extras != null ? extras.getString("registration_id") : null;
        if (context != null && !TextUtils.isEmpty(regId) && context.getApplicationContext() instanceof NotificationApplication) {
            ((NotificationApplication) context.getApplicationContext()).setRegistrationId(regId);
        } else {
            // This branch also takes registration intents when the application does not implement
            // NotificationApplication.
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String messageType = gcm.getMessageType(intent);
            Bundle bundle = intent.getExtras();

            // Every message type except send-error and deleted passes this check.
            if (!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) &&
                    !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                if (bundle != null && context != null) {
                    String action = intent.getAction();
                    if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
                        String messageId = bundle.getString(CommonBroadcastReceiver.KEY_MESSAGE_ID);

                        /** Analytics **/
                        if (context.getApplicationContext() instanceof GAPushNotificationApplicationProvider) {
                            int index = ((GAPushNotificationApplicationProvider) context.getApplicationContext()).getCustomDimensionDeliveredIndex();
                            // An index of 0 turns the delivered hit off; CommonApplication returns
                            // 1 by default.
                            if (0 != index) {
                                GATracker.sendCustomDimension(context, "notification", index, messageId);
                            }
                        }

                        /****************** Callback *******************/
                        onReceiveNotification(context, intent);

                    }
                }
            }
        }
    }

    /**
     * Called only for RECEIVE intents with extras, after the analytics hit has been sent.
     */
    protected abstract void onReceiveNotification(Context context, Intent intent);
}
