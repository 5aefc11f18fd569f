/*
 * Runs the app's request tasks against the stub server through the app's own configured URLs and
 * checks the content each task parses. run() executes a task and then runs the main looper until
 * that task's completion callback stores it in the finished field. Each task is built with a
 * lambda that sets finished, so the wait ends only for the task just started.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.marmiton.tablet.StubTest;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.datas.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The app's own tasks reach the stand-in services through their unchanged URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest extends StubTest {

    /**
     * The wait compares by identity, so a value left by an earlier task in the same test never
     * ends the wait for a new one.
     */
    private RequestTask finished;

    /**
     * getContent is read only after the callback has run, so it holds the parsed result, or null
     * when nothing was parsed.
     */
    private Object run(RequestTask task) throws Exception {
        task.execute();
        waitFor(() -> finished == task);
        return task.getContent();
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void recipeTaskGetsARecipeAndNothingForAnUnknownId() throws Exception {
        MConfig config = MConfig.getInstance(context());
        Recipe recipe = (Recipe) run(new RecipeTask(context(), t -> finished = t, config.urlToRecipeWithId("2")));
        assertEquals("Beef stew", recipe.getTitle());
        assertEquals("Main course", recipe.getDishType());

        // An unknown id gives null content rather than an exception.
        assertNull(run(new RecipeTask(context(), t -> finished = t, config.urlToRecipeWithId("999"))));
    }

    @Test
    public void loginTaskChecksThePassword() throws Exception {
        MConfig config = MConfig.getInstance(context());
        // LoginTask's content is a Boolean: true for the right password and false for a wrong one.
        assertEquals(true, run(new LoginTask(context(), t -> finished = t, config.getLoginURL("alice", "secret"))));
        assertEquals(false, run(new LoginTask(context(), t -> finished = t, config.getLoginURL("alice", "wrong"))));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void searchPagesWithTheTrueTotal() throws Exception {
        MConfig config = MConfig.getInstance(context());
        // Paging parameters are appended to the simple-search URL for "e". With StartIndex=1 and
        // one item per page, one recipe comes back and the reported total is 4. StartIndex=5 is
        // one past the fourth match, so the list is empty rather than null.
        String search = config.getSearchSimpleURL("e").toString();
        RecipeListTask firstPage = new RecipeListTask(context(), t -> finished = t,
                new java.net.URL(search + "&StartIndex=1&ItemsPerPage=1"));
        ArrayList<Recipe> recipes = (ArrayList<Recipe>) run(firstPage);
        assertEquals(1, recipes.size());
        assertEquals(4, firstPage.getTotalItems());

        RecipeListTask pastTheEnd = new RecipeListTask(context(), t -> finished = t,
                new java.net.URL(search + "&StartIndex=5&ItemsPerPage=1"));
        assertEquals(0, ((ArrayList<Recipe>) run(pastTheEnd)).size());
    }
}
