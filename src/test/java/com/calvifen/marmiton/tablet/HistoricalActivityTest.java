/*
 * Drives the history screen under Robolectric. Recipes are first opened through
 * RecipeActivityTest.open so they land in the recipe cache; HistoricalActivity then lists them in
 * an expandable list of groups and shows the chosen one in its right pane. Tests edit the cache
 * files under the recipe cache directory, deleting a recipe's file or moving its seeAt time in
 * index.txt, to check fetching from the server, leaving a recipe out and moving it between groups.
 * Others check the pane's menu actions and the screen with no history.
 */
package com.calvifen.marmiton.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistoricalActivityTest extends StubTest {

    private static ExpandableListView list(HistoricalActivity activity) {
        return (ExpandableListView) activity.findViewById(R.id.listExpandable);
    }

    /**
     * A child of a collapsed group has no flat position, so the group is expanded first;
     * getFlatListPosition turns the packed (group, child) position into the row index
     * performItemClick expects.
     */
    private static void tapChild(HistoricalActivity activity, int child) {
        ExpandableListView list = list(activity);
        list.expandGroup(0);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        list.performItemClick(null, flat, 0);
    }

    @Test
    public void theRecipesSeenAreListedNewestFirstAndShownWhenTapped() throws Exception {
        RecipeActivityTest.open("1");
        // The 5 ms pause gives recipe 2 a later seen time than recipe 1, so child 0 is recipe 2
        // ("Beef stew") and child 1 is recipe 1.
        Thread.sleep(5);
        RecipeActivityTest.open("2");
        HistoricalActivity activity = Robolectric.buildActivity(HistoricalActivity.class).setup().get();
        ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("Beef stew", ((Map<?, ?>) adapter.getChild(0, 0)).get("title"));
        // The pane opens on the first child without any tap.
        assertEquals("Beef stew", RecipeActivityTest.text(activity, R.id.recipe_title_textview));

        tapChild(activity, 1);
        waitFor(() -> "Tomato soup".equals(RecipeActivityTest.text(activity, R.id.recipe_title_textview)));
        assertEquals("Cheap", RecipeActivityTest.text(activity, R.id.price_textview));
        ListActivity reviews = (ListActivity) RecipeActivityTest.tab(activity, "Reviews");
        // Footer rows are subtracted so that only the review rows are counted.
        assertEquals(2, reviews.getListView().getAdapter().getCount() - reviews.getListView().getFooterViewsCount());
    }

    @Test
    public void aRecipeNoLongerCachedComesFromTheServerAndTheDishTypeShowsAgain() throws Exception {
        RecipeActivityTest.open("1");
        Thread.sleep(5);
        RecipeActivityTest.open("4");
        HistoricalActivity activity = Robolectric.buildActivity(HistoricalActivity.class).setup().get();
        // Recipe 4 is shown first and has no dish type, so the view is hidden; it must come back
        // once recipe 1 is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.recipe_dishtype_textview2).getVisibility());

        // The file is deleted after the list was built, so recipe 1 is still listed and tapping it
        // must fetch it again; counting requests from before keeps earlier ones out of the check.
        new File(MSaver.getInstance(activity).getRootDirectoryForCacheRecipe() + "recipesCached/1.txt").delete();
        int before = server.getRequests().size();
        tapChild(activity, 1);
        waitFor(() -> "Tomato soup".equals(RecipeActivityTest.text(activity, R.id.recipe_title_textview)));
        assertTrue(server.getRequests().subList(before, server.getRequests().size()).stream()
                .anyMatch(r -> r.endsWith("RecipeId=1")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recipe_dishtype_textview2).getVisibility());
    }

    @Test
    public void aRecipeOfAnEarlierDayMovesToTodayAndTheScreenComesBack() throws Exception {
        RecipeActivityTest.open("1");
        RecipeActivityTest.open("2");
        // index.txt maps each recipe id to an entry with its seeAt time; moving recipe 1 two days
        // back puts it in a second, earlier group.
        File indexFile = new File(MSaver.getInstance(RuntimeEnvironment.getApplication()).getRootDirectoryForCacheRecipe() + "recipesCached/index.txt");
        JSONObject index = new JSONObject(new String(Files.readAllBytes(indexFile.toPath()), StandardCharsets.UTF_8));
        index.getJSONObject("1").put("seeAt", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        Files.write(indexFile.toPath(), index.toString().getBytes(StandardCharsets.UTF_8));
        freshStart();

        ActivityController<HistoricalActivity> controller = Robolectric.buildActivity(HistoricalActivity.class).setup();
        ExpandableListView list = list(controller.get());
        // Group 0 holds recipe 2 and group 1 the older recipe 1; the tap on group 1, child 0 shows
        // recipe 1 again.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(1);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        waitFor(() -> "Tomato soup".equals(RecipeActivityTest.text(controller.get(), R.id.recipe_title_textview)));

        // Going through the whole lifecycle rebuilds the list, and viewing recipe 1 has brought it
        // back to today, so both recipes now share one group, which is expanded.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, list(controller.get()).getExpandableListAdapter().getGroupCount());
        assertTrue(list(controller.get()).isGroupExpanded(0));
    }

    @Test
    public void thePaneActionsWorkAsOnTheRecipeScreen() throws Exception {
        RecipeActivityTest.open("1");
        HistoricalActivity activity = Robolectric.buildActivity(HistoricalActivity.class).setup().get();
        // The mail intent is wrapped in a chooser, so the real one is read from its EXTRA_INTENT
        // extra.
        shadowOf(activity).clickMenuItem(R.id.historical_action_bar_email);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Tomato soup", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        MyCookBookActivityTest.signIn(activity, R.id.home_connection, "alice", "secret");
        assertEquals("alice", AuthentificationHelper.getPseudo());

        shadowOf(activity).clickMenuItem(R.id.historical_my_cookbook);
        assertEquals(MyCookBookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.goto_home);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecipeWhoseCachedCopyIsGoneIsLeftOutAndOneWithoutIngredientsShows() throws Exception {
        RecipeActivityTest.open("1");
        Thread.sleep(5);
        RecipeActivityTest.open("4");
        RecipeActivityTest.forgetIngredients("4");
        // Unlike the earlier test, the file is deleted before the screen is built, so recipe 1 is
        // left out; recipe 4 without ingredients must still be listed and shown.
        new File(MSaver.getInstance(RuntimeEnvironment.getApplication()).getRootDirectoryForCacheRecipe() + "recipesCached/1.txt").delete();
        HistoricalActivity activity = Robolectric.buildActivity(HistoricalActivity.class).setup().get();
        assertEquals(1, list(activity).getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Lentil salad", RecipeActivityTest.text(activity, R.id.recipe_title_textview));
    }

    @Test
    public void withNothingSeenTheScreenIsEmpty() throws Exception {
        // With nothing seen, the initial view is shown and the right pane is gone.
        HistoricalActivity activity = Robolectric.buildActivity(HistoricalActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.historicalInitial).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recipe_layout_right).getVisibility());
    }
}
