/*
 * Tests DealActivity, a pager of deals with a matching list. The tests cover the ways in: a tap on
 * home, push extras and a deep link. They also cover moving between deals, the error view and pull
 * to refresh, picture loading, link routing in a deal's page, sharing, the action bar and deals
 * kept for offline use. open() returns only once the first load has ended, by success or by error.
 * currentTitle identifies the shown deal through the pager's adapter. A test that makes the server
 * unreachable restores it in a finally block, because the server is shared by the whole class.
 */
package com.calvifen.marmiton.tablet.controller.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.marmiton.tablet.DealFragment;
import com.calvifen.marmiton.tablet.DealFragmentPagerAdapter;
import com.calvifen.marmiton.tablet.HistoricalActivity;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.StubTest;
import com.calvifen.marmiton.tablet.WebViewActivity;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;
import com.calvifen.marmiton.tablet.model.Deal;
import com.calvifen.marmiton.tablet.model.database.DatabaseManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DealActivityTest extends StubTest {

    /**
     * The wait ends either when the list has an adapter or when the error text is visible, so
     * open() also returns for a failed load.
     */
    static DealActivity open(Intent intent) throws Exception {
        DealActivity activity = Robolectric.buildActivity(DealActivity.class, intent).setup().get();
        waitFor(() -> ((ListView) activity.findViewById(R.id.list_deal)).getAdapter() != null
                || activity.findViewById(R.id.text_error).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static Intent deals() {
        return new Intent(RuntimeEnvironment.getApplication(), DealActivity.class);
    }

    private static ViewPager pager(DealActivity activity) {
        return (ViewPager) activity.findViewById(R.id.pager_deal);
    }

    /**
     * Reads the title from the adapter's deal at the pager's current index, not from any view's
     * text.
     */
    private static String currentTitle(DealActivity activity) {
        return ((DealFragmentPagerAdapter) pager(activity).getAdapter()).getDeal(pager(activity).getCurrentItem()).getTitle();
    }

    /**
     * Home shows two deals, and tapping the second opens DealActivity on "Cast iron pot". The test
     * then waits until the pager holds three deals.
     */
    @Test
    public void homeOpensTheChosenDealAndTheNextPageLoads() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout homeDeals = (LinearLayout) home.findViewById(R.id.home_deals);
        waitFor(() -> homeDeals.getChildCount() == 2);
        homeDeals.getChildAt(1).performClick();
        DealActivity activity = open(shadowOf(home).getNextStartedActivity());
        assertEquals("Cast iron pot", currentTitle(activity));
        waitFor(() -> pager(activity).getAdapter().getCount() == 3);
    }

    @Test
    public void aDealPushAndADeepLinkOpenTheirDeal() throws Exception {
        // Push extras: messageID "12" and deal_id 3 open on "Cooking class", and the screen
        // reports the push by calling the callback with id=12.
        DealActivity pushed = open(deals().putExtra("messageID", "12").putExtra("deal_id", 3));
        assertEquals("Cooking class", currentTitle(pushed));
        waitFor(() -> server.getRequests().contains("/world/mobile/pushnotif/pushnotif_callback.asp?id=12"));

        DealActivity linked = open(new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://deal?id=2")));
        assertEquals("Cast iron pot", currentTitle(linked));
        // A deep link without an id opens on the first deal.
        DealActivity withoutId = open(new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://deal")));
        assertEquals("Kitchen knives -30%", currentTitle(withoutId));
    }

    @Test
    public void aDealPushIsCountedOnceWhenItsScreenIsRecreated() throws Exception {
        // The push must be reported once per push, not once per creation of the screen.
        ActivityController<DealActivity> controller = Robolectric.buildActivity(DealActivity.class,
                deals().putExtra("messageID", "13").putExtra("deal_id", 3)).setup();
        String callback = "/world/mobile/pushnotif/pushnotif_callback.asp?id=13";
        waitFor(() -> server.getRequests().contains(callback));
        controller.recreate();
        waitFor(() -> ((ListView) controller.get().findViewById(R.id.list_deal)).getAdapter() != null);
        // Gives a second, unwanted callback time to reach the server before the requests are
        // counted; the count must be exactly 1.
        Thread.sleep(300);
        assertEquals(1, server.getRequests().stream().filter(callback::equals).count());
    }

    /**
     * From the first deal, two taps on the next arrow reach the third, "Cooking class", and the
     * arrow is GONE on the last one. One tap back gives the second deal, and the list row at 0
     * selects the first.
     */
    @Test
    public void theArrowsTheListAndPullToRefreshMoveThroughTheDeals() throws Exception {
        DealActivity activity = open(deals());
        waitFor(() -> pager(activity).getAdapter().getCount() == 3);
        activity.findViewById(R.id.image_next_offer).performClick();
        activity.findViewById(R.id.image_next_offer).performClick();
        assertEquals("Cooking class", currentTitle(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.image_next_offer).getVisibility());
        activity.findViewById(R.id.image_prev_offer).performClick();
        assertEquals("Cast iron pot", currentTitle(activity));

        ListView list = (ListView) activity.findViewById(R.id.list_deal);
        assertTrue(list.isShown() && list.getWidth() > 0);
        list.performItemClick(null, 0, 0);
        assertEquals("Kitchen knives -30%", currentTitle(activity));

        // The request count is taken before the refresh, so the wait can tell that a new request
        // reached the server.
        int before = server.getRequests().size();
        activity.onRefresh();
        waitFor(() -> server.getRequests().size() > before && list.getAdapter().getCount() >= 2);
        assertEquals("Kitchen knives -30%", currentTitle(activity));
    }

    @Test
    public void withTheServiceDownTheErrorSaysWhyAndAPullReloads() throws Exception {
        // Any failure in open(), including waitFor's timeout, still restores the server through
        // the finally block.
        server.setReachable(false);
        DealActivity activity;
        try {
            activity = open(deals());
        } finally {
            server.setReachable(true);
        }
        TextView error = (TextView) activity.findViewById(R.id.text_error);
        assertTrue(error.isShown());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_loading_deal), error.getText().toString());

        // Simulates a real pull on the swipe container. The finger goes down 10 pixels below its
        // top and moves down in twenty steps of 40 pixels up to 800, each step 40 milliseconds
        // later. It lifts at 810. Events go to the decor view so they reach the container through
        // the view tree.
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        // getLocationInWindow gives window coordinates, which match events dispatched to the decor
        // view.
        activity.findViewById(R.id.swipe_container).getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 10, 0));
        for (int y = 40; y <= 800; y += 40) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, at[0] + 50, at[1] + 10 + y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_UP, at[0] + 50, at[1] + 810, 0));
        waitFor(() -> pager(activity).getAdapter() != null && pager(activity).getAdapter().getCount() >= 2);
        assertTrue(activity.findViewById(R.id.list_deal).isShown());
    }

    @Test
    public void aListCellShowsItsDealsPicture() throws Exception {
        DealActivity activity = open(deals());
        ListView list = (ListView) activity.findViewById(R.id.list_deal);
        // Both caches are emptied so that getView has to fetch the picture from the server.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        int before = server.getRequests().size();
        list.getAdapter().getView(0, null, list);
        // Only requests made after the snapshot count, so an earlier fetch of the same picture
        // cannot satisfy the wait.
        waitFor(() -> server.getRequests().subList(before, server.getRequests().size()).contains("/pictures/deal_1.jpg?null"));
    }

    @Test
    public void aDealsLinksOpenAsTheyShould() throws Exception {
        DealActivity activity = open(deals());
        DealFragment page = ((DealFragmentPagerAdapter) pager(activity).getAdapter()).getFragment(0);
        WebView web = page.getWebView();
        // The first page's web view loads the deal's page, and the test calls its WebViewClient
        // directly to check how each kind of link is routed.
        assertEquals("http://m.portal.example/deals/1.html", shadowOf(web).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // An "internal" link opens WebViewActivity with the address after "internal=" as
        // webview_url.
        client.shouldOverrideUrlLoading(web, "marmiton://url?internal=http://m.portal.example/Deals/Details-1.html");
        Intent internal = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), internal.getComponent().getClassName());
        assertEquals("http://m.portal.example/Deals/Details-1.html", internal.getStringExtra("webview_url"));

        // An "external" link starts an intent whose data is the address after "external=".
        client.shouldOverrideUrlLoading(web, "marmiton://url?external=http://www.partner.example/Shop/Deal-1");
        assertEquals("http://www.partner.example/Shop/Deal-1", shadowOf(activity).getNextStartedActivity().getDataString());

        // A recipe link is passed on unchanged as the started intent's data.
        client.shouldOverrideUrlLoading(web, "marmiton://recipe?id=2");
        assertEquals("marmiton://recipe?id=2", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aDealIsSharedWithItsTexts() throws Exception {
        // offer_position 0 opens on the first deal, whose title becomes the mail subject.
        DealActivity activity = open(deals().putExtra("offer_position", 0));
        activity.findViewById(R.id.text_email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("Kitchen knives -30%", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // This package handles image sends but is not the package the text_twitter button looks
        // for, so the button shows its not-installed toast.
        installSharingApp("com.example.gallery");
        activity.findViewById(R.id.text_twitter).performClick();
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.activity_deal_share_twitter_not_installed)
                .equals(ShadowToast.getTextOfLatestToast()));
        installSharingApp("com.twitter.android");
        // Registers the provider under the "media" authority so that saving the picture to share
        // can succeed.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity.findViewById(R.id.text_twitter).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The share is wrapped in the started intent's EXTRA_INTENT, and its text is built from
        // the deal's title.
        Intent tweet = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at this deal: Kitchen knives -30%", tweet.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.text_facebook).performClick();
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.facebook_share_success)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The historical item starts HistoricalActivity. The notification settings item opens a list
     * dialog with two entries, the second subtitled "A deal every day".
     */
    @Test
    public void theActionBarOpensTheOtherScreensAndTheNotificationSettings() throws Exception {
        DealActivity activity = open(deals());
        shadowOf(activity).clickMenuItem(R.id.home_historical);
        assertEquals(HistoricalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.home_notif_menu_button);
        ListView settings = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, settings.getAdapter().getCount());
        View deal = settings.getAdapter().getView(1, null, settings);
        assertEquals("A deal every day", ((TextView) deal.findViewById(R.id.subtitle)).getText().toString());
    }

    /** The tablet's media store, where the picture to tweet is saved. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Counts inserts; for example, the first insert into a URI returns that URI with "/1"
         * appended, and the second with "/2".
         */
        private int saved;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, Integer.toString(++saved));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps the URI's last segment to a file in the app's cache directory, created if
            // missing and opened read-write, so data written through the inserted URI lands there.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one updated row for any call, whatever the arguments.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG image.
            return "image/jpeg";
        }
    }

    /** An app of the tablet that shares pictures. */
    private static void installSharingApp(String packageName) {
        // Only the package and activity names are set, which is enough for the shadow package
        // manager to return the match.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".ShareActivity";
        // Each call adds one more match for an image-type ACTION_SEND intent, so the second
        // install leaves both packages resolvable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);
    }

    /**
     * An online home start stores two deals. With the server unreachable, a new home shows the
     * same two, first "Kitchen knives -30%". After fifteen more deals with fixed past dates are
     * written, home shows fifteen entries, and the two fetched deals are among them.
     */
    @Test
    public void offlineTheSavedDealsShow() throws Exception {
        HomeActivity online = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> ((LinearLayout) online.findViewById(R.id.home_deals)).getChildCount() == 2);
        server.setReachable(false);
        try {
            HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
            LinearLayout homeDeals = (LinearLayout) offline.findViewById(R.id.home_deals);
            waitFor(() -> homeDeals.getChildCount() == 2);
            assertEquals("Kitchen knives -30%", ((TextView) homeDeals.getChildAt(0)).getText().toString());

            // Ids 10 to 24 give fifteen deals, all titled "Ended deal", written through the
            // database singleton that the activities read.
            for (int id = 10; id < 25; id++) {
                DatabaseManager.getInstance().createOrUpdateDeal(new Deal(new JSONObject().put("dealID", id).put("title", "Ended deal")
                        .put("startDate", "2020-01-01T00:00:00").put("endDate", "2020-01-31T23:59:59")));
            }
            HomeActivity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
            LinearLayout laterDeals = (LinearLayout) later.findViewById(R.id.home_deals);
            // Seventeen deals are stored at this point, and the test expects exactly fifteen
            // entries on home.
            waitFor(() -> laterDeals.getChildCount() == 15);
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < 15; i++) {
                titles.add(((TextView) laterDeals.getChildAt(i)).getText().toString());
            }
            assertTrue(titles.contains("Kitchen knives -30%") && titles.contains("Cast iron pot"));
        } finally {
            server.setReachable(true);
        }
    }
}
