/*
 * Turns incoming push intents into system notifications: it stores a registration id when one
 * arrives, otherwise it branches on the collapse_key extra to build the intent a tap should launch
 * and posts a notification for it. Offer pushes ("matddealfr") go through NotificationHelper,
 * which loads an optional picture on an AsyncTask, center-crops it to the large-icon size and
 * posts under the offer id. Every other key goes through sendNotificationCommon, which relies on
 * the ctx field set in onReceive and hands picture downloads to sendNotificationCommon11 on API 11
 * and up. Posts use a tag plus an id, so a later push with the same pair replaces the earlier
 * notification, and a picture that fails to load leaves a notification without a large icon.
 */
package com.calvifen.marmiton.tablet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.controller.deal.DealActivity;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;
import com.calvifen.marmiton.tablet.utils.AnalyticsTracker;
import com.batch.android.Batch;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class MarmitonBroadcastReceiver extends BroadcastReceiver {

    /**
     * Context shared with sendNotificationCommon and sendNotificationCommon11; it is assigned only
     * in the GCM branch of onReceive, so those two methods must run after that assignment. The
     * offer path passes its own context instead and never reads this field.
     */
    private Context ctx;

    public static final String RECIPE_ID_KEY = new String("recipeId");
    public static final String PAYLOAD_KEY = new String("payload");
    public static final String NEWS_KEY = new String("news");
    public static final String DEALS_KEY = new String("deals");
    public static final String MESSAGE_ID_KEY = new String("messageID");

    /**
     * Extra set to true on the intents built here, marking that the launched screen was opened
     * from a notification.
     */
    public static final String EXTRA_STRING = new String("comeFromNotificationCenter");

    @Override
    public void onReceive(Context context, final Intent intentReceive) {
        // Pushes recognised by the Batch library get no handling at all in this receiver; only
        // other intents go on.
        if (!Batch.Push.isBatchPush(intentReceive)) {
            // Registration intent: store the GCM registration id
            final String regid = intentReceive.getExtras().getString("registration_id");
            // A non-empty registration_id means a registration intent, so no notification is
            // built; a missing or empty one falls through to message handling.
            if (regid != null && !regid.equals("")) {
                ((MarmitonTabApplication) context.getApplicationContext()).setRegid(regid);
            }
            else {

                final Bundle bundle = intentReceive.getExtras();
                final String typeNotif = bundle.getString(NOTIF_TYPE);
                // Offer pushes carry the offer id under an extra whose key is the collapse_key
                // value itself, read on the next line.
                if (typeNotif != null && typeNotif.equals("matddealfr")) {
                    final String offerId = bundle.getString(typeNotif);
                    final String imageUrl = bundle.getString(IMAGE_URL);
                    final String[] notificationTitles = MarmitonTabApplication.getInstance().getResources().getStringArray(R.array.notification_cats);
                    // An empty or missing title falls back to the fourth entry of the
                    // notification_cats string array.
                    final String title = !TextUtils.isEmpty(bundle.getString(TITLE)) ? bundle.getString(TITLE) : notificationTitles[3];
                    final String subtitle = bundle.getString(SUBTITLE);
                    final String messageId = bundle.getString(KEY_MESSAGE_ID);
                    AnalyticsTracker.sendCustomDimension(MarmitonTabApplication.getInstance(), "notification", 1, messageId);
                    // Integer.valueOf throws NumberFormatException if the offer id extra is
                    // missing or not a number, and then no notification is posted.
                    sendOfferNotif(context, title, subtitle, imageUrl, messageId, Integer.valueOf(offerId));
                } else {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    ctx = context;
                    // The getMessageType() intent parameter must be the intent you received
                    // in your BroadcastReceiver.
                    final String messageType = gcm.getMessageType(intentReceive);

                    // Send-error and deleted-messages intents post nothing but still reach the
                    // result code below.
                    if (!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) && !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                        final String payload = intentReceive.getStringExtra("payload");
                        final String collapse_key = intentReceive.getStringExtra("collapse_key");

                        // Without a collapse_key there is no way to choose a branch, so the
                        // receiver returns without setting a result code.
                        if (collapse_key == null) return;
                        // The push stores its main value under a key equal to its collapse_key;
                        // for example collapse_key "matdailyfr" reads the extra "matdailyfr",
                        // which that branch uses as the recipe id. The three aliases below all
                        // point at this one value.
                        final String value = intentReceive.getStringExtra(collapse_key);
                        final String imageUrl = intentReceive.getStringExtra(IMAGE_URL);
                        final String news = value;
                        final String deals = value;
                        final String recipeID = value;
                        final String messageID = intentReceive.getStringExtra(MESSAGE_ID_KEY);

                        if (collapse_key.equals("matnewsfr")) {
                            final String shortTextString = context
                                    .getString(R.string.notification_short_text_news);
                            Intent newsIntent;
                            // Until MCommon.homeHasBeenLoaded is set, a tap opens HomeActivity
                            // with the new-task flag; afterwards it opens MessageReceivedActivity
                            // without that flag.
                            if (!MCommon.homeHasBeenLoaded)
                                newsIntent = new Intent(context, HomeActivity.class);
                            else
                                newsIntent = new Intent(context, MessageReceivedActivity.class);
                            if (!MCommon.homeHasBeenLoaded) newsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            newsIntent.putExtra(EXTRA_STRING, true);
                            newsIntent.removeExtra(RECIPE_ID_KEY);
                            newsIntent.putExtra(PAYLOAD_KEY, payload);
                            newsIntent.putExtra(NEWS_KEY, news);
                            // A unique action per push makes each Intent differ under
                            // filterEquals, so FLAG_UPDATE_CURRENT on one notification does not
                            // overwrite the extras of another still on screen.
                            newsIntent.setAction(Long.toString(System.currentTimeMillis()));
                            // The tag is read back in sendNotificationCommon to key both the
                            // PendingIntent request code and the notify call, so pushes with the
                            // same message id replace each other.
                            newsIntent.putExtra("notification_tag", messageID);
                            newsIntent.putExtra(MESSAGE_ID_KEY, messageID);
                            sendNotificationCommon(newsIntent, shortTextString, payload, null);
                        } else if (collapse_key.equals("matdealsfr")) {
                            final String shortTextString = context
                                    .getString(R.string.notification_short_text_deals);
                            // Deal pushes open the value as a link through ACTION_VIEW, letting
                            // whatever app handles that URI show it.
                            final Intent openLinkIntent = new Intent(Intent.ACTION_VIEW);
                            openLinkIntent.setData(Uri.parse(deals));
                            openLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            openLinkIntent.removeExtra(PAYLOAD_KEY);
                            openLinkIntent.removeExtra(NEWS_KEY);
                            openLinkIntent.removeExtra(RECIPE_ID_KEY);
                            openLinkIntent.putExtra(MESSAGE_ID_KEY, messageID);
                            openLinkIntent.putExtra("notification_tag", messageID);
                            sendNotificationCommon(openLinkIntent, shortTextString, payload, null);
                            // After posting, the message id is also passed to MConfig's
                            // notification callback.
                            MConfig.getInstance(context).sendCallBackNotificationURL(messageID);
                        } else if (collapse_key.equals("matdailyfr")) {
                            final String shortTextString = context
                                    .getString(R.string.notification_short_text_recipe);
                            final Intent openRecipeIntent;

                            // Same home-loaded rule as the news branch: HomeActivity plus new-task
                            // flag before the home has loaded, RecipeActivity after.
                            if (!MCommon.homeHasBeenLoaded)
                                openRecipeIntent = new Intent(context, HomeActivity.class);
                            else
                                openRecipeIntent = new Intent(context, RecipeActivity.class);
                            openRecipeIntent.putExtra(EXTRA_STRING, true);
                            openRecipeIntent.removeExtra(PAYLOAD_KEY);
                            openRecipeIntent.removeExtra(NEWS_KEY);
                            openRecipeIntent.removeExtra(MESSAGE_ID_KEY);
                            openRecipeIntent.setAction(Long.toString(System.currentTimeMillis()));

                            if (!MCommon.homeHasBeenLoaded)
                                openRecipeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            openRecipeIntent.putExtra(RECIPE_ID_KEY, recipeID);
                            openRecipeIntent.putExtra(MESSAGE_ID_KEY, messageID);
                            // Recipe notifications are tagged by recipe id rather than message id,
                            // so two pushes for the same recipe collapse into one notification.
                            openRecipeIntent.putExtra("notification_tag", recipeID);
                            // Only this branch passes the image URL, so only daily recipe pushes
                            // can get a large picture icon.
                            sendNotificationCommon(openRecipeIntent, shortTextString, payload, imageUrl);
                        } else {
                            // Any other collapse_key opens HomeActivity with the payload and
                            // reuses the deals short text as title.
                            final Intent dealsIntent = new Intent(context, HomeActivity.class);
                            if (!MCommon.homeHasBeenLoaded) dealsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            dealsIntent.setAction(Long.toString(System.currentTimeMillis()));
                            dealsIntent.removeExtra(RECIPE_ID_KEY);
                            dealsIntent.removeExtra(MESSAGE_ID_KEY);
                            dealsIntent.putExtra(EXTRA_STRING, true);
                            dealsIntent.putExtra(PAYLOAD_KEY, payload);
                            dealsIntent.putExtra(MESSAGE_ID_KEY, messageID);
                            dealsIntent.putExtra("notification_tag", messageID);
                            sendNotificationCommon(dealsIntent, context.getString(R.string.notification_short_text_deals), payload, null);
                        }
                    }

                    this.setResultCode(Activity.RESULT_OK);
                }
            }
        }
    }

	private void sendNotificationCommon(Intent intent, String shortText,
			String payload, String imageUrl) {
		
		// A picture is used only on API 11 and up with a non-empty URL; otherwise the plain
		// notification is built right here on the calling thread.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && imageUrl != null && !imageUrl.equals(""))
			 sendNotificationCommon11(intent, shortText, payload, imageUrl);
		 else {

		  Bundle bd = intent.getExtras();
		  String tagNotification = bd.getString("notification_tag"); 
		  
	      NotificationManager mNotificationManager =
	        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
              // String.valueOf turns a missing tag into "null", so the request code is then
              // "null".hashCode() and all untagged posts share one PendingIntent slot.
              PendingIntent contentIntent = PendingIntent.getActivity(ctx, String.valueOf(tagNotification).hashCode(), intent,
	              PendingIntent.FLAG_UPDATE_CURRENT);

	      NotificationCompat.Builder mBuilder =
	        new NotificationCompat.Builder(ctx)
	          .setContentTitle(shortText)
	          .setAutoCancel(true)
	          .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(payload))
	          .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND |  Notification.DEFAULT_VIBRATE)
	          .setContentText(payload).setSmallIcon(R.drawable.icon)
	          .setContentIntent(contentIntent);
	      // Notify by tag plus the fixed NOTIFICATION_ID, so only a matching tag replaces an
	      // existing notification.
	      mNotificationManager.notify(tagNotification, NOTIFICATION_ID, mBuilder.build());
		 }
	}

    
    /**
     * Downloads the picture on a background AsyncTask, because onReceive runs on the main thread,
     * where network access is refused from API 11 on.
     */
    @TargetApi(11)
	private void sendNotificationCommon11(Intent intent, String shortText, String payload, final String imageUrl) {
    	final Intent theIntent = intent;

    	Bundle bd = intent.getExtras();
    	final String tagNotification = bd.getString("notification_tag"); 
    	
    	if(imageUrl != null && !imageUrl.equals(""))
    	{
    	    new AsyncTask<Void, Void, Void>() {
    	    public Void doInBackground(Void... variable) {

    	    	NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent contentIntent = PendingIntent.getActivity(ctx, String.valueOf(tagNotification).hashCode(), theIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	        InputStream in = null;
                HttpURLConnection connection = null;
                Bitmap myBitmapToNotification;
    	        
    	        try {
    		        URL url = new URL(imageUrl);
    		        connection = (HttpURLConnection) url.openConnection();
    		        connection.setDoInput(true);
    		        connection.connect();
    		        in = connection.getInputStream();    

      		        // Decoding reads the whole stream; BitmapFactory returns null rather than
      		        // throwing when the bytes are not an image.
      		        Bitmap myBitmapFromStreaming = BitmapFactory.decodeStream(in);
      		        // Data that is not a picture fails like a download that fails.
      		        if (myBitmapFromStreaming == null) {
      		            throw new IOException("No picture at " + imageUrl);
      		        }
                    Resources res = ctx.getResources();
      		        // Find the minimum dimension so I can create a square
      		        int h = myBitmapFromStreaming.getHeight();
      		        int w = myBitmapFromStreaming.getWidth();
      		        // Center-crops to a square on the shorter side: for an 800x600 picture minD is
      		        // 600, the x offset is (800-600)/2 = 100 and the y offset is 0, giving a
      		        // 600x600 middle cut.
      		        int minD = h < w ? h : w;
      		        if (w < minD)
      			        w = 0;
      		        else
      			        w = (w - minD) / 2;
      		        if (h < minD)
      			        h = 0;
      		        else
      			        h = (h - minD) / 2;
      		        myBitmapToNotification = Bitmap.createBitmap(myBitmapFromStreaming, w, h, minD, minD);
                    // h and w are reused for the platform's large-icon size, and the square is
                    // scaled to it without filtering.
                    h = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
                    w = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
                    myBitmapToNotification = Bitmap.createScaledBitmap(myBitmapToNotification, w, h, false);
                    
                    NotificationCompat.Builder mBuilder =
          	          new NotificationCompat.Builder(ctx)
          	            .setContentTitle(shortText)
          	            .setContentTitle(shortText)
          	            .setAutoCancel(true)
          	            .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(payload))
      	                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentText(payload)
      	                .setSmallIcon(R.drawable.icon)
      	                .setLargeIcon(myBitmapToNotification)
      	                .setContentIntent(contentIntent);
                    mNotificationManager.notify(tagNotification, NOTIFICATION_ID, mBuilder.build());
    		   }
               catch (IOException e) {
                   // Without its picture the notification is posted as a plain one.
                   sendNotificationCommon(theIntent, shortText, payload, null);
                } 
               finally {
                   // Cleanup runs after success and after the fallback alike; any error while
                   // closing is swallowed so it cannot undo a posted notification.
                   try {
                       if (connection != null) {
                    	   connection.disconnect();
                       }
                       if (in != null) {
                    	   in.close();
                       }
                   } catch (IOException ioe) {
                    } catch (Exception e) {
                    }
               }
    	    	return null;
    	    }
    	    }.execute(null, null, null); 	
    	}
    }
    
    /**
     * SUBTITLE and NOTIF_TYPE read the same "payload" and "collapse_key" extras as the GCM branch,
     * and KEY_MESSAGE_ID has the same value as MESSAGE_ID_KEY.
     */
    private static final String IMAGE_URL = "imageUrl";
    private static final String TITLE = "title";
    private static final String SUBTITLE = "payload";
    private static final String NOTIF_TYPE = "collapse_key";
    public static final String KEY_MESSAGE_ID = "messageID";
    /**
     * Fixed id for every non-offer notification; since notify keys on tag plus id, the tag alone
     * tells those notifications apart.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Builds the DealActivity intent carrying the message id and the offer id as "deal_id", then
     * posts through NotificationHelper using the context passed in, not the ctx field.
     */
    private void sendOfferNotif(Context ctx, String shortTextString, String payload, final String imageUrl, String messageId, Integer oferId) {
        final Intent newsIntent = new Intent(ctx, DealActivity.class);
        Bundle data = new Bundle();
        data.putString(MESSAGE_ID_KEY, messageId);
        data.putInt("deal_id", oferId);
        newsIntent.putExtras(data);
        sendNotificationCommon(ctx, newsIntent, shortTextString, payload, imageUrl, messageId, oferId);

    }

    /**
     * The offer id serves as both notification id and PendingIntent request code, and the message
     * id as tag, so each offer keeps its own tap target.
     */
    private void sendNotificationCommon(Context ctx, Intent intent, String shortText, String payload, String imageUrl, String messageID, int oferId) {
        new NotificationHelper(ctx)
                .setTitle(shortText)
                .setDescription(payload)
                .setIntent(intent)
                .setImageUrl(imageUrl)
                .setNotificationId(oferId)
                .setNotificationTag(messageID)
                .setIcon(R.drawable.icon)
                .sendNotification();
    }

    /**
     * Fluent builder for one notification: each setter stores a value and returns this, and
     * sendNotification must be called last, since it reads the fields later from a background
     * task.
     */
    public class NotificationHelper {
        /**
         * Held weakly so a pending download does not keep the context alive; if it has been
         * collected by the time the task runs, nothing is posted.
         */
        private WeakReference<Context> weakContext;
        private String title;
        private String description;
        private String imageUrl;
        /**
         * Passed as the small icon resource; it stays 0 unless setIcon is called.
         */
        protected int iconRes = 0;
        private int notificationId = 0;
        private String notificationTag;
        private Intent intent;

        public NotificationHelper(Context ctx) {
            weakContext = ctx != null ? new WeakReference<>(ctx) : null;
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

        public NotificationHelper setIcon(int idRes) {
            this.iconRes = idRes;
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

        public NotificationHelper setNotificationTag(String tag) {
            this.notificationTag = tag;
            return this;
        }

        public void sendNotification() {
            new NotificationAsyncTask().execute();
        }

        /**
         * Protected so a subclass can change the layout; the large icon is set only when a bitmap
         * was produced.
         */
        protected Notification createNotification(Context context, String shortText, String payload, PendingIntent contentIntent, Bitmap bitmapNotification) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setContentTitle(shortText)
                            .setContentText(payload)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(payload))
                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setSmallIcon(iconRes);
            if (bitmapNotification != null)
                mBuilder.setLargeIcon(bitmapNotification);
            return mBuilder.build();
        }

        /**
         * Scales by the larger of the two ratios so the target is fully covered, then centers the
         * result, cutting the overflow. For a 200x100 source into 64x64: xScale 0.32, yScale 0.64,
         * scale 0.64, scaled size 128x64, left (64-128)/2 = -32, top 0, so 32 pixels are cut from
         * each side.
         */
        private Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
            // Data that did not decode gives no large icon.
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
            float scale = Math.max(xScale, yScale);
            // Now get the size of the source bitmap when scaled
            float scaledWidth = scale * sourceWidth;
            float scaledHeight = scale * sourceHeight;
            // Let's find out the upper left coordinates if the scaled bitmap
            // should be centered in the new size give by the parameters
            float left = (newWidth - scaledWidth) / 2;
            float top = (newHeight - scaledHeight) / 2;
            // The target rectangle for the new, scaled version of the source bitmap will now
            // be
            RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
            // Finally, we create a new bitmap of the specified size and draw our new,
            // scaled bitmap onto it.
            Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
            Canvas canvas = new Canvas(dest);
            // A null source rectangle draws the whole bitmap stretched into targetRect; the parts
            // outside dest are clipped by the canvas.
            canvas.drawBitmap(source, null, targetRect, null);
            return dest;
        }

        class NotificationAsyncTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... variable) {
                // The weak reference is resolved once, in the background, and that local context
                // is used for the whole post.
                Context ctx = weakContext != null ? weakContext.get() : null;
                if (ctx != null) {
                    NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    PendingIntent contentIntent = PendingIntent.getActivity(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Bitmap myBitmapToNotification = null;

                    // Same gate as the GCM path: a picture is fetched only on API 11 and up with a
                    // non-empty URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && imageUrl != null && !imageUrl.equals("")) {
                        InputStream in = null;
                        HttpURLConnection connection = null;
                        try {
                            URL url = new URL(imageUrl);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            in = connection.getInputStream();
                            if (in != null) {
                                Bitmap myBitmapFromStreaming = BitmapFactory.decodeStream(in);
                                Resources res = ctx.getResources();
                                int h = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
                                int w = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
                                // Arguments go height first, matching scaleCenterCrop's
                                // (newHeight, newWidth) order; a stream that does not decode
                                // yields null and so no large icon.
                                myBitmapToNotification = scaleCenterCrop(myBitmapFromStreaming, h, w);
                            }
                        } catch (IOException ioe) {
                            // A failed download is only logged; the notification is still posted
                            // below without a large icon.
                            ioe.printStackTrace();
                        } finally {
                            try {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                                if (in != null) {
                                    in.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // An empty tag falls back to the id as text, so offer 42 is tagged "42" and a
                    // repeat push for it replaces the first.
                    if (TextUtils.isEmpty(notificationTag))
                        notificationTag = String.valueOf(notificationId);
                    Notification notification = createNotification(ctx, title, description, contentIntent, myBitmapToNotification);
                    mNotificationManager.notify(notificationTag, notificationId, notification);
                }
                return null;
            }
        }
    }
}
