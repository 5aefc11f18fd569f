/*
 * Exercises the search screen under Robolectric against the inherited stub service: a query from
 * another screen's search view, the advanced filters, paging by scrolling, recent searches and
 * author listings. The open helper builds the screen and waits until its progress bar stops
 * showing, and search clicks the advanced search button and waits the same way. The slide helper
 * sets a seek bar and then calls the screen's stop-tracking callback itself, since setProgress
 * does not reach that listener. Assertions read the grid adapter's count and items, the result
 * text and the requests logged by the stub.
 */
package com.calvifen.marmiton.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvifen.marmiton.tablet.controller.home.HomeActivity;
import com.calvifen.marmiton.tablet.datas.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends StubTest {

    private static SearchActivity open(Intent intent) throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The progress bar not being visible covers both a finished search and a search that never
        // started.
        waitFor(() -> activity.findViewById(R.id.search_progressBar).getVisibility() != android.view.View.VISIBLE);
        return activity;
    }

    private static GridView grid(SearchActivity activity) {
        return (GridView) activity.findViewById(R.id.grid_search_view);
    }

    private static String text(SearchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void search(SearchActivity activity) throws Exception {
        activity.findViewById(R.id.advanced_search_button).performClick();
        waitFor(() -> activity.findViewById(R.id.search_progressBar).getVisibility() != android.view.View.VISIBLE);
    }

    private static void slide(SearchActivity activity, int id, int progress) {
        SeekBar bar = (SeekBar) activity.findViewById(id);
        bar.setProgress(progress);
        // The screen reads the new value only in this callback, so a call to setProgress alone
        // would leave the filter unchanged.
        activity.onStopTrackingTouch(bar);
    }

    @Test
    public void theSearchViewOfAScreenShowsTheMatchingRecipes() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The search view is the action view of home's search menu item; submitting a query makes
        // home start the search screen.
        SearchView searchView = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.home_action_bar_search).getActionView();
        searchView.setQuery("soup", true);
        Intent intent = shadowOf(home).getNextStartedActivity();

        SearchActivity activity = open(intent);
        assertEquals(1, grid(activity).getAdapter().getCount());
        Recipe recipe = (Recipe) grid(activity).getAdapter().getItem(0);
        assertEquals("Tomato soup", recipe.getTitle());
        // The count text is checked word for word, including the plural form used for one result.
        assertEquals("1 recipes found", text(activity, R.id.result_for_search_text));

        grid(activity).performItemClick(null, 0, 0);
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("recipeId"));
    }

    @Test
    public void theAdvancedSearchSendsEveryFilter() throws Exception {
        SearchActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ((EditText) activity.findViewById(R.id.editTextAdvancedSearchContentCell)).setText("o");
        ((Spinner) activity.findViewById(R.id.search_spinner)).setSelection(1);
        // Idles so the spinner's selection listener runs before the seek bars are set.
        shadowOf(Looper.getMainLooper()).idle();
        slide(activity, R.id.cost_seek, 30);
        slide(activity, R.id.difficulty_seek, 20);
        ((CheckBox) activity.findViewById(R.id.vegCheckBox)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.photoCheckBox)).setChecked(true);
        search(activity);
        // A cost of 30 reads back as Cheap.
        assertEquals("Cheap", text(activity, R.id.costTextValue));
        assertEquals(1, grid(activity).getAdapter().getCount());
        assertEquals("Tomato soup", ((Recipe) grid(activity).getAdapter().getItem(0)).getTitle());

        // Raising the difficulty to 100 leaves no match, and the text for an empty result shows.
        slide(activity, R.id.difficulty_seek, 100);
        search(activity);
        assertEquals(0, grid(activity).getAdapter().getCount());
        assertEquals(RecipeActivityTest.getString(R.string.your_search_result_none), text(activity, R.id.result_for_search_text));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheTotal() throws Exception {
        SearchActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ((EditText) activity.findViewById(R.id.editTextAdvancedSearchContentCell)).setText("pasta");
        search(activity);
        GridView grid = grid(activity);
        // The first page holds 20 of 22 recipes. Building the view of the last item, index 19,
        // loads the rest; at index 21 the total is reached, so after idling the count stays 22.
        assertEquals(20, grid.getAdapter().getCount());
        grid.getAdapter().getView(19, null, grid);
        waitFor(() -> grid.getAdapter().getCount() == 22);
        grid.getAdapter().getView(21, null, grid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22, grid.getAdapter().getCount());
    }

    @Test
    public void recentSearchesReplayAndTheFiltersComeBack() throws Exception {
        SearchActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ((EditText) activity.findViewById(R.id.editTextAdvancedSearchContentCell)).setText("pasta");
        search(activity);
        ((EditText) activity.findViewById(R.id.editTextAdvancedSearchContentCell)).setText("cake");
        slide(activity, R.id.cost_seek, 66);
        search(activity);
        // The most recent search is listed first, labelled with the ingredient prefix and the
        // keyword with its first letter capitalised.
        assertEquals("Ingrédient \u2192 Cake", text(activity, R.id.recent_search_1));
        assertEquals("Ingrédient \u2192 Pasta", text(activity, R.id.recent_search_2));

        // Replaying the older search brings back its first page and its paging.
        activity.findViewById(R.id.recent_search_2).performClick();
        waitFor(() -> grid(activity).getAdapter().getCount() == 20);
        grid(activity).getAdapter().getView(19, null, grid(activity));
        waitFor(() -> grid(activity).getAdapter().getCount() == 22);

        // A new search screen restores the keyword and cost of the last search typed in, not those
        // of the replayed one.
        SearchActivity reopened = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        assertEquals("cake", ((EditText) reopened.findViewById(R.id.editTextAdvancedSearchContentCell)).getText().toString());
        assertEquals("Moderate", text(reopened, R.id.costTextValue));
        search(reopened);
        // A cost of 66, shown as Moderate, is sent to the service as Cost=2.
        assertTrue(server.getRequests().get(server.getRequests().size() - 1).contains("Cost=2"));
        assertEquals("Chocolate cake", ((Recipe) grid(reopened).getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void recentSearchesAreLabelledAsTyped() throws Exception {
        SearchActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ((EditText) activity.findViewById(R.id.editTextAdvancedSearchContentCell)).setText("duck confit");
        search(activity);
        ((EditText) activity.findViewById(R.id.editTextAdvancedSearchContentCell)).setText("crème");
        search(activity);
        // Labels capitalise only the first letter, including an accented one, and keep the rest as
        // typed.
        assertEquals("Ingrédient \u2192 Crème", text(activity, R.id.recent_search_1));
        assertEquals("Ingrédient \u2192 Duck confit", text(activity, R.id.recent_search_2));
    }

    @Test
    public void aBrandRecipesAuthorWithASpaceAndAnAccent() throws Exception {
        // Recipe 4's brand author name holds a space and an accented letter, and the search it
        // opens must still find that one recipe.
        Activity steps = RecipeActivityTest.tab(RecipeActivityTest.open("4"), "Recipe");
        steps.findViewById(R.id.text_brand).performClick();
        SearchActivity activity = open(shadowOf(steps).getNextStartedActivity());
        assertEquals(1, grid(activity).getAdapter().getCount());
        assertEquals("Lentil salad", ((Recipe) grid(activity).getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void anAuthorsRecipes() throws Exception {
        SearchActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("author", "alice"));
        assertEquals(2, grid(activity).getAdapter().getCount());
        // The result text is matched exactly, trailing space included, and the keyword field shows
        // the author's name.
        assertEquals("2 recipes by this author ", text(activity, R.id.result_for_search_text));
        assertEquals("alice", text(activity, R.id.SearchKeyword));

        SearchActivity longList = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("author", "dave"));
        // This author's listing starts with 22 recipes. Building the view of the last one must
        // lead to a request with StartIndex=23.
        assertEquals(22, grid(longList).getAdapter().getCount());
        grid(longList).getAdapter().getView(21, null, grid(longList));
        waitFor(() -> longList.findViewById(R.id.search_progressBar).getVisibility() != android.view.View.VISIBLE);
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("GetRecipeListByPseudo") && r.contains("Pseudo=dave")
                && r.endsWith("StartIndex=23")));
    }

    @Test
    public void theActionBarOpensTheOtherScreens() throws Exception {
        SearchActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        shadowOf(activity).clickMenuItem(R.id.home_historical);
        assertEquals(HistoricalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.home_my_cookbook);
        // With no user signed in, the cookbook item opens the connection dialog.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ConnectionDialogEditTextPseudo) != null);
    }
}
