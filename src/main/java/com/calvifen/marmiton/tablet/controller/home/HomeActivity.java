/*
 * Builds the home screen from the home recipes MCommon gives. The slide strip and the grid are
 * filled from the same list, so a slide's tag or a grid position indexes into it. It then starts
 * push registration, the app settings download, the deal request and the ad. Notification intents,
 * from creation or onNewIntent, are routed by checkNotificationInfo to a recipe, a news screen or
 * a toast. The options menu leads to the other screens; login goes through the authentication
 * helper, whose callbacks refresh the menu and may continue to the cookbook. Batch gets lifecycle
 * calls only when the application flag enables it.
 */
package com.calvifen.marmiton.tablet.controller.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.batch.android.Batch;
import com.calvifen.common.notification.NotificationRegister;
import com.calvifen.marmiton.tablet.AppSettingsTask;
import com.calvifen.marmiton.tablet.MarmitonBroadcastReceiver;
import com.calvifen.marmiton.tablet.MarmitonTabDiapoHorizontalScrollView;
import com.calvifen.marmiton.tablet.MessageReceivedActivity;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.RecipeActivity;
import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperDelegate;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperState;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.common.MIntent;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.controller.deal.DealActivity;
import com.calvifen.marmiton.tablet.datas.Recipe;
import com.calvifen.marmiton.tablet.listadapter.RecipeHomeGridListAdapter;
import com.calvifen.marmiton.tablet.listener.OnMarmitonSearchListener;
import com.calvifen.marmiton.tablet.model.Deal;
import com.calvifen.marmiton.tablet.model.DealManager;
import com.calvifen.marmiton.tablet.utils.MarmitonDialogBuilder;
import com.calvifen.marmiton.tablet.utils.SmartAdServerAction;
import com.calvifen.marmiton.tablet.utils.UrlGenerator;

import java.util.ArrayList;

/**
 * The home screen: the home recipes as slides and as a grid, the deals, and the way to every
 * other screen. Notifications that arrive before it was loaded come through it.
 */
public class HomeActivity extends Activity implements AuthentificationHelperDelegate, DealManager.DealManagerListener {

    /**
     * Same preferences as the application's, so the choices saved by the dialog are the ones
     * sendNotificationInformation reads.
     */
    public static final String PREFS_NAME = MarmitonTabApplication.NOTIFICATION_PREFS_NAME;

    private ArrayList<Recipe> recipes;
    private AuthentificationHelper authentification;
    private SmartAdServerAction sasAction;
    /**
     * Null until the options menu is created; onResume passes whatever is set at that moment.
     */
    private SearchView searchView = null;
    /**
     * Set when any category switch changes and cleared after the registration is sent again, so OK
     * without a change sends nothing.
     */
    private boolean notifChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        authentification = new AuthentificationHelper(this, this);

        // A null list is replaced by an empty one so the loops and adapters below still run when
        // there are no recipes.
        recipes = MCommon.getInstance(this).getHomeRecipes(this);
        if (recipes == null) {
            recipes = new ArrayList<Recipe>();
        }
        ArrayList<String> urls = new ArrayList<String>();
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> subtitles = new ArrayList<String>();
        // Three parallel lists with one entry per recipe, in recipe order.
        for (Recipe recipe : recipes) {
            urls.add(recipe.getHomePictureURLPath());
            titles.add(recipe.getTitle());
            subtitles.add(recipe.getDishType());
        }
        MarmitonTabDiapoHorizontalScrollView diapo = (MarmitonTabDiapoHorizontalScrollView) findViewById(R.id.home_diapo);
        diapo.initHorizontalScrollView(urls, titles, subtitles);
        // The first child of the slide view holds one view per slide. Each listener casts the
        // slide's tag to an Integer index into recipes, so every slide must carry that tag.
        ViewGroup slides = (ViewGroup) diapo.getChildAt(0);
        for (int i = 0; i < slides.getChildCount(); i++) {
            slides.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No message id is passed: a recipe opened by hand is not forwarded as a
                    // notification.
                    openRecipe(recipes.get((Integer) v.getTag()).getIdentifier(), null);
                }
            });
        }

        GridView grid = (GridView) findViewById(R.id.home_grid);
        RecipeHomeGridListAdapter adapter = new RecipeHomeGridListAdapter(this, R.layout.home_recipe_cell, recipes, false);
        grid.setAdapter(adapter);
        grid.setOnScrollListener(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match list indexes because the adapter is given the same recipes
                // list.
                openRecipe(recipes.get(position).getIdentifier(), null);
            }
        });

        MCommon.homeHasBeenLoaded = true;
        NotificationRegister.register(this);
        new AppSettingsTask(this, UrlGenerator.getAppSettingsUrl()).execute();
        DealManager.getInstance().getDealsHome(this);
        sasAction = new SmartAdServerAction(this);
        // The launching intent may carry a notification; later ones arrive through onNewIntent.
        checkNotificationInfo(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Batch receives intents and lifecycle calls only when the application flag is on; the
        // same check guards each Batch call below.
        if (MarmitonTabApplication.getInstance().isBatchEnable()) {
            Batch.onNewIntent(this, intent);
        }
        super.onNewIntent(intent);
        // The new intent is not stored with setIntent, so it is checked here directly.
        checkNotificationInfo(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (MarmitonTabApplication.getInstance().isBatchEnable()) {
            Batch.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the current search view, which is null before the menu is first created.
        OnMarmitonSearchListener.getInstance(this, searchView);
        // Ad ids are read from the application again on every resume, so a change made elsewhere
        // applies when the user returns.
        sasAction.setSmartIds(MarmitonTabApplication.getInstance().getSmartAdId());
        sasAction.loadAd();
    }

    @Override
    protected void onStop() {
        if (MarmitonTabApplication.getInstance().isBatchEnable()) {
            Batch.onStop(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (MarmitonTabApplication.getInstance().isBatchEnable()) {
            Batch.onDestroy(this);
        }
        // Releases the ad helper before the activity is torn down.
        sasAction.onDestroy();
        super.onDestroy();
    }

    /**
     * Passes a notification on to the screen that shows it: a recipe, a news item, or else its
     * payload shown here.
     */
    private void checkNotificationInfo(Intent intent) {
        // Only intents flagged by the broadcast receiver's boolean extra are notifications; any
        // other intent, or a null one, is ignored.
        if (intent == null || !intent.getBooleanExtra(MarmitonBroadcastReceiver.EXTRA_STRING, false)) {
            return;
        }
        // Removed so that this intent object is handled only once.
        intent.removeExtra(MarmitonBroadcastReceiver.EXTRA_STRING);
        String messageID = intent.getStringExtra(MarmitonBroadcastReceiver.MESSAGE_ID_KEY);
        String recipeId = intent.getStringExtra(MarmitonBroadcastReceiver.RECIPE_ID_KEY);
        String news = intent.getStringExtra(MarmitonBroadcastReceiver.NEWS_KEY);
        String payload = intent.getStringExtra(MarmitonBroadcastReceiver.PAYLOAD_KEY);
        // A recipe id wins over news. For example, an intent with both opens the recipe, and an
        // intent with neither toasts the payload, if there is one, and reports the message id from
        // here.
        if (recipeId != null) {
            openRecipe(recipeId, messageID);
        } else if (news != null) {
            Intent newsIntent = new Intent(this, MessageReceivedActivity.class);
            newsIntent.putExtra(MarmitonBroadcastReceiver.NEWS_KEY, news);
            newsIntent.putExtra(MarmitonBroadcastReceiver.PAYLOAD_KEY, payload);
            newsIntent.putExtra(MarmitonBroadcastReceiver.MESSAGE_ID_KEY, messageID);
            startActivity(newsIntent);
        } else {
            if (payload != null) {
                Toast.makeText(this, payload, Toast.LENGTH_LONG).show();
            }
            // The other two branches pass the message id on to the next screen instead of calling
            // back here.
            MConfig.getInstance(this).sendCallBackNotificationURL(messageID);
        }
    }

    private void openRecipe(String recipeId, String messageID) {
        Intent intent = new Intent(this, RecipeActivity.class);
        intent.putExtra(MarmitonBroadcastReceiver.RECIPE_ID_KEY, recipeId);
        // With a message id, the notification flag and id are forwarded to the recipe screen;
        // without one the intent carries only the recipe id.
        if (messageID != null) {
            intent.putExtra(MarmitonBroadcastReceiver.EXTRA_STRING, true);
            intent.putExtra(MarmitonBroadcastReceiver.MESSAGE_ID_KEY, messageID);
        }
        startActivity(intent);
    }

    @Override
    public void onDealManagerSuccess(ArrayList<Deal> deals) {
        LinearLayout dealsLayout = (LinearLayout) findViewById(R.id.home_deals);
        // Cleared first so that a second successful answer replaces the rows instead of adding to
        // them.
        dealsLayout.removeAllViews();
        for (int i = 0; i < deals.size(); i++) {
            // Copied to a final local because the anonymous click listener needs the index of its
            // own row.
            final int position = i;
            TextView dealView = new TextView(this);
            dealView.setText(deals.get(i).getTitle());
            // Padding is given in pixels, not density-independent units.
            dealView.setPadding(16, 8, 16, 8);
            dealView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, DealActivity.class);
                    // Only the row's index is passed, not the deal itself.
                    intent.putExtra("offer_position", position);
                    startActivity(intent);
                }
            });
            dealsLayout.addView(dealView);
        }
    }

    @Override
    public void onDealManagerError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_home, menu);
        // Kept in a field so onResume can pass it to the search listener.
        searchView = (SearchView) menu.findItem(R.id.home_action_bar_search).getActionView();
        OnMarmitonSearchListener.setSearchViewProperty(this, searchView);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Evaluated each time the menu is prepared, so invalidateOptionsMenu after login or logout
        // relabels the item.
        menu.findItem(R.id.home_connection).setTitle(authentification.authentificate() ?
                R.string.deconnection : R.string.connection);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.goto_home:
                // Already on the home screen: the item is consumed and nothing else is done.
                return true;
            case R.id.home_notif_menu_button:
                setNotificationDialog();
                return true;
            case R.id.home_advanced_search:
                startActivity(MIntent.goToSearch(this));
                return true;
            case R.id.home_my_cookbook:
                // When not logged in, the helper is put in the cookbook login state before its
                // dialog, so that authentificationSucceeded knows to open the cookbook.
                if (!authentification.authentificate()) {
                    authentification.setloginFromCookbookState();
                    authentification.showLoginDialog();
                } else {
                    startActivity(MIntent.goToMyCookBook(this));
                }
                return true;
            case R.id.home_historical:
                startActivity(MIntent.goToHistorical(this));
                return true;
            case R.id.home_connection:
                if (!authentification.authentificate()) {
                    // Home login state: a successful login only refreshes the menu.
                    authentification.setloginFromHomeState();
                    authentification.showLoginDialog();
                } else {
                    authentification.showLogoutDialog();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * One switch per notification category, saved as it changes; the registration is sent again
     * when the dialog is closed with OK after a change.
     */
    private void setNotificationDialog() {
        final String[] notifItems = MCommon.getInstance(this).getNotifItems();
        final String[] notifItemsKeys = MCommon.getInstance(this).getNotifItemsKeys();
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One switch per label, and a key never saved counts as on. The labels and keys are read
        // as parallel arrays, so there must be a key for every label.
        boolean[] checked = new boolean[notifItems.length];
        for (int i = 0; i < notifItems.length; i++) {
            checked[i] = prefs.getBoolean(notifItemsKeys[i], true);
        }
        MarmitonDialogBuilder builder = new MarmitonDialogBuilder(this);
        builder.setTitle(R.string.notification_dialog_title);
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closing by cancel or back sends nothing, yet the changes are already saved;
                // notifChanged then stays true, so the next OK sends.
                if (notifChanged) {
                    MarmitonTabApplication.getInstance().sendNotificationInformation();
                    notifChanged = false;
                }
            }
        });
        builder.setCancelable(true);
        builder.setMultiChoiceItems(notifItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int item, boolean isChecked) {
                // Saved at once with commit, synchronously, so a dialog closed without OK still
                // keeps the change.
                prefs.edit().putBoolean(notifItemsKeys[item], isChecked).commit();
                notifChanged = true;
            }
        });
        builder.show();
    }

    @Override
    public void authentificationSucceeded(AuthentificationHelper helper) {
        helper.dismissProgressiveDialog();
        Toast.makeText(this, R.string.connection_ok, Toast.LENGTH_SHORT).show();
        // Only a login started from the cookbook menu continues there; any other login just
        // refreshes the menu.
        if (helper.getCurrentState() == AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_FOR_COOKBOOK) {
            startActivity(MIntent.goToMyCookBook(this));
        }
        invalidateOptionsMenu();
    }

    /**
     * Failure and cancel leave the screen as it is.
     */
    @Override
    public void authentificationFailed(AuthentificationHelper helper, String message) {
    }

    @Override
    public void authentificationCancel(AuthentificationHelper helper) {
    }

    @Override
    public void disconnectionSucceeded(AuthentificationHelper helper) {
        invalidateOptionsMenu();
    }
}
