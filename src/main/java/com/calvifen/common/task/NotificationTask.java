/*
 * Builds and posts one system notification from a background thread. The constructors store the
 * text, target intent, optional image address and icon, and doInBackground does the rest when the
 * task runs. The context is held weakly, so nothing is posted if it has been collected. The intent
 * is wrapped in an activity or service PendingIntent, a large icon is optionally downloaded and
 * scaled, and the notification is posted with the message id as its tag.
 */
package com.calvifen.common.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.calvifen.common.R;
import com.calvifen.common.enums.IntentNotificationEnum;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationTask extends AsyncTask<Void, Void, Void> {

	private Intent intent;
	private String title;
	private String subtitle;
	private String imageUrl;
	private String messageId;
	private IntentNotificationEnum intentNotificationType;
	private WeakReference<Context> weakContext;
	/**
	 * Zero means no custom icon was given, and the default drawable is used.
	 */
	private int iconId = 0;
	
	/**
	 * The id never changes, so notifications differ only by their tag, which is the message id.
	 */
	public static final int NOTIFICATION_ID = 1;

	public NotificationTask(Context context, Intent intent, String title,
			String subtitle, String imageUrl, String messageId,
			IntentNotificationEnum intentNotificationType) {
		this.weakContext = (context != null ) ? new WeakReference<Context>(context) : null;
		this.intent = intent;
		this.title = title;
		this.subtitle = subtitle;
		this.imageUrl = imageUrl;
		this.intentNotificationType = intentNotificationType;
		this.messageId = messageId;
	}
	
	public NotificationTask(Context context, Intent intent, String title,
			String subtitle, String imageUrl, String messageId,
			IntentNotificationEnum intentNotificationType, int icon) {
		this(context, intent, title, subtitle, imageUrl, messageId, intentNotificationType);
		this.iconId = icon;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Context ctx = (this.weakContext != null) ? this.weakContext.get() : null;
		if (ctx != null) {
			NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// The request code falls back to 1 when the message id is not a number. For example,
			// "42" gives 42 and "abc" gives 1, so every non-numeric id can share one PendingIntent
			// whose extras FLAG_UPDATE_CURRENT overwrites.
			Integer messageIdInt = 1;
			try {
				messageIdInt = Integer.valueOf(messageId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			PendingIntent contentIntent;

			if (intentNotificationType == IntentNotificationEnum.ACTIVITY) {
				contentIntent = PendingIntent.getActivity(ctx,
						messageIdInt, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else if (intentNotificationType == IntentNotificationEnum.SERVICE) {
				contentIntent = PendingIntent.getService(ctx,
						messageIdInt, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				// Any other type, null included, posts nothing.
				return null;
			}
			Bitmap myBitmapToNotification = null;

			// The image is only fetched on Honeycomb or later and when a non-empty address is
			// given.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && imageUrl != null && !imageUrl.equals("")) {
				InputStream is = null;
				HttpURLConnection conn = null;
				try {
					URL urlImage = new URL(imageUrl);
					conn = (HttpURLConnection) urlImage.openConnection();
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();
					if (is != null) {
						Bitmap myBitmapFromStreaming = BitmapFactory.decodeStream(is);
						Resources res = ctx.getResources();
						int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
						int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
						// Scaled to the platform's large icon size, without filtering; data that
						// does not decode leaves the notification without a large icon.
						if (myBitmapFromStreaming != null) {
							myBitmapToNotification = Bitmap.createScaledBitmap(myBitmapFromStreaming, width, height, false);
						}

					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally{
					// The connection and stream are released on every path, and errors while
					// closing are only printed.
					try{
						if (conn != null) {
							conn.disconnect();
						}
						if(is != null){
							is.close();
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}

			// Auto-cancel removes the notification when tapped. The subtitle is used both as the
			// collapsed text and as the expanded big text.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx).setContentTitle(title)
					.setContentTitle(title).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(subtitle))
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
					.setContentText(subtitle).setContentIntent(contentIntent);
			mBuilder.setSmallIcon((iconId == 0) ? R.drawable.icon : iconId);

			if (myBitmapToNotification != null) {
				mBuilder.setLargeIcon(myBitmapToNotification);
			}

			// Posting again with the same message id replaces the earlier notification instead of
			// adding one.
			mNotificationManager.notify(messageId, NOTIFICATION_ID, mBuilder.build());
		}
		
		return null;
	}
}
