/*
 * Drives the connection dialog, the lost-password dialog and the cookbook screen under Robolectric
 * against the stub service inherited from the base test class, and checks both what the screens
 * show and what the service stores. The static helpers chain together: signIn fills and submits
 * the connection dialog opened by a menu item, openCookbook signs in from home and builds the
 * cookbook activity from the intent home starts, and grid, firstTitle and chooseCategory read or
 * change what that screen shows. Network work finishes asynchronously, so each step that starts
 * some waits on a visible outcome before it asserts. Sign-in state is read through a static
 * helper, so the order of sign-in and sign-out steps within a test matters.
 */
package com.calvifen.marmiton.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;
import com.calvifen.marmiton.tablet.datas.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class MyCookBookActivityTest extends StubTest {

    /** Fills and confirms the connection dialog that a menu item opens. */
    static AlertDialog signIn(Activity screen, int menuItem, String login, String password) throws Exception {
        // The latest alert dialog is taken to be the one this menu item opened, so nothing else
        // may open a dialog between the click and the lookup.
        shadowOf(screen).clickMenuItem(menuItem);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ConnectionDialogEditTextPseudo)).setText(login);
        ((EditText) dialog.findViewById(R.id.ConnectionDialogEditTextPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView message = (TextView) dialog.findViewById(R.id.ConnectionDialogTextViewPresentation);
        // Ends on either outcome: the dialog closes after a success, or the presentation text
        // turns red with a message after a failure. This lets the same helper serve the success
        // tests and the wrong-password test.
        waitFor(() -> !dialog.isShowing() || message.getText().length() > 0 && message.getCurrentTextColor() == android.graphics.Color.RED);
        // Returned so that callers can read the error text left in the dialog after a failed
        // attempt.
        return dialog;
    }

    private static ActivityController<MyCookBookActivity> openCookbook(String login, String password) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        signIn(home, R.id.home_my_cookbook, login, password);
        // A successful sign-in from the cookbook menu item makes home start the cookbook screen;
        // the assertion fails at once if home started some other screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCookBookActivity.class.getName(), intent.getComponent().getClassName());
        // Built from that same intent, so the cookbook screen receives whatever extras home put in
        // it.
        ActivityController<MyCookBookActivity> controller = Robolectric.buildActivity(MyCookBookActivity.class, intent).setup();
        // Ready means the grid has an adapter or the empty-cookbook text is visible, and the
        // latest dialog is no longer showing. The connection dialog opened earlier ensures
        // getLatestDialog is not null here.
        waitFor(() -> (grid(controller.get()).getAdapter() != null
                || controller.get().findViewById(R.id.my_cookbook_no_recipe_textview).getVisibility() == View.VISIBLE)
                && !ShadowDialog.getLatestDialog().isShowing());
        return controller;
    }

    private static GridView grid(Activity cookbook) {
        return (GridView) cookbook.findViewById(R.id.my_cookbook_gridview);
    }

    /**
     * Needs a grid with an adapter and at least one recipe; on an emptied category the lookup
     * throws.
     */
    private static String firstTitle(Activity cookbook) {
        return ((Recipe) grid(cookbook).getAdapter().getItem(0)).getTitle();
    }

    private static void chooseCategory(MyCookBookActivity cookbook, int position) {
        ListView categories = cookbook.getListView();
        // Clicks with a freshly built row view for that position, then idles the main looper so
        // the grid is refilled before the caller reads it.
        categories.performItemClick(categories.getAdapter().getView(position, null, categories), position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads the stored cookbook from the same URL the app builds, so assertions see the service's
     * state and not a copy cached by the screen.
     */
    private static String cookbookOnServer(String login, String password) throws Exception {
        java.net.URL url = com.calvifen.marmiton.tablet.common.MConfig.getInstance(RuntimeEnvironment.getApplication())
                .getUrlToMyRecipesWithLoginAndPassworld(login, password);
        return new String(url.openStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void signInKeepsTheUserAWrongPasswordSaysSoAndSignOutForgetsIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A wrong password keeps the dialog open with the error message, and no pseudo is stored.
        AlertDialog dialog = signIn(home, R.id.home_connection, "alice", "wrong");
        assertEquals(RecipeActivityTest.getString(R.string.login_password_error),
                ((TextView) dialog.findViewById(R.id.ConnectionDialogTextViewPresentation)).getText().toString());
        assertNull(AuthentificationHelper.getPseudo());

        // The same home screen is reused, so this signIn works on a newly opened latest dialog.
        signIn(home, R.id.home_connection, "alice", "secret");
        assertEquals("alice", AuthentificationHelper.getPseudo());

        // With a user signed in, the same menu item opens a dialog whose positive button signs
        // out. Idling lets that finish before the pseudo is checked.
        shadowOf(home).clickMenuItem(R.id.home_connection);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(AuthentificationHelper.getPseudo());
    }

    @Test
    public void aLostPasswordIsSentToAKnownAddressOnly() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.home_connection);
        // The lost-password link inside the connection dialog opens a second dialog, which then
        // becomes the latest one.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_lost_password).performClick();
        AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
        TextView error = (TextView) lost.findViewById(R.id.text_error);

        ((EditText) lost.findViewById(R.id.edittext_email)).setText("nobody@example.org");
        // An address with no account must show the error text and leave the dialog open.
        lost.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No account with this e-mail address.", error.getText().toString());

        ((EditText) lost.findViewById(R.id.edittext_email)).setText("carol+cook@example.org");
        // An address containing a plus sign must still be matched; success closes the dialog and
        // shows the success toast.
        lost.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !lost.isShowing());
        assertEquals(RecipeActivityTest.getString(R.string.activity_sign_in_lost_password_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCookbookShowsItsCategoriesAndATapOpensARecipe() throws Exception {
        MyCookBookActivity cookbook = openCookbook("alice", "secret").get();
        // This account's cookbook has two categories, and the first is shown at start. Selecting
        // the second swaps the grid's recipes.
        assertEquals(2, cookbook.getListAdapter().getCount());
        assertEquals("Tomato soup", firstTitle(cookbook));
        chooseCategory(cookbook, 1);
        assertEquals("Chocolate cake", firstTitle(cookbook));

        // Tapping the first grid item starts the recipe screen with that recipe's id as the
        // recipeId extra.
        grid(cookbook).performItemClick(null, 0, 0);
        assertEquals("3", shadowOf(cookbook).getNextStartedActivity().getStringExtra("recipeId"));
    }

    @Test
    public void aLongPressRemovesARecipeAndCancelRemovesNothing() throws Exception {
        ActivityController<MyCookBookActivity> controller = openCookbook("carol", "pass");
        MyCookBookActivity cookbook = controller.get();
        // The long press is driven through the listener directly. Both the negative button here
        // and a back press on the next prompt must leave the recipe in place.
        grid(cookbook).getOnItemLongClickListener().onItemLongClick(grid(cookbook), null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        grid(cookbook).getOnItemLongClickListener().onItemLongClick(grid(cookbook), null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Raises the connection notification and cycles pause and resume before reading the grid
        // again, so the count of one is checked after a resume. The service is then asked directly
        // whether the recipe is still stored there.
        MyCookBookActivity.userDidConnectNotification();
        controller.pause().resume();
        waitFor(() -> grid(cookbook).getAdapter() != null && grid(cookbook).getAdapter().getCount() == 1);
        assertTrue(cookbookOnServer("carol", "pass").contains("Tomato soup"));

        grid(cookbook).getOnItemLongClickListener().onItemLongClick(grid(cookbook), null, 0, 0);
        // Confirming deletes the only recipe of the first category: the grid hides, the empty text
        // shows, a toast names the recipe, and the service no longer lists it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid(cookbook).getVisibility() != View.VISIBLE);
        assertEquals(RecipeActivityTest.getString(R.string.no_recipe_in_cookbook),
                ((TextView) cookbook.findViewById(R.id.my_cookbook_no_recipe_textview)).getText().toString());
        assertEquals("\"Tomato soup\" was deleted from your cookbook.", ShadowToast.getTextOfLatestToast());
        assertFalse(cookbookOnServer("carol", "pass").contains("Tomato soup"));

        // The other category keeps its recipe, and coming back to the emptied category keeps the
        // grid gone.
        chooseCategory(cookbook, 1);
        assertEquals("Beef stew", firstTitle(cookbook));
        chooseCategory(cookbook, 0);
        assertEquals(View.GONE, grid(cookbook).getVisibility());

        // After a restart with the service down, both categories must still be listed and the
        // emptied one must still show no grid, so the saved copy reflects the delete.
        MyCookBookActivity restarted = cookbookInAFreshProcessOffline();
        assertEquals(2, restarted.getListAdapter().getCount());
        assertEquals(View.GONE, grid(restarted).getVisibility());
    }

    /** Opens the cookbook from home in a new process, within the hour, with the service down. */
    private MyCookBookActivity cookbookInAFreshProcessOffline() throws Exception {
        // The service is unreachable only while the screens are opened; the finally block restores
        // it so later steps and tests can reach it again.
        freshStart();
        server.setReachable(false);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // No sign-in step here: the test relies on the menu item starting the cookbook
            // directly from the state kept across the restart.
            shadowOf(home).clickMenuItem(R.id.home_my_cookbook);
            MyCookBookActivity cookbook = Robolectric.buildActivity(MyCookBookActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            // Waits only for the category list, because the grid may be hidden when a category is
            // empty.
            waitFor(() -> cookbook.getListAdapter() != null);
            return cookbook;
        } finally {
            server.setReachable(true);
        }
    }

    @Test
    public void withinTheHourTheSavedCookbookShowsWithTheServiceDown() throws Exception {
        // Used only to sign in and let the cookbook be saved; the returned controller is
        // discarded.
        openCookbook("alice", "secret");
        MyCookBookActivity cookbook = cookbookInAFreshProcessOffline();
        assertEquals(2, cookbook.getListAdapter().getCount());
        assertEquals("Tomato soup", firstTitle(cookbook));
    }

    @Test
    public void theSplashRefreshesASignedInUsersCookbookBeforeHome() throws Exception {
        signIn(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.id.home_connection, "alice", "secret");
        // The request count is taken first, so only requests made after the splash screen is built
        // are searched.
        int before = server.getRequests().size();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash is finished once it has queued its next activity; peek leaves that intent in
        // place.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(server.getRequests().subList(before, server.getRequests().size()).stream()
                .anyMatch(r -> r.contains("GetCookbookByUserLogin")));
        // The refreshed cookbook is read back from the shared common instance, and its first
        // category name is checked.
        assertEquals("Soups", MCommon.getInstance(splash).getMyRecipesSortByCategory().get(0).getName());
    }

    @Test
    public void anEmptyCookbookSaysSo() throws Exception {
        // This account's cookbook is empty on the stub service.
        MyCookBookActivity cookbook = openCookbook("bob", "hunter2").get();
        assertEquals(RecipeActivityTest.getString(R.string.no_recipe_in_cookbook),
                ((TextView) cookbook.findViewById(R.id.my_cookbook_no_recipe_textview)).getText().toString());
    }

    @Test
    public void aRecipeIsAddedWithItsCommentThenDeletedAndTheRatingPromptShows() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        signIn(home, R.id.home_connection, "bob", "hunter2");
        // Presets the rating prompt's add counter in its preferences file, so that the prompt
        // appears after the adds below.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.calvifen.common.appirater", 0).edit()
                .putInt("appirater_add_to_cookbook", 2).commit();

        // An unknown recipe id still opens the add dialog. Confirming it sends an add request with
        // an empty recipe id, which the RecipeId=& fragment matches.
        RecipeActivity unknown = RecipeActivityTest.open("999");
        shadowOf(unknown).clickMenuItem(R.id.recipe_add_to_my_cookbook);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.AddToMyRecipeCommentContent) != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.getRequests().stream().anyMatch(r -> r.contains("AddRecipeToCookbook") && r.contains("RecipeId=&")));

        RecipeActivity recipe = RecipeActivityTest.open("2");

        shadowOf(recipe).clickMenuItem(R.id.recipe_add_to_my_cookbook);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.AddToMyRecipeCommentContent) != null);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.AddToMyRecipeCommentContent)).setText("très bon");
        ((CheckBox) add.findViewById(R.id.AddToMyRecipeCheckBox)).setChecked(true);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the shared common instance counts recipe 2 as saved. The last add request is
        // then URL-decoded and must carry the comment, the tested flag, the id and the category,
        // in that order.
        waitFor(() -> MCommon.getInstance(recipe).isRecipeInMyCookbook("2"));
        String request = server.getRequests().stream().filter(r -> r.contains("AddRecipeToCookbook")).reduce((first, last) -> last).get();
        assertTrue(URLDecoder.decode(request, "UTF-8").contains("Comment=très bon&IsTested=true&RecipeId=2&CategoryGuid=cat-mine"));
        assertTrue(cookbookOnServer("bob", "hunter2").contains("Beef stew"));

        // The rating prompt is the latest dialog; rating it five stars must start the store page
        // for the app's package.
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        RatingBar stars = (RatingBar) prompt.findViewById(R.id.appirater_ratingbar);
        stars.setRating(5);
        assertEquals("market://details?id=com.calvifen.marmiton.tablet",
                shadowOf(recipe).getNextStartedActivity().getDataString());

        // A new process resets the prompt to not shown and presets the delete counter. With recipe
        // 2 already saved, the same menu item now removes it.
        freshStart();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.calvifen.common.appirater", 0).edit()
                .putBoolean("appirater_showed", false).putInt("appirater_delete_to_cookbook", 2).commit();
        // From here Robolectric checks that each started activity resolves; rating five must still
        // mark the prompt as shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RecipeActivity reopened = RecipeActivityTest.open("2");
        shadowOf(reopened).clickMenuItem(R.id.recipe_add_to_my_cookbook);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !MCommon.getInstance(reopened).isRecipeInMyCookbook("2"));
        // Also waits for the service to drop the recipe, apart from the local flag checked just
        // before.
        waitFor(() -> !cookbookOnServer("bob", "hunter2").contains("Beef stew"));
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.appirater_ratingbar)).setRating(5);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.calvifen.common.appirater", 0)
                .getBoolean("appirater_showed", false));
    }
}
