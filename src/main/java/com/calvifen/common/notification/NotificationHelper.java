/*
 * Builds and posts a system notification from values given through chained setters.
 * sendNotification starts a background task that reads these fields only when it runs. That task
 * gets the context back from a weak reference and may download an image over HTTP, cropping it to
 * the platform large-icon size. It then builds the notification through createNotification and
 * posts it under a tag and an id. The task can overwrite the notificationTag and iconRes fields,
 * so later sends from the same helper see those changed values.
 */
package com.calvifen.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationHelper {
    private String title;
    private String description;
    private String notificationTag;
    private String imageUrl;
    /**
     * Zero means no icon has been chosen; createNotification then stores the application's icon
     * here, and that value stays for later sends.
     */
    protected int iconRes = 0;
    private Intent intent;
    /**
     * Serves as the PendingIntent request code, as the notify id and, when no tag is set, as the
     * tag.
     */
    private int notificationId = 0;
    /**
     * Held weakly so a pending task does not keep the context alive; a null or cleared reference
     * makes the task post nothing.
     */
    private WeakReference<Context> weakContext;

    public NotificationHelper(Context context) {
        this.weakContext = context != null ? new WeakReference<>(context) : null;
    }

    public NotificationHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationHelper setDescription(String description) {
        this.description = description;
        return this;
    }

    public NotificationHelper setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public NotificationHelper setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public NotificationHelper setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public NotificationHelper setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }


    public NotificationHelper setNotificationTag(String notificationTag) {
        this.notificationTag = notificationTag;
        return this;
    }

    public void sendNotification() {
        // Each call starts a new task, and the fields are read later on another thread, so setter
        // calls made right after this may change what that task sends.
        new NotificationAsyncTask().execute();
    }

    class NotificationAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Resolves the context at run time; it is null if none was given or if it has already
            // been collected.
            Context ctx = NotificationHelper.this.weakContext != null ? NotificationHelper.this
                    .weakContext.get() : null;
            if (ctx != null) {
                NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService
                        (Context.NOTIFICATION_SERVICE);
                // With FLAG_UPDATE_CURRENT, an existing matching PendingIntent with the same
                // request code gets its extras replaced by this intent's extras.
                PendingIntent contentIntent = PendingIntent.getActivity(ctx, notificationId,
                        intent,PendingIntent.FLAG_UPDATE_CURRENT);
                Bitmap myBitmapToNotification = null;
                // The picture is only fetched on Honeycomb or later and for a non-empty URL;
                // otherwise the notification has no large icon.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && imageUrl != null &&
                        !imageUrl.equals("")){
                    Bitmap myBitmapFromStreaming = null;
                    InputStream input = null;
                    HttpURLConnection connection = null;
                    try {
                        URL urlImage = new URL(imageUrl);
                        connection = (HttpURLConnection)urlImage.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        input = connection.getInputStream();
                        if(input != null){
                            // decodeStream returns null for data it cannot decode, and
                            // scaleCenterCrop passes that null through, so no large icon is set.
                            myBitmapFromStreaming = BitmapFactory.decodeStream(input);
                            Resources res = ctx.getResources();
                            // getDimension returns pixels as a float, and the cast truncates it to
                            // whole pixels for the target square.
                            int height = (int) res.getDimension(android.R.dimen
                                    .notification_large_icon_height);
                            int width = (int) res.getDimension(android.R.dimen
                                    .notification_large_icon_width);
                            myBitmapToNotification = scaleCenterCrop(myBitmapFromStreaming, height,
                                    width);
                        }

                    } catch (IOException e) {
                        // A failed download, including a malformed URL, leaves the bitmap null,
                        // and the notification is still posted without a picture.
                        e.printStackTrace();
                    } finally {
                        // Cleanup errors are printed and ignored so they cannot stop the
                        // notification from being posted.
                        try {
                            if (connection != null) {
                                connection.disconnect();
                            }
                            if (input != null) {
                                input.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // An empty tag falls back to the id as text, for example id 42 gives tag "42".
                // Because this writes the field, later sends keep that tag even if the id changes.
                if (TextUtils.isEmpty(notificationTag)) {
                    notificationTag = String.valueOf(notificationId);
                }

                Notification notification = createNotification(ctx, title, description,
                        contentIntent, myBitmapToNotification);
                try {
                    // Posting again with the same tag and id replaces the earlier notification. A
                    // SecurityException is printed, and nothing is shown.
                    mNotificationManager.notify(notificationTag, notificationId, notification);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Runs on the background task's thread; subclasses can override it to change how the
     * notification is built.
     */
    protected Notification createNotification(Context context, String title, String description,
                                              PendingIntent contentIntent,
                                              Bitmap bitmapNotification) {
        if (iconRes == 0) {
            iconRes = context.getApplicationInfo().icon;
        }
        // BigTextStyle shows the whole description when the notification is expanded, and
        // auto-cancel removes it once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(description))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(iconRes);


        if (bitmapNotification != null) {
            mBuilder.setLargeIcon(bitmapNotification);
        }

        return mBuilder.build();
    }

    /**
     * Scales and crops the source bitmap like CENTER_CROP.
     *
     * @param source    : source bitmap to be resized in a square
     * @param newHeight : desired height of the square
     * @param newWidth  : desired width of the square
     * @return bitmap cropped (depending on dimensions mismatch) and scaled in a
     * newHeight x newWidth Bitmap
     */
    private Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        // A null source gives a null result, so the caller simply skips the large icon.
        if (source == null) {
            return null;
        }

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // Takes the larger factor so the image covers the whole target. For example, a 200x100
        // source and a 64x64 target give xScale 0.32 and yScale 0.64, so the scale is 0.64.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        // Continuing the example, the scaled size is 128x64, so left is (64-128)/2 = -32 and top
        // is 0, which centres the overflow.
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        // A null source rectangle draws the whole bitmap into targetRect. The canvas clips
        // anything outside the dest bounds, cutting 32 pixels from each side in the example.
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }
}
