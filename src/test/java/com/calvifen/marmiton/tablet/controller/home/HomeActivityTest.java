/*
 * Tests HomeActivity as reached through the splash screen. The tests cover the recipe grid and a
 * tap on it, menu routing, routing of notification extras, a push arriving in a fresh process and
 * the once-a-day fetch of the home list. startToHome runs the splash screen until it starts home,
 * then builds HomeActivity from that intent. Calling freshStart() inside a test drops the app's
 * singletons to mimic a new process. Preferences, storage and the server's request log are kept.
 */
package com.calvifen.marmiton.tablet.controller.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.tablet.HistoricalActivity;
import com.calvifen.marmiton.tablet.MarmitonBroadcastReceiver;
import com.calvifen.marmiton.tablet.MessageReceivedActivity;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.RecipeActivity;
import com.calvifen.marmiton.tablet.SearchActivity;
import com.calvifen.marmiton.tablet.SplashScreenActivity;
import com.calvifen.marmiton.tablet.StubTest;
import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.datas.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends StubTest {

    /**
     * The looper runs until the splash screen starts something, and that must be HomeActivity; the
     * intent is passed on so home sees the splash screen's extras.
     */
    private HomeActivity startToHome() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity shadowSplash = shadowOf(splash);
        waitFor(() -> shadowSplash.peekNextStartedActivity() != null);
        Intent home = shadowSplash.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /**
     * After start, recipe "1" has its picture saved in the gallery folder. The grid holds three
     * recipes, the first "Tomato soup" with its fourth star full and fifth empty. Tapping position
     * 1 opens RecipeActivity with recipeId "2".
     */
    @Test
    public void startShowsTheHomeRecipesAndATapOpensOne() throws Exception {
        HomeActivity home = startToHome();
        assertTrue(MSaver.getInstance(home).hasExternalStoragePublicPicture("1", MSaver.FolderType.GALLERY_RECIPE_FULLSCREEN));
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // The grid has no cells until it is measured and laid out, and getChildAt would return
        // null without this pass.
        grid.measure(2000, 2000);
        grid.layout(0, 0, 2000, 2000);
        assertEquals("Tomato soup", ((TextView) grid.getChildAt(0).findViewById(R.id.RecipeTextView)).getText().toString());
        assertEquals(R.drawable.pict_note_plus, star(grid.getChildAt(0), R.id.HomeMarkImageView04));
        assertEquals(R.drawable.pict_note_minus, star(grid.getChildAt(0), R.id.HomeMarkImageView05));

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent recipe = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals("2", recipe.getStringExtra("recipeId"));
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        HomeActivity home = startToHome();
        ShadowActivity shadowHome = shadowOf(home);
        shadowHome.clickMenuItem(R.id.home_advanced_search);
        assertEquals(SearchActivity.class.getName(), shadowHome.getNextStartedActivity().getComponent().getClassName());
        shadowHome.clickMenuItem(R.id.home_historical);
        assertEquals(HistoricalActivity.class.getName(), shadowHome.getNextStartedActivity().getComponent().getClassName());

        // My cookbook starts no activity and instead shows the connection dialog with its pseudo
        // field.
        shadowHome.clickMenuItem(R.id.home_my_cookbook);
        assertNull(shadowHome.getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ConnectionDialogEditTextPseudo));
        shadowHome.clickMenuItem(R.id.home_notif_menu_button);
        // The notification settings dialog here lists four entries.
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    /**
     * Each notification intent builds a new home. A recipe id opens RecipeActivity with the recipe
     * id and message id "7" passed on. A news address opens MessageReceivedActivity. A payload
     * starts nothing, shows the payload as a toast and reports message 7 to the push callback.
     */
    @Test
    public void notificationExtrasAreRouted() throws Exception {
        startToHome();
        Intent recipe = notification().putExtra(MarmitonBroadcastReceiver.RECIPE_ID_KEY, "1");
        Intent opened = shadowOf(Robolectric.buildActivity(HomeActivity.class, recipe).setup().get()).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra(MarmitonBroadcastReceiver.RECIPE_ID_KEY));
        assertEquals("7", opened.getStringExtra(MarmitonBroadcastReceiver.MESSAGE_ID_KEY));

        Intent news = notification().putExtra(MarmitonBroadcastReceiver.NEWS_KEY, "http://m.cooking-site.example/news");
        opened = shadowOf(Robolectric.buildActivity(HomeActivity.class, news).setup().get()).getNextStartedActivity();
        assertEquals(MessageReceivedActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://m.cooking-site.example/news", opened.getStringExtra(MarmitonBroadcastReceiver.NEWS_KEY));

        Intent payload = notification().putExtra(MarmitonBroadcastReceiver.PAYLOAD_KEY, "New deals");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, payload).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("New deals", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.getRequests().contains("/world/mobile/pushnotif/pushnotif_callback.asp?id=7"));
    }

    /**
     * The first start stores the home list. After the simulated restart, the grid is read straight
     * after setup without waiting, so its first recipe, by "alice", must come from what the first
     * start stored.
     */
    @Test
    public void aPushInAFreshProcessShowsTheDaysCachedList() throws Exception {
        startToHome();
        freshStart();
        Intent payload = notification().putExtra(MarmitonBroadcastReceiver.PAYLOAD_KEY, "Hello");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, payload).setup().get();
        Recipe first = (Recipe) ((GridView) home.findViewById(R.id.home_grid)).getAdapter().getItem(0);
        assertEquals("alice", first.getAuthor());
    }

    /**
     * A second start in a fresh process must not fetch the home list again. Once the
     * last-retrieval time is set to a month or more ago, the next start fetches exactly once more.
     */
    @Test
    public void theHomeListIsFetchedOnceADay() throws Exception {
        startToHome();
        freshStart();
        long fetches = homeFetches();
        startToHome();
        assertEquals(fetches, homeFetches());

        Calendar today = Calendar.getInstance();
        Calendar monthAgo;
        // Steps back one more month each time until the day of month matches today's, because
        // Calendar.add clamps the day; from a 31st, one month back may land on a 30th, so the loop
        // tries two months back.
        int months = 1;
        do {
            monthAgo = (Calendar) today.clone();
            monthAgo.add(Calendar.MONTH, -months++);
        } while (monthAgo.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH));
        // commit writes synchronously, so the next start reads the old retrieval time.
        RuntimeEnvironment.getApplication().getSharedPreferences(AuthentificationHelper.USER_INFO_TXT_FILE, 0).edit()
                .putLong(MConfig.LAST_RETRIEVAL_OF_HOME_RECIPES, monthAgo.getTimeInMillis()).commit();
        freshStart();
        startToHome();
        assertEquals(fetches + 1, homeFetches());
    }

    /** The drawable a cell's star was decoded from. */
    private static int star(android.view.View cell, int id) {
        // Robolectric records which resource a bitmap was decoded from, so the star's state is
        // checked by its drawable id rather than by pixels.
        return shadowOf(((BitmapDrawable) ((ImageView) cell.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static long homeFetches() {
        // Counts every home-list request the server has seen since it started, so callers compare
        // counts before and after.
        return server.getRequests().stream().filter(r -> r.contains("GetHomeBeautifulPictures")).count();
    }

    /**
     * Base of every notification intent: the EXTRA_STRING flag set to true and message id "7", to
     * which each test adds one routing extra.
     */
    private static Intent notification() {
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra(MarmitonBroadcastReceiver.EXTRA_STRING, true)
                .putExtra(MarmitonBroadcastReceiver.MESSAGE_ID_KEY, "7");
    }
}
