/*
 * Sends push messages into the app as broadcasts with the messaging receive action, then checks
 * the notification posted, the intent it opens for each collapse_key and the callback request sent
 * with the message id. A daily recipe opens its recipe, a news item its page, a deal the deals
 * screen, a deals link the browser, and anything else opens home with its payload. The static
 * MCommon.homeHasBeenLoaded is set before some pushes because, when it is false, a news item opens
 * through home. The first test checks that the registration id and the chosen categories are saved
 * to the server.
 */
package com.calvifen.marmiton.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.controller.deal.DealActivity;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarmitonBroadcastReceiverTest extends StubTest {

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** A message as GCM delivers it: its extras in pairs. */
    private static Notification push(String... extras) throws Exception {
        // Counting first means only a notification posted by this message is returned. The wait
        // gives up after about 3 s and returns null when none came, which the last test relies on.
        int before = notifications().size();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Extras come in key/value pairs, so their count must be even; an odd count reads past the
        // end of the array.
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> notifications().size() > before || System.currentTimeMillis() > end);
        return notifications().size() > before ? notifications().get(notifications().size() - 1) : null;
    }

    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String callback(String messageId) {
        return "/world/mobile/pushnotif/pushnotif_callback.asp?id=" + messageId;
    }

    @Test
    public void theAppRegistersAndSendsTheChosenCategories() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first save sends matnewsfr:1; unticking row 1 in the settings dialog must send
        // matnewsfr:0 with t= set to the current registration id.
        waitFor(() -> server.getRequests().stream().anyMatch(r -> r.contains("pushnotif_save.asp") && r.contains("matnewsfr:1")));
        String regid = MarmitonTabApplication.getInstance().getRegistrationId();
        assertTrue(regid.length() > 0);

        shadowOf(home).clickMenuItem(R.id.home_notif_menu_button);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        settings.getListView().getAdapter().getView(1, null, settings.getListView());
        settings.getListView().performItemClick(null, 1, 1);
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.getRequests().stream().anyMatch(r -> r.contains("pushnotif_save.asp")
                && r.contains("t=" + regid) && r.contains("matnewsfr:0")));

        // A message carrying registration_id replaces the stored id, and the categories are saved
        // again under the new one.
        push("registration_id", "id-from-gcm");
        assertEquals("id-from-gcm", MarmitonTabApplication.getInstance().getRegistrationId());
        waitFor(() -> server.getRequests().stream().anyMatch(r -> r.contains("pushnotif_save.asp") && r.contains("t=id-from-gcm")));
    }

    @Test
    public void theDailyRecipeOpensItsRecipe() throws Exception {
        MCommon.homeHasBeenLoaded = true;
        // The value under matdailyfr is the recipe id, passed on as the string extra recipeId; the
        // callback for message 5 is awaited after the recipe screen has been opened with that
        // intent.
        Intent open = opens(push("collapse_key", "matdailyfr", "matdailyfr", "1", "messageID", "5", "payload", "Tomato soup"));
        assertEquals(RecipeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("recipeId"));
        RecipeActivityTest.open(open);
        waitFor(() -> server.getRequests().contains(callback("5")));
    }

    @Test
    public void aNewsItemOpensItsPage() throws Exception {
        MCommon.homeHasBeenLoaded = true;
        Intent open = opens(push("collapse_key", "matnewsfr", "matnewsfr", "http://m.cooking-site.example/news/1",
                "messageID", "6", "payload", "What's new"));
        // The page loads the URL the message carried, and the callback for message 6 must follow.
        MessageReceivedActivity news = Robolectric.buildActivity(MessageReceivedActivity.class, open).setup().get();
        assertEquals("http://m.cooking-site.example/news/1", shadowOf((WebView) news.findViewById(R.id.webview)).getLastLoadedUrl());
        waitFor(() -> server.getRequests().contains(callback("6")));

        shadowOf(news).clickMenuItem(R.id.message_receiver_my_cookbook);
        // Not being signed in, the cookbook item brings up the sign-in dialog instead of opening
        // the cookbook.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ConnectionDialogEditTextPseudo) != null);
        shadowOf(news).clickMenuItem(R.id.message_receiver_historical);
        assertEquals(HistoricalActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewsItemBeforeHomeGoesThroughHomeAndBackReturnsThere() throws Exception {
        // With home not yet loaded, the notification opens home, which then starts the message
        // screen itself.
        MCommon.homeHasBeenLoaded = false;
        Intent open = opens(push("collapse_key", "matnewsfr", "matnewsfr", "http://m.cooking-site.example/news/2", "messageID", "7"));
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageReceivedActivity.class.getName(), news.getComponent().getClassName());

        // The flag is false again when the page opens, so back must start home rather than just
        // close the page.
        MCommon.homeHasBeenLoaded = false;
        MessageReceivedActivity page = Robolectric.buildActivity(MessageReceivedActivity.class, news).setup().get();
        page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDealOpensTheDealsAndADealsLinkTheBrowser() throws Exception {
        // The string "3" under matddealfr arrives as the int extra deal_id; a matdealsfr message
        // opens its URL with ACTION_VIEW instead.
        Intent deal = opens(push("collapse_key", "matddealfr", "matddealfr", "3", "messageID", "8", "title", "Deal of the day"));
        assertEquals(DealActivity.class.getName(), deal.getComponent().getClassName());
        assertEquals(3, deal.getIntExtra("deal_id", 0));

        Intent link = opens(push("collapse_key", "matdealsfr", "matdealsfr", "http://m.portal.example/deals/2.html", "messageID", "9"));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://m.portal.example/deals/2.html", link.getDataString());
        waitFor(() -> server.getRequests().contains(callback("9")));
    }

    @Test
    public void aPushWhosePictureCantBeHadStillNotifies() throws Exception {
        MCommon.homeHasBeenLoaded = true;
        // With invalid image data refused, decoding bytes that are not an image gives no bitmap,
        // so each of these pushes must still post its notification without the picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String notAPicture = "http://m.cooking-site.example/pushnotif/picture";
        assertNotNull(push("collapse_key", "matdailyfr", "matdailyfr", "1", "messageID", "14",
                "imageUrl", "http://m.cooking-site.example/pictures/missing"));
        assertNotNull(push("collapse_key", "matdailyfr", "matdailyfr", "2", "messageID", "15", "imageUrl", notAPicture));
        assertNotNull(push("collapse_key", "matddealfr", "matddealfr", "3", "messageID", "16", "imageUrl", notAPicture));
    }

    @Test
    public void anyOtherMessageShowsItsPayloadAtHome() throws Exception {
        // An unknown collapse_key opens home with the payload as an extra.
        Intent open = opens(push("collapse_key", "matotherfr", "messageID", "10", "payload", "Hello"));
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Hello", open.getStringExtra("payload"));
    }

    @Test
    public void aMessageWithoutItsIdStillNotifiesAndABatchPushIsLeftToBatch() throws Exception {
        // A message without messageID still notifies. A message with the com.batch extra, or one
        // with no collapse_key, posts nothing, which push reports as null.
        Notification withoutId = push("collapse_key", "matdealsfr", "matdealsfr", "http://m.portal.example/deals/1.html");
        assertEquals("http://m.portal.example/deals/1.html", opens(withoutId).getDataString());
        assertNull(push("com.batch", "{}", "collapse_key", "matotherfr", "payload", "From Batch"));
        assertNull(push("payload", "no collapse key"));
    }
}
