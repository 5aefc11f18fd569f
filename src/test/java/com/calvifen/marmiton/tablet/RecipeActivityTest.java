/*
 * Opens the recipe screen and its tab activities under Robolectric against the inherited stub
 * service. It checks the fields shown, the tab contents, the menu actions, caching, review paging
 * and sharing. The open helper builds the screen and waits until loading ends or a dialog appears;
 * tab builds a tab's content activity from the intent stored in its spec; tap clicks a list row
 * and returns the intent it started. Several helpers are package-visible and reused by the other
 * screen tests. forgetIngredients edits the cached file on disk, so the next open reads a partial
 * recipe from the cache.
 */
package com.calvifen.marmiton.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.datas.Recipe;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest extends StubTest {

    static RecipeActivity open(Intent intent) throws Exception {
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
        // Either outcome ends the wait: the loading view hidden after a load, or a dialog such as
        // the download error for an unknown id.
        waitFor(() -> activity.findViewById(R.id.loading_recipe_screen).getVisibility() != View.VISIBLE
                || ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    static RecipeActivity open(String recipeId) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class).putExtra("recipeId", recipeId));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts a tab's activity from the intent the screen gave its tab, as the tab host does. */
    static Activity tab(android.app.TabActivity activity, String tag) throws Exception {
        // The tab spec holds its content as an intent, and that intent's component names the
        // activity class to build.
        Intent content = shadowOf(shadowOf(activity.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        Activity tab = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName())
                .asSubclass(Activity.class), content).setup().get();
        // Idles the main looper so work posted while the tab was set up has run before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /** Takes the ingredient list out of a recipe's cached copy, as a recipe without one is saved. */
    static void forgetIngredients(String recipeId) throws Exception {
        // The path is the saver's root directory plus recipesCached/<id>.txt, so the recipe must
        // have been opened once for the file to exist.
        File file = new File(MSaver.getInstance(RuntimeEnvironment.getApplication()).getRootDirectoryForCacheRecipe()
                + "recipesCached/" + recipeId + ".txt");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        (saved.has("data") ? saved.getJSONObject("data") : saved).getJSONArray("items").getJSONObject(0).remove("ingredientList");
        Files.write(file.toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Taps a row of a list screen and returns what it starts. */
    static Intent tap(ListActivity list, int position) {
        ListView view = list.getListView();
        // Builds a fresh row view for the position and clicks it; the started intent is then taken
        // off the screen's shadow.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void openingARecipeShowsItAndItsTabs() throws Exception {
        RecipeActivity activity = open("1");
        assertEquals("Tomato soup", text(activity, R.id.recipe_title_textview));
        assertEquals("Dish: Starter", text(activity, R.id.recipe_dishtype_textview2));
        assertEquals("Cheap", text(activity, R.id.price_textview));
        assertEquals("Very easy", text(activity, R.id.difficulty_textview));
        // Only checks that the preparation text contains the minutes value 15, leaving its
        // surrounding wording free.
        assertTrue(text(activity, R.id.recipe_preparation).contains("15"));
        assertEquals("4 tomatoes, 1 onion, salt", text(activity, R.id.recipe_ingredients_list));
        assertEquals("Cook the tomatoes and the onion, then blend.", text(tab(activity, "Recipe"), R.id.recipeContentTextview));

        ListView reviews = ((ListActivity) tab(activity, "Reviews")).getListView();
        // Footer views are subtracted, so only the real reviews are counted.
        assertEquals(2, reviews.getAdapter().getCount() - reviews.getFooterViewsCount());

        // Each list tab is built separately, and its first row is tapped to check which screen or
        // recipe id it starts.
        Intent video = tap((ListActivity) tab(activity, "Videos"), 0);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());

        Intent associated = tap((ListActivity) tab(activity, "Associated recipes"), 0);
        assertEquals("4", associated.getStringExtra("recipeId"));
        Intent similar = tap((ListActivity) tab(activity, "Similar recipes"), 0);
        assertEquals("2", similar.getStringExtra("recipeId"));
    }

    @Test
    public void theBrandLinksOpenItsPageAndItsRecipes() throws Exception {
        // Recipe 3 has a brand: the image opens the brand's web page, and the name opens a search
        // of that author's recipes.
        Activity steps = tab(open("3"), "Recipe");
        steps.findViewById(R.id.image_brand).performClick();
        Intent page = shadowOf(steps).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.cooking-site.example/brand/choco", page.getStringExtra("webview_url"));
        steps.findViewById(R.id.text_brand).performClick();
        Intent recipes = shadowOf(steps).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), recipes.getComponent().getClassName());
        assertEquals("alice", recipes.getStringExtra("author"));
    }

    @Test
    public void theActionBarOpensTheOtherScreens() throws Exception {
        RecipeActivity activity = open("1");
        shadowOf(activity).clickMenuItem(R.id.recipe_advanced_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.recipe_historical);
        assertEquals(HistoricalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.recipe_my_cookbook);
        // With no user signed in, the cookbook item opens the connection dialog instead of a
        // screen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ConnectionDialogEditTextPseudo) != null);
        shadowOf(activity).clickMenuItem(R.id.home_notif_menu_button);
        assertEquals(getString(R.string.notification_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.goto_home);
        assertEquals(com.calvifen.marmiton.tablet.controller.home.HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Going home also finishes the recipe screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecipeWithoutRelatedContentSaysSo() throws Exception {
        RecipeActivity activity = open("4");
        // Recipe 4 has no reviews, videos or similar recipes, so each tab's first adapter item is
        // the placeholder string itself.
        assertEquals(getString(R.string.recipe_no_advice), firstRow(tab(activity, "Reviews")));
        assertEquals(getString(R.string.recipe_no_associated_video), firstRow(tab(activity, "Videos")));
        assertEquals(getString(R.string.recipe_no_similar_recipe), firstRow(tab(activity, "Similar recipes")));
    }

    @Test
    public void aLongListWithoutPagesShowsNoLoadingRow() throws Exception {
        ArrayList<Recipe> recipes = new ArrayList<Recipe>();
        // Twelve recipes are built locally from minimal JSON and handed over in a bundle, so the
        // list has no service to page from.
        for (int i = 0; i < 12; i++) {
            recipes.add(new Recipe(null, new JSONObject().put("id", "" + i).put("title", "Recipe " + i)
                    .put("rating", 3).put("ratingCount", 1).put("cost", 1).put("difficulty", 1)));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("RecipeArray", recipes);
        ListActivity similar = Robolectric.buildActivity(SimilarRecipeListContentActivity.class,
                new Intent().putExtra("Recipes", bundle)).setup().get();
        ListView list = similar.getListView();
        assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Position 12 is one past the last recipe, that is the footer, and it must be GONE because
        // no further page exists.
        View footer = list.getAdapter().getView(12, null, list);
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void reviewsLoadTheirNextPageFromTheService() throws Exception {
        ListActivity reviews = (ListActivity) tab(open("2"), "Reviews");
        ListView list = reviews.getListView();
        // The first page holds ten reviews. Building the view of the last one, index 9, loads the
        // next page, which brings the total to twelve.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.getAdapter().getView(9, null, list);
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 12);

        // A second reviews screen built from the same intent asks for its next page and is then
        // destroyed. The test waits until that request reaches the service, then sleeps and idles
        // so the late response is delivered after destruction.
        ActivityController<CommentContentWithGenericActivity> left = Robolectric.buildActivity(CommentContentWithGenericActivity.class,
                reviews.getIntent()).setup();
        ListView leftList = left.get().getListView();
        long pages = server.getRequests().stream().filter(r -> r.contains("GetLastRecipeReviews")).count();
        leftList.getAdapter().getView(9, null, leftList);
        left.pause().stop().destroy();
        waitFor(() -> server.getRequests().stream().filter(r -> r.contains("GetLastRecipeReviews")).count() > pages);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSecondOpeningComesFromTheCache() throws Exception {
        // Only requests made after this point count. Exactly one GetRecipeById for id 3 shows that
        // the second open came from the cache.
        int before = server.getRequests().size();
        open("3");
        open("3");
        assertEquals(1, server.getRequests().subList(before, server.getRequests().size()).stream()
                .filter(r -> r.contains("GetRecipeById") && r.endsWith("RecipeId=3")).count());
    }

    @Test
    public void signingInFromTheMenuAfterACachedLoad() throws Exception {
        // The first open fills the cache, so signing in happens on a screen loaded from it.
        open("3");
        RecipeActivity activity = open("3");
        shadowOf(activity).clickMenuItem(R.id.home_connection);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.ConnectionDialogEditTextPseudo)).setText("alice");
        ((EditText) login.findViewById(R.id.ConnectionDialogEditTextPassword)).setText("secret");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !login.isShowing());
        assertEquals("alice", AuthentificationHelper.getPseudo());
    }

    @Test
    public void anUnknownRecipeCantBeDownloaded() throws Exception {
        // An unknown id shows the download error dialog, and the mail action then starts nothing.
        RecipeActivity activity = open("999");
        assertEquals(getString(R.string.recipe_cant_be_downloaded),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.recipe_action_bar_email);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCachedRecipeWithoutItsIngredientListShowsItsSteps() throws Exception {
        open("4");
        // Opening once writes the cache file; removing its ingredient list makes the next open
        // read a partial recipe from the cache.
        forgetIngredients("4");
        RecipeActivity activity = open("4");
        assertEquals("Lentil salad", text(activity, R.id.recipe_title_textview));
        assertEquals("Boil the lentils, season with the shallot and the vinegar.",
                text(tab(activity, "Recipe"), R.id.recipeContentTextview));
    }

    @Test
    public void aDeepLinkOpensItsRecipe() throws Exception {
        // The recipe id comes from the id query parameter of the view intent's URI, not from an
        // extra.
        RecipeActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://recipe?id=2")));
        assertEquals("Beef stew", text(activity, R.id.recipe_title_textview));
    }

    @Test
    public void shareByMailAndOnFacebook() throws Exception {
        RecipeActivity activity = open("1");
        shadowOf(activity).clickMenuItem(R.id.recipe_action_bar_email);
        // The started intent wraps the mail intent in EXTRA_INTENT, and its text embeds the title
        // and the recipe's link.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I found this recipe: Tomato soup at http://m.cooking-site.example/recipe/1 . Enjoy!",
                mail.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.recipe_action_bar_facebook);
        // Sharing completes asynchronously, so the test waits for the success toast.
        waitFor(() -> getString(R.string.facebook_share_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Object firstRow(Activity list) {
        return ((ListActivity) list).getListView().getAdapter().getItem(0);
    }

    static String getString(int id) {
        // Package-visible so the other screen tests can compare text with the app's string
        // resources.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
