/*
 * Builds and posts a system notification off the main thread. It turns the message id into a
 * PendingIntent request code and wraps the given intent as an activity or service PendingIntent.
 * It can also download an image for the large icon, then posts the notification with the message
 * id as its tag. The context is held weakly, so if the context is collected before the task runs,
 * nothing is posted.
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
import android.text.TextUtils;

import com.calvifen.common.R;
import com.calvifen.common.enums.IntentNotificationEnum;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Fixed id; notifications are told apart by the messageId tag passed with it to notify, so a
     * new one with the same tag replaces the old one.
     */
    public static final int NOTIFICATION_ID = 1;

    private Intent intent;
    private WeakReference<Context> weakContext;
    private String title;
    private String subtitle;
    private String imageUrl;
    private IntentNotificationEnum intentNotificationType;
    /**
     * 0 means no custom small icon, and R.drawable.icon is used.
     */
    private int iconId = 0;
    private String messageId;

    public NotificationAsyncTask(Context context, Intent intent, String title, String subtitle, String imageUrl, String messageId, IntentNotificationEnum intentNotificationType) {
        this.weakContext = context != null ? new WeakReference<>(context) : null;
        this.intent = intent;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.intentNotificationType = intentNotificationType;
        this.messageId = messageId;
    }

    /**
     * Same as the other constructor, but also sets a custom small icon resource.
     */
    public NotificationAsyncTask(Context context, Intent intent, String title, String subtitle, String imageUrl, String messageId, IntentNotificationEnum intentNotificationType, int icon) {
        this(context, intent, title, subtitle, imageUrl, messageId, intentNotificationType);
        this.iconId = icon;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Context ctx = null;
        if(weakContext != null){
            ctx = weakContext.get();
        }

        if(ctx != null)
        {

            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            //Create intent
            Integer messageIdInt = 1;
            // Request code from messageId: "42" gives 42, while null, "" or "abc" keep 1, and "-5"
            // is not digits-only, so it also keeps 1.
            if (!TextUtils.isEmpty(messageId) && TextUtils.isDigitsOnly(messageId)) {
                // A digits-only id larger than Integer.MAX_VALUE keeps the request code 1.
                try {
                    messageIdInt = Integer.valueOf(messageId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            PendingIntent contentIntent;
            if(intentNotificationType == IntentNotificationEnum.ACTIVITY){
                // With FLAG_UPDATE_CURRENT, a request code already in use gets this intent's
                // extras, so messages with the same numeric id share one PendingIntent.
                contentIntent = PendingIntent.getActivity(ctx, messageIdInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else if(intentNotificationType == IntentNotificationEnum.SERVICE){
                contentIntent = PendingIntent.getService(ctx, messageIdInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else{
                // A null or any other type posts nothing.
                return null;
            }

            //Create image
            Bitmap myBitmapToNotification = null;
            // The download runs on this background thread, and only when a non-empty image URL is
            // given.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && imageUrl != null && !imageUrl.equals("")){
                InputStream input = null;
                HttpURLConnection connection = null;
                try {
                    URL urlImage = new URL(imageUrl);
                    connection = (HttpURLConnection) urlImage.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    input = connection.getInputStream();
                    if (input != null) {
                        // decodeStream returns null for data it cannot decode; the notification is
                        // then posted without a large icon.
                        Bitmap myBitmapFromStreaming = BitmapFactory.decodeStream(input);

                        Resources res = ctx.getResources();
                        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
                        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);

                        if (myBitmapFromStreaming != null) {
                            // Scaled to the system's large-icon size without filtering, stretching
                            // to that size whatever the source aspect ratio.
                            myBitmapToNotification = Bitmap.createScaledBitmap(myBitmapFromStreaming, width, height, false);
                        }
                    }
                } catch (IOException e) {
                    // An I/O failure leaves no large icon, and the notification is still posted.
                    e.printStackTrace();
                }
                finally {
                    // The connection is disconnected before the stream is closed; any failure here
                    // is printed and ignored.
                    try {
                        if(connection != null){
                            connection.disconnect();
                        }
                        if(input != null){
                            input.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
            .setContentTitle(title)
            .setContentTitle(title)
            .setAutoCancel(true)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(subtitle))
            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
            .setContentText(subtitle)
            .setContentIntent(contentIntent);

            mBuilder.setSmallIcon(iconId == 0 ? R.drawable.icon : iconId);
            if (myBitmapToNotification != null)
                mBuilder.setLargeIcon(myBitmapToNotification);
            //Build notification
            Notification notification = mBuilder.build();
            // The tag is the raw messageId, so ids that gave the same request code still get
            // separate notifications.
            mNotificationManager.notify(messageId, NOTIFICATION_ID, notification);
        }
        return null;
    }
}
