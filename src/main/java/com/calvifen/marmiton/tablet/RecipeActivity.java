/*
 * Shows one recipe in a tabbed screen. onCreate finds which recipe to show from a deep link,
 * intent extras or saved state. If the cached copy is current it is shown at once; otherwise a
 * RecipeTask download starts and its result comes back through endOperation. Both paths end in
 * dataToScreen, which fills the views, fetches the picture in the background and adds five tabs,
 * each hosting a child activity. queryState records which action is waiting on the authentication
 * helper, so its callbacks know whether to add, remove or open the cookbook.
 */
package com.calvifen.marmiton.tablet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.marmiton.tablet.appirater.Appirater_V4;
import com.calvifen.marmiton.tablet.backgroundtasks.RecipeTask;
import com.calvifen.marmiton.tablet.common.AddToMyRecipeHelper;
import com.calvifen.marmiton.tablet.common.AddToMyRecipeHelperDelegate;
import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperDelegate;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperState;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.common.MIntent;
import com.calvifen.marmiton.tablet.common.RecipeCacheManager;
import com.calvifen.marmiton.tablet.common.RecipeCacheManager.RecipeCacheData;
import com.calvifen.marmiton.tablet.common.SocialSharing;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;
import com.calvifen.marmiton.tablet.datas.Recipe;
import com.calvifen.marmiton.tablet.hack.RecipeVariableNameFromRequest;
import com.calvifen.marmiton.tablet.listener.OnMarmitonSearchListener;
import com.calvifen.marmiton.tablet.utils.AnalyticsTracker;
import com.calvifen.marmiton.tablet.utils.MarmitonDialogBuilder;
import com.calvifen.marmiton.tablet.utils.SmartAdServerAction;
import com.batch.android.Batch;
import com.batch.android.BatchUserProfile;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation warnings are suppressed for the whole class, which extends TabActivity and calls
 * GooglePlayServicesUtil. The four interfaces make this activity the callback target for the
 * recipe download, authentication, Facebook share data and the add-to-cookbook helper, so they all
 * read and write the same fields (recipe, queryState, recipeIdentifier).
 */
@SuppressWarnings("deprecation")
public class RecipeActivity extends TabActivity implements RequestTaskDelegate, AuthentificationHelperDelegate,SocialSharing.FacebookSharer, AddToMyRecipeHelperDelegate {

    /**
     * Name of the shared preferences file that holds the notification switches, read by
     * loadNotifPref and written by saveTitlePref. Its value is the HomeActivity class path, so any
     * code opening a file with this name sees the same switches.
     */
    public static final String PREFS_NAME = "com.calvifen.marmiton.tablet.HomeActivity";

    /**
     * The action that is waiting for an authentication result, so the authentication callbacks
     * know what to do next. NO_QUERY means nothing is pending.
     */
    public static enum RecipeQueryState{
        LOADING_RECIPE_DATA_QUERY,
        ADD_TO_MY_RECIPES_QUERY,
        ADD_TO_MY_INGREDIENTS_QUERY,
        REMOVE_TO_MY_RECIPES_QUERY,
        GO_TO_COOKBOOK,
        NO_QUERY
    }

    /**
     * Filled in onCreate from the "messageID" extra. onResume uses it once to append the message
     * id to analytics dimension 3, then clears hasMessageId so later resumes send only the recipe
     * identifier.
     */
    private boolean hasMessageId;
    private String messageId;
    private SmartAdServerAction sasAction;

    /**
     * Set just before a login, removal or cookbook request. authentificationSucceeded and
     * authentificationFailed branch on it. It is put back to NO_QUERY after handling, on cancel
     * and on disconnection.
     */
    protected RecipeQueryState queryState = RecipeQueryState.NO_QUERY;
    /**
     * Kept so that onDestroy can cancel a download that is still running.
     */
    protected RecipeTask downloadDataTask = null;
    /**
     * The two ways of naming the recipe. When recipeIdentifier is set it wins and the URL is built
     * from it. When only the URL is given, the identifier is filled in from the loaded recipe
     * afterwards.
     */
    protected String urlToRecipe = null;
    protected String recipeIdentifier = null;
    /**
     * Set by any checkbox click in the notification dialog, so the OK button posts the settings to
     * the application only when something was toggled.
     */
    private boolean notifChanged = false;

    protected Recipe recipe = null;

    protected ImageView recipePicture = null;

    /**
     * Parallel arrays: the label at index i is stored under the preference key at index i. Both
     * come from MCommon in onCreate and must have the same length.
     */
    private String[] notifItems = null;
    private String[] notifItemsKeys = null;
    /**
     * True once endOperation has loaded the ad after a download, which stops onResume from loading
     * it again. onPause resets it, so every later resume loads a fresh ad.
     */
    private boolean smartLoaded = false;

    protected TextView recipeTextView = null;

    protected ArrayList<String> costValue = null;

    protected ArrayList<String> difficultyValue = null;

    /**
     * Created in onCreate on the main thread. dataToScreen posts the hiding of the loading overlay
     * to it.
     */
    protected Handler h = null;

    protected RelativeLayout loading = null;
    protected ProgressBar pBar = null;

    protected SearchView searchView = null;

    /**
     * Set by onRestart, so it is true only when the activity comes back from being stopped.
     * onResume then calls loadAdWakeUp instead of loadAd and clears the flag.
     */
    private boolean wakeUp = false;

    private AuthentificationHelper authentification = null;

    private AddToMyRecipeHelper addToMyRecipes = null;
    /**
     * Refreshed in onPrepareOptionsMenu while logged in. It decides whether the cookbook menu item
     * adds the recipe or asks to delete it.
     */
    private boolean recipeInCookbook = false;
    /**
     * Progress dialog shown while a removal request runs. Either authentication callback dismisses
     * it and sets it back to null.
     */
    private ProgressDialog deleteRecipePdialog = null;

    protected boolean fromNotification = false;

    /**
     * Boolean to indicate that Recipe Activity has been launchd from a system link
     */
    protected boolean fromDeeplink = false;

    /**
     * Method to see if Recipe Activity have been launched from a webpage
     * @param intent
     */
    private void checkDeeplinkInfo(Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getDataString())) {
            final String deeplinkScheme = getString(R.string.deeplink_scheme);

            if (!TextUtils.isEmpty(deeplinkScheme) &&
                    (intent.getDataString().startsWith(deeplinkScheme + "://") ||
                    intent.getDataString().startsWith("http://") ||
                    intent.getDataString().startsWith("https://"))) {

                fromDeeplink = true;
                // Because the identifier is now non-empty, onCreate skips its lookup in the extras
                // and saved state. urlToRecipe stays null, so the URL is built from this id.
                recipeIdentifier = Uri.parse(intent.getDataString()).getQueryParameter("id");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Batch gets the new intent only when the application enables it. Afterwards only the
        // deep-link fields are updated; the recipe already on screen is not reloaded here.
        if (MarmitonTabApplication.getInstance().isBatchEnable()) {
            Batch.onNewIntent(this, intent);
        }
        super.onNewIntent(intent);

        checkDeeplinkInfo(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Manage deeplink if RecipeActivity has been launch from a web page
        checkDeeplinkInfo(getIntent());

        Intent intent = getIntent();
        // The message id is kept in fields for onResume's analytics. This is separate from the
        // MESSAGE_ID_KEY extra handled at the end of onCreate.
        if (intent != null && intent.getExtras() != null &&
                intent.getExtras().containsKey("messageID")){
            messageId = intent.getExtras().getString("messageID");
            hasMessageId = true;
            intent.getExtras().remove("messageID");
        }

        setContentView(R.layout.recipe);

        sasAction = new SmartAdServerAction(this);
        authentification = new AuthentificationHelper(this, this);
        addToMyRecipes = new AddToMyRecipeHelper(this);

        HistoricalActivity.HISTORICAL_SHOULD_REFRESH = true;

        // Runs before the recipe can be loaded, which may happen in this same method through the
        // cache path, because dataToScreen reads getCostName and getLevelNames from the same
        // singleton.
        MCommon.getInstance(this).setLevelNamesAndCostNamesWithContext(this);

        h = new Handler();
        // Show the loading screen while the recipe data is not loaded
        loading = (RelativeLayout)findViewById(R.id.loading_recipe_screen);
        pBar = (ProgressBar)findViewById(R.id.progress_bar_loading_screen);
        // The overlay stays visible until dataToScreen posts its hiding. On a failed load only the
        // progress bar is hidden, so the overlay remains behind the error dialog.
        loading.setVisibility(View.VISIBLE);

        recipeTextView = (TextView)findViewById(R.id.recipe_title_textview);
        recipeTextView.setTypeface(Typeface.createFromAsset(getAssets(), "Comfortaa 700.ttf"));
        notifItems = MCommon.getInstance(getApplicationContext()).getNotifItems();
        notifItemsKeys = MCommon.getInstance(getApplicationContext()).getNotifItemsKeys();
        // Do not turn off the light while is in the view Detail of the recipe
        if (recipeTextView != null) {
            // Keeps the screen awake while the recipe is shown. onResume also sets the window
            // flag; onPause clears the flag and onDestroy turns this view setting off.
            recipeTextView.setKeepScreenOn(true);
        }
        recipePicture = (ImageView) findViewById(R.id.imageRecipe);

        // Getting from the caller, or getting from the previous instance, the reference of the recipe.
        intent = getIntent();
        // Skipped when a deep link already supplied the id. Otherwise each value comes from the
        // intent extra if present, else from the saved bundle, else null. Both can be null, for
        // example when neither the intent nor the bundle has them.
        if (TextUtils.isEmpty(recipeIdentifier)) {
            recipeIdentifier = (intent != null && intent.hasExtra("recipeId")) ? intent.getStringExtra("recipeId") :
                    (savedInstanceState != null) ? savedInstanceState.getString("recipeId") : null;
            urlToRecipe = (intent != null && intent.hasExtra("recipeURL")) ? intent.getStringExtra("recipeURL") :
                    (savedInstanceState != null) ? savedInstanceState.getString("recipeURL") : null;
        }
        Log.e("error visibility", "avant");
        try {
            // The identifier takes precedence over the raw URL. A malformed URL only prints the
            // stack trace, leaving the loading overlay on screen with no download started.
            URL recipeURL = (recipeIdentifier != null) ? MConfig.getInstance(this).urlToRecipeWithId(recipeIdentifier) : new URL(urlToRecipe);
            // A cached entry that exists and is not out of date is shown without any network
            // access; anything else starts a download. endOperation repeats this lookup with false
            // when the download fails.
            RecipeCacheData data = RecipeCacheManager.getInstance(this).getRecipeCacheAtURL(this, recipeURL, true);
            Log.e("error visibility", "avant 2");
            if (data != null && !data.getIsOutDated()) {
            	Log.e("error visibility", "avant 3");
                loadDataFromRecipeCacheData(data);
                Log.e("error visibility", "avant 4");
            } else {
            	Log.e("error visibility", "avant 5");
                getRecipeOnServer(recipeURL);
                Log.e("error visibility", "avant 6");
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        if (getIntent() != null) {
            // If a notification message id came with the intent, the callback URL is sent. The
            // extra is then blanked, and since an empty value is treated as absent, a later run of
            // this check on the same Intent object sends nothing.
            String messageID = getIntent().getStringExtra(MarmitonBroadcastReceiver.MESSAGE_ID_KEY);
            if (messageID != null && !messageID.equals("")) {
                MConfig.getInstance(this).sendCallBackNotificationURL(messageID);
            }

            getIntent().putExtra(MarmitonBroadcastReceiver.MESSAGE_ID_KEY, "");
        }

    }

    /**
     * Does nothing until a recipe is loaded. On OK it marks a removal as pending, shows a
     * cancellable progress dialog and asks the authentication helper to remove the recipe. The
     * outcome arrives in authentificationSucceeded or authentificationFailed, which check
     * REMOVE_TO_MY_RECIPES_QUERY.
     */
    protected void showRecipeDeletionDialog() {
        if (recipe != null) {
            MarmitonDialogBuilder builder = new MarmitonDialogBuilder(this);
            builder.setMessage(String.format(getString(R.string.delete_recipe_question), recipe.getTitle())).setCancelable(true)
                    .setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            queryState = RecipeQueryState.REMOVE_TO_MY_RECIPES_QUERY;
                            // This local variable shadows the field and holds the recipe's GUID,
                            // not its identifier.
                            String recipeIdentifier = recipe.getGUID();
                            // Any earlier progress dialog is dismissed before the reference is
                            // replaced, so it is not left on screen without a handle.
                            if (deleteRecipePdialog != null) {
                                deleteRecipePdialog.dismiss();
                            }
                            deleteRecipePdialog = ProgressDialog.show(RecipeActivity.this, "",
                                    getString(R.string.loading_please_wait), false);
                            deleteRecipePdialog.setCancelable(true);
                            deleteRecipePdialog.show();
                            authentification.removeRecipe(recipeIdentifier);

                        }
                    })
                    .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item returns false. Every handled id returns true, and unknown ids go to the
        // superclass.
        boolean result;
        // Handle item selection
        if (item != null) {
            switch (item.getItemId()){
                case android.R.id.home:
                    startActivity(MIntent.goToHome(this));
                    result = true;
                    break;
                case R.id.goto_home:
                    Intent intent = new Intent(this, HomeActivity.class);
                    // CLEAR_TOP removes the activities above an existing HomeActivity in the task,
                    // and finish() also drops this screen. The action-bar home item above only
                    // starts the intent built by MIntent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    result = true;
                    break;
                case R.id.home_notif_menu_button:
                    setNotificationDialog();
                    result = true;
                    break;
                case R.id.home_connection:
                    // The boolean from authentificate() chooses between login and logout. A login
                    // started here uses the home state, so a later success does not open the
                    // cookbook.
                    if(!authentification.authentificate()){
                        authentification.setloginFromHomeState();
                        authentification.showLoginDialog();
                    }else {
                        item.setTitle("Connexion");
                        authentification.showLogoutDialog();
                    }
                    result = true;
                    break;
                case R.id.recipe_action_bar_email:
                    // There is nothing to share while the recipe is loading or failed to load.
                    if (recipe == null) {
                        result = true;
                        break;
                    }
                    final Intent messIntent = new Intent(Intent.ACTION_SEND);
                    messIntent.setType("text/html");
                    // The email_share_text resource must contain at least two dashes. Text is cut
                    // at each dash and the title and URL are inserted between the first three
                    // pieces. Example: "A-B-C" gives "A" + title + "B" + url + "C". Any fourth
                    // piece is dropped.
                    String[] splitMsg = getString(R.string.email_share_text).split("-");
                    String msg = splitMsg[0] + recipe.getTitle() + splitMsg[1] + recipe.getUrl()+ splitMsg[2];
                    messIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    messIntent.putExtra(Intent.EXTRA_SUBJECT, recipe.getTitle());

                    startActivity(Intent.createChooser(messIntent, getString(R.string.share_with)));
                    result = true;
                    break;
                case R.id.recipe_action_bar_facebook:
                    // The share reads its title, URL and thumbnail back through the
                    // getFacebookSharer methods below, which return null before the recipe loads.
                    SocialSharing.getInstance(this).shareFacebookContent(this);
                    result = true;
                    break;
                case R.id.recipe_add_to_my_cookbook:
                    // recipeInCookbook was refreshed in onPrepareOptionsMenu. When the user is not
                    // logged in, the ADD state stays pending, so authentificationSucceeded opens
                    // the add dialog after login.
                    if(!recipeInCookbook){
                        queryState = RecipeQueryState.ADD_TO_MY_RECIPES_QUERY;
                        if(authentification.authentificate()){
                            addToMyRecipes.showDialog();
                        }else{
                            authentification.setloginFromHomeState();
                            authentification.showLoginDialog();
                        }
                    }
                    else{
                        showRecipeDeletionDialog();
                    }
                    result = true;
                    break;

                case R.id.recipe_advanced_search:
                    startActivity(MIntent.goToSearch(this));
                    result = true;
                    break;

                case R.id.recipe_my_cookbook:
                    // The state is set even when already logged in. After a login,
                    // authentificationSucceeded opens the cookbook only if the helper is in the
                    // cookbook state set just below.
                    queryState = RecipeQueryState.GO_TO_COOKBOOK;
                    if(!authentification.authentificate()){
                        authentification.setloginFromCookbookState();
                        authentification.showLoginDialog();
                    }else{
                        startActivity(MIntent.goToMyCookBook(this));
                    }
                    result = true;
                    break;
                case R.id.recipe_historical:
                    startActivity(MIntent.goToHistorical(this));
                    result = true;
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
            }
        }
        else {
            result = false;
        }
        return result;
    }


    private void setNotificationDialog(){
        // The notification dialog needs Google Play services. Any other result shows the library's
        // error dialog with request code 1.
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {

            ArrayList<Boolean> valueArray = new ArrayList<Boolean>();

            // Builds the initial check states from preferences, in the same order as notifItems.
            for(int i=0; i<notifItems.length; i++){
                valueArray.add(loadNotifPref(getApplicationContext(), i));
            }
            boolean[] booleanArray = toPrimitiveArray(valueArray);

            MarmitonDialogBuilder builder = new MarmitonDialogBuilder(this);
            builder.setTitle(R.string.notification_dialog_title);
            builder.setIcon(R.drawable.icon);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Each toggle is saved at once by the checkbox listener. OK only sends the
                    // settings to the application, and only if a toggle happened. Cancelling keeps
                    // the saved switches but posts nothing.
                    if (notifChanged) {
                        postNotifParams();
                        notifChanged = false;
                    }
                }
            });
            builder.setCancelable(true);
            builder.setMultiChoiceItems(notifItems, booleanArray, new OnMultiChoiceClickListener(){

                public void onClick(DialogInterface dialog, int item, boolean isChecked) {
                    saveTitlePref(getApplicationContext(), item, isChecked);
                    notifChanged = true;
                }
            });
            builder.show();
        }else {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1);
            dialog.show();
        }
    }

    /**
     * Casts the application context to the application class, which sends the notification
     * settings.
     */
    public void postNotifParams(){
        ((MarmitonTabApplication) getApplicationContext()).sendNotificationInformation();
    }

    /**
     * A key never written reads as true, so every notification type starts out enabled.
     */
    private boolean loadNotifPref(Context context, int item){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean value = prefs.getBoolean(notifItemsKeys[item], true);
        return value;
    }

    private void saveTitlePref(Context context, int item, boolean value){
        // commit() writes synchronously on the UI thread, so the value is stored before the next
        // click is handled.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(notifItemsKeys[item], value);
        prefEditor.commit();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown and again after invalidateOptionsMenu. While logged in it
        // reloads the cookbook state using recipeIdentifier, which is null until a URL-loaded
        // recipe has filled it in.
        int resValue = R.string.add_to_my_cookbook;
        MenuItem addToMyCookbookItem = menu.findItem(R.id.recipe_add_to_my_cookbook);
        if(authentification.authentificate()){
            this.recipeInCookbook = MCommon.getInstance(this).isRecipeInMyCookbook(recipeIdentifier);
            if(addToMyCookbookItem != null){
                addToMyCookbookItem.setTitle((this.recipeInCookbook) ? R.string.delete_from_my_cookbook : resValue);
            }
        }
        else{
            addToMyCookbookItem.setTitle(R.string.add_to_my_cookbook);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Any exception while building the menu returns false, so no menu is shown, and searchView
        // is set to null, which onResume checks.
        MenuInflater menuInflater = getMenuInflater();
        boolean result = true;
        try{
            menuInflater.inflate(R.menu.action_bar_recipe, menu);

            MenuItem searchItem = menu.findItem(R.id.recipe_action_bar_search);
            searchView = (SearchView) searchItem.getActionView();
            OnMarmitonSearchListener.setSearchViewProperty(this, searchView);
            // Looks up the platform's internal search text field by name to make the typed text
            // black. If that id is missing, getIdentifier returns 0, the lookup yields null, and
            // the exception lands in the catch below.
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView textView = (TextView) searchView.findViewById(id);
            textView.setTextColor(Color.BLACK);

            // Title connection
            MenuItem subMenu = menu.findItem(R.id.home_connection);
            // The title reflects the login state at the moment the menu is built. The
            // authentication callbacks call invalidateOptionsMenu to rebuild it.
            if(subMenu != null){
                subMenu.setTitle(authentification.authentificate() ?
                        getString(R.string.deconnection) :  getString(R.string.connection));
            }
        }
        catch (Exception e){
            result = false;
            searchView = null;
        }
        return result;
    }

    /**
     * The cached JSON may be wrapped in a "data" object. All eleven adServer keys must be present
     * in the order shown; a missing key throws JSONException, leaving recipe null so nothing is
     * displayed. A null JSON falls back to downloading from the server.
     */
    private void loadDataFromRecipeCacheData(RecipeCacheData data) {
        JSONObject recipeJson = data.getJSON(this);
        if (recipeJson != null) {
            // Cleared first so that a parse failure leaves null rather than an earlier recipe.
            recipe = null;
            JSONObject tmpJSonObj;
            try {
                if (recipeJson.has("data")) {
                    recipeJson = recipeJson.getJSONObject("data");
                }
                tmpJSonObj = recipeJson.getJSONObject("adServer");
                String[] smartIds = {
                        tmpJSonObj.getString("formatBottom"), // formatBottom - 0
                        tmpJSonObj.getString("formatCenter"), // formatCenter - 1
                        tmpJSonObj.getString("formatInterstitial"), // formatInterstitial - 2
                        tmpJSonObj.getString("formatPreroll"), // formatPreroll - 3
                        tmpJSonObj.getString("formatTop"), // formatTop - 4
                        tmpJSonObj.getString("pageId"), // pageId - 5
                        tmpJSonObj.getString("pageIdWakeUp"), // pageIdWakeUp - 6
                        tmpJSonObj.getString("siteId"), // siteId - 7
                        tmpJSonObj.getString("target"), // target - 8
                        tmpJSonObj.getString("capping"), // capping - 9
                        tmpJSonObj.getString("name") // name - 10
                };
                sasAction.setSmartIds(smartIds);
                // Only the first element of "items" is used.
                recipe = new Recipe(RecipeVariableNameFromRequest.getVariablesNameFrom("GetRecipeById"), recipeJson.getJSONArray("items").getJSONObject(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (recipe != null) {
                // When the recipe was opened by URL, its identifier is stored so that the cookbook
                // check and analytics have it.
                if (urlToRecipe != null) {
                    recipeIdentifier = recipe.getIdentifier();
                }
                dataToScreen();
            }
        }else {
            try {
                URL recipeURL = (recipeIdentifier != null) ? MConfig.getInstance(this).urlToRecipeWithId(recipeIdentifier) : new URL(urlToRecipe);
                getRecipeOnServer(recipeURL);
            } catch (MalformedURLException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Every element comes from loadNotifPref, which returns a primitive, so unboxing never meets a
     * null. An empty list gives an empty array.
     */
    private boolean[] toPrimitiveArray(
            final List<Boolean> booleanList) {
        final boolean[] primitives = new boolean[booleanList.size()];
        int index = 0;
        for (Boolean object : booleanList) {
            primitives[index++] = object;
        }
        return primitives;
    }

    /**
     * Get the recipe on the server
     * @param recipeURL the URL
     */
    protected void getRecipeOnServer(URL recipeURL) {
        // The activity, as RequestTaskDelegate, is handed to the task, and endOperation handles
        // the outcome. Keeping the task in a field lets onDestroy cancel it.
        queryState = RecipeQueryState.LOADING_RECIPE_DATA_QUERY;
        downloadDataTask = new RecipeTask(this, this, recipeURL);
        downloadDataTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Resetting this makes the next onResume load an ad again.
        smartLoaded = false;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {

        if (MarmitonTabApplication.getInstance().isBatchEnable()) {
            Batch.onDestroy(this);
        }

        // Cancels the download so its completion does not reach an activity whose fields are
        // cleared just below.
        if (downloadDataTask != null) {
            downloadDataTask.cancel(true);
            downloadDataTask = null;
        }
        if (recipeTextView != null) {
            recipeTextView.setKeepScreenOn(false);
        }

        // Once these references are cleared, the null checks in the picture download's UI runnable
        // and in the posted hide-overlay runnable make late callbacks do nothing.
        recipeTextView = null;

        urlToRecipe 	= null;
        recipeIdentifier 	= null;
        recipe 			= null;
        recipePicture 	= null;
        h 				= null;
        loading 		= null;
        pBar 			= null;
        // Releases the sharing singleton that was obtained with this activity.
        SocialSharing.freeInstance();
        System.gc();
        super.onDestroy();

        sasAction.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when the activity returns from being stopped, before onStart and
        // onResume, so the next resume loads the wake-up ad.
        wakeUp = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MCommon.getInstance(this);

        // Dimension 3 carries the recipe identifier, with "-" and the message id added once. For
        // example, "123" and "m1" give "123-m1". A null identifier is sent as "null". Dimension 5
        // is added only if a brand recipe is already loaded, which on the first resume happens
        // only through the cache path.
        HashMap<Integer, String> customDimensions = new HashMap<Integer, String>();
        if(hasMessageId){
            hasMessageId = false;
            customDimensions.put(3, recipeIdentifier + "-" + messageId);
        }else {
            customDimensions.put(3, String.valueOf(recipeIdentifier));
        }

        if(recipe != null && recipe.isBrandRecipe()){
            customDimensions.put(5, recipe.getBrandName() + "-" + recipeIdentifier + "-" + recipe.getTitle());
        }

        AnalyticsTracker.sendCustomDimension(this,"recipe",customDimensions);

        OnMarmitonSearchListener.getInstance(this, this.searchView);

        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard in case the search field still has it open.
        if (mgr != null && searchView != null) {
            mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }

        // Skipped when endOperation has already loaded the ad since the last pause.
        if(!smartLoaded) {
            if(wakeUp) {
                sasAction.loadAdWakeUp();
            }
            else {
                sasAction.loadAd();
            }
        }
        wakeUp = false;
    }

    /**
     * Builds the text of the preparation or cooking time followed by new lines.
     * The built text is not used.
     *
     * @param stringFromRecipe the time of the preparation
     * or the cooking
     * @param catTitle the category of time of preparation or cooking
     * @param nbNextLine the number of new lines that you want to set after stringFromRecipe
     */
    protected void preparationNCookingTimeString(String stringFromRecipe, String catTitle, int nbNextLine){
        String sToInsert = null;

        if(stringFromRecipe != null){
            sToInsert = catTitle + " " + stringFromRecipe;
        }
        if(sToInsert != null){
            for(int i = 0; i < nbNextLine; i++){
                sToInsert += "\n";
            }
        }
    }

    /**
     * Fills the screen with the data of the recipe: title, picture, times,
     * ingredients, rate, cost and difficulty, then sets up the tabs and
     * hides the loading screen.
     */
    protected void dataToScreen(){
        // Callers check that recipe is non-null before calling. Each call adds the five tabs to
        // the TabHost.
        final TabHost tabHost = getTabHost();

        String recipeIngredientsList = recipe.getRecipeIngredientsList();

        preparationNCookingTimeString(recipe.getPreparationTime(), getString(R.string.preparation_time), 1);
        preparationNCookingTimeString(recipe.getCookingTime(), getString(R.string.cooking_time), 2);

        if(recipeIngredientsList != null && !recipeIngredientsList.equalsIgnoreCase("null")){
            recipeIngredientsList = recipeIngredientsList.replace("-", "");
            recipeIngredientsList.replace("<br>", "\n");
        }
        if(recipe != null && recipe.getTitle() != null){
            recipeTextView.setText(recipe.getTitle());
        }else {
            recipeTextView.setText("");
        }

        // The default image is shown first. The picture is then downloaded off the main thread,
        // and the bitmap is scaled to 220 by 170 and set through runOnUiThread because views may
        // only be touched on the main thread. On an IOException the default image stays.
        recipePicture.setImageResource(R.drawable.img_default_v2);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                InputStream input = null;
                HttpURLConnection connection = null;

                try {
                    URL urlImage = new URL(recipe.getMediumPictureURLPath());
                    connection = (HttpURLConnection) urlImage.openConnection();
                    connection.setDoInput(true);

                    connection.connect();
                    input = connection.getInputStream();

                    final Bitmap myBitmapFromStreaming = BitmapFactory.decodeStream(input);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (myBitmapFromStreaming != null && recipePicture != null)
                                recipePicture.setImageBitmap(Bitmap.createScaledBitmap(myBitmapFromStreaming, 220, 170, true));
                        }
                    });
                } catch (IOException e) {}
                finally {
                    // Both the connection and the stream are released whether or not the download
                    // succeeded, and any error while closing is ignored.
                    try {
                        if (connection != null)
                            connection.disconnect();
                        if (input != null)
                            input.close();
                    }
                    catch (IOException e) {}
                    catch (Exception e1) {}
                }
                return null;
            }
        }.execute(null, null, null);

        costValue = MCommon.getInstance(this).getCostName();
        difficultyValue = MCommon.getInstance(this).getLevelNames();

        // Insert text inside text view of the screen
        String recipePreparation = "Préparation : " + recipe.getPreparationTime() + " min";
        String recipeCuisson = "Cuisson : " + recipe.getCookingTime() + " min";

        TextView recipeDishTypeTextView = (TextView) findViewById(R.id.recipe_dishtype_textview2);
        String recipeDishString = recipe.getDishType();
        // An empty or missing dish type hides the whole line instead of showing a bare label.
        if (recipeDishString == null || recipeDishString.equals(""))
            recipeDishTypeTextView.setVisibility(View.GONE);
        else {
            recipeDishTypeTextView.setText(getString(R.string.dish_type)+" "+ recipeDishString);
        }
        ((TextView)findViewById(R.id.recipe_preparation)).setText(recipePreparation);
        ((TextView)findViewById(R.id.recipe_cook)).setText(recipeCuisson);

        if(recipe.getServings() != null && !recipe.getServings().equals("")){
            ((TextView)findViewById(R.id.recipe_servings)).setText("Ingrédients pour " + recipe.getServings()+ " :");
        }else {
            ((TextView)findViewById(R.id.recipe_servings)).setText("Ingrédients :");
        }
        ((TextView)findViewById(R.id.recipe_ingredients_list)).setText(recipe.getRecipeIngredientsList());

        TextView rateTextView = (TextView) findViewById(R.id.mark_textview);
        if(rateTextView != null){
            // Zero or one rating gives the singular, so 1 gives "1 vote" and 12 gives "12 votes".
            if(recipe.getAmountOfRate()<=1) rateTextView.setText(recipe.getAmountOfRate().toString() + " vote");
            else rateTextView.setText(recipe.getAmountOfRate().toString() + " votes");
        }

        TextView priceTextView = (TextView) findViewById(R.id.price_textview);
        if(priceTextView != null){
            // Cost and level are 1-based, so the value must lie between 1 and the array length.
            // For example, a cost of 2 shows costNames[1].
            String[] costNames = getResources().getStringArray(R.array.cost_names);
            priceTextView.setText( costNames[recipe.getCost()-1] );
        }

        TextView difficultyTextView = (TextView) findViewById(R.id.difficulty_textview);
        if(difficultyTextView != null){
            String[] difficultyNames = getResources().getStringArray(R.array.level_names);
            difficultyTextView.setText(difficultyNames[recipe.getLevel()-1]);
        }

        int i;
        // Shows as many icons as the value and keeps the rest INVISIBLE so the row keeps its
        // width. For example, a mark of 3 with 5 icons shows children 0 to 2 and hides 3 and 4.
        // The price and difficulty rows below follow the same rule.
        LinearLayout rateLayout = (LinearLayout) findViewById(R.id.recipeRateNote);
        for (i = 0; i < rateLayout.getChildCount(); i++) {
            if (i < recipe.getAverageMark())
                rateLayout.getChildAt(i).setVisibility(View.VISIBLE);
            else
                rateLayout.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        LinearLayout priceLayout = (LinearLayout) findViewById(R.id.recipePrice);
        for (i = 0; i < priceLayout.getChildCount(); i++) {
            if (i < recipe.getCost())
                priceLayout.getChildAt(i).setVisibility(View.VISIBLE);
            else
                priceLayout.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        LinearLayout difficultyLayout = (LinearLayout) findViewById(R.id.recipeDifficulty);
        for (i = 0; i < difficultyLayout.getChildCount(); i++) {
            if (i < recipe.getLevel())
                difficultyLayout.getChildAt(i).setVisibility(View.VISIBLE);
            else
                difficultyLayout.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        Intent intent = new Intent().setClass(this, RecipeContentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The ingredients list is removed from the recipe text because it is already shown on this
        // screen. The first tab therefore receives only the remaining text.
        String recipeContent = recipe.getRecipeIngredientsList() != null ? recipe.getRecipeTxt().replace(recipe.getRecipeIngredientsList(), "") : recipe.getRecipeTxt();
        intent.putExtra("RecipeContent", recipeContent);
        intent.putExtra("isBrandRecipe", recipe.isBrandRecipe());
        intent.putExtra("brandLogo", recipe.getBrandLogo());
        intent.putExtra("brandName", recipe.getBrandName());
        intent.putExtra("brandUrl", recipe.getBrandUrl());
        intent.putExtra("author", recipe.getAuthor());
        // The tag is both the tab id and the label drawn by createTabView, so each of the five
        // tags must be distinct.
        setupTab(intent, new TextView(this), getString(R.string.recipe), tabHost);

        intent = new Intent().setClass(this, CommentContentWithGenericActivity.class);
        Bundle advicesBundle = new Bundle();
        advicesBundle.putString("RecipeId", recipe.getIdentifier());
        advicesBundle.putParcelableArrayList("AdviceArray", recipe.getAdvices());
        intent.putExtra("Advices", advicesBundle);
        setupTab(intent, new TextView(this), getString(R.string.opinions), tabHost);

        intent = new Intent().setClass(this, AssociatedVideoListContentActivity.class);
        Bundle videosBundle = new Bundle();
        videosBundle.putParcelableArrayList("VideoArray", recipe.getAssociedVideos());
        intent.putExtra("Videos", videosBundle);
        setupTab(intent, new TextView(this), getString(R.string.associated_videos), tabHost);

        intent = new Intent().setClass(this, AssociatedRecipeListContentActivity.class);
        Bundle relatedBundle = new Bundle();
        relatedBundle.putParcelableArrayList("RecipeArray", recipe.getRelatedRecipes());
        intent.putExtra("Recipes", relatedBundle);
        setupTab(intent, new TextView(this), getString(R.string.associated_recipes), tabHost);

        intent = new Intent().setClass(this, SimilarRecipeListContentActivity.class);
        Bundle similarBundle = new Bundle();
        similarBundle.putParcelableArrayList("RecipeArray", recipe.getSimilarRecipes());
        intent.putExtra("Recipes", similarBundle);
        setupTab(intent, new TextView(this), getString(R.string.similar_recipes), tabHost);

        // Every tab change sends the same "recipe" screen hit with the fixed value "3", whichever
        // tab was chosen.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                AnalyticsTracker.sendScreen(RecipeActivity.this,"recipe","3");
            }
        });

        // Show what view I want to show
        tabHost.setCurrentTab(0);

        // Posted rather than run directly, so the overlay is hidden after the current message,
        // when the tabs have been added. The null check covers an activity destroyed in the
        // meantime.
        h.post(
            new Runnable()
            {
                public void run()
                {
                    // Put the visible of the loading recipe screen to gone
                    if (loading != null) {
                        loading.setVisibility(View.GONE);
                    }
                }
            });
    }

    private void setupTab(Intent tabIntent, final View view, final String tag, TabHost tabHost) {
        // Only the tag is used for the indicator. The view argument is not attached.
        View tabview = createTabView(tabHost.getContext(), tag);

        TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(tabIntent);
        tabHost.addTab(setContent);
    }

    private static View createTabView(final Context context, final String text) {
        // Inflated without a parent, so the root layout parameters from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    /**
     * The method dialogWithText show message on dialog and remove the dialog when clicked OK
     * @param msg - String to send to the builder of the dialog
     */
    private void dialogWithText(String msg) {
        MarmitonDialogBuilder builder = new MarmitonDialogBuilder(this);
        builder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    public void endOperation(RequestTask task) {
        // A null task or null content means the download failed. The cache is then read again with
        // false, and any entry found is displayed. With no entry, the progress bar is hidden and
        // the task's message is shown, or the generic message if there is none.
        if (task == null || task.getContent() == null) {
            try {
                URL recipeURL = (recipeIdentifier != null) ? MConfig.getInstance(this).urlToRecipeWithId(recipeIdentifier) : new URL(urlToRecipe);
                RecipeCacheData data = RecipeCacheManager.getInstance(this).getRecipeCacheAtURL(this, recipeURL, false);
                if (data != null) {
                    loadDataFromRecipeCacheData(data);
                }else {
                    if (pBar != null)
                        pBar.setVisibility(View.GONE);
                    if (task != null && task.getMsgException() != null) {
                        dialogWithText(task.getMsgException());
                    }else {
                        dialogWithText(getString(R.string.recipe_cant_be_downloaded));
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (pBar != null)
                    pBar.setVisibility(View.GONE);
                dialogWithText(getString(R.string.recipe_cant_be_downloaded));
            }
        } else {
            ((MarmitonTabApplication) getApplicationContext()).setSmartAdId(task.getSmartAdIdentifiersV2());
            smartLoaded = true;
            sasAction.loadAd();
            recipe = (Recipe)task.getContent();
            if (recipe != null) {
                if (urlToRecipe != null) {
                    recipeIdentifier = recipe.getIdentifier();
                }
                // The downloaded recipe is saved in the cache so the next opening can take
                // onCreate's cache path.
                RecipeCacheManager.getInstance(this).saveRecipe(this, recipe, task.getRootFile());
                dataToScreen();
            }else {
                if(pBar != null){
                    pBar.setVisibility(View.GONE);
                }
                dialogWithText(task.getMsgException());
            }
        }
    }

    @Override
    public void authentificationSucceeded(AuthentificationHelper aH) {
        // Every state but ADD_TO_MY_RECIPES_QUERY, REMOVE_TO_MY_RECIPES_QUERY and GO_TO_COOKBOOK
        // matches no case and only refreshes the menu.
        switch (queryState) {
            case ADD_TO_MY_RECIPES_QUERY:
                // The login started for adding has succeeded, so the add dialog that was waiting
                // now opens.
                addToMyRecipes.showDialog();
                queryState = RecipeQueryState.NO_QUERY;
                break;

            case REMOVE_TO_MY_RECIPES_QUERY:
                queryState = RecipeQueryState.NO_QUERY;
                if (deleteRecipePdialog != null) {
                    deleteRecipePdialog.dismiss();
                }
                // A successful removal also removes the recipe from the local cookbook list, then
                // shows a toast and a rating prompt.
                MCommon.getInstance(getApplicationContext()).removeRecipeFromMyRecipes(getApplicationContext(), recipe);
                deleteRecipePdialog = null;
                Toast.makeText(this, String.format(getString(R.string.delete_recipe), recipe.getTitle()), Toast.LENGTH_SHORT).show();
                Appirater_V4.checkAppirater(this, "appirater_delete_to_cookbook", BuildConfig.BUILD_STORE);
            case GO_TO_COOKBOOK:
                aH.dismissProgressiveDialog();
                Toast.makeText(this, R.string.connection_ok,Toast.LENGTH_SHORT).show();
                // The cookbook opens only if the login was started from the cookbook menu item.
                // When the user was already logged in, that item opened it directly.
                if(authentification.getCurrentState() == AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_FOR_COOKBOOK){
                    startActivity(MIntent.goToMyCookBook(this));
                }
                break;
        }
        // Rebuilds the menu so the connection title and the cookbook item match the new state.
        invalidateOptionsMenu();
    }

    @Override
    public void authentificationFailed(AuthentificationHelper aH, String msgException) {
        // A failed removal closes its progress dialog and shows a failure toast. A failed cookbook
        // login shows the exception message, if any. Other states are left unchanged.
        if(queryState == RecipeQueryState.REMOVE_TO_MY_RECIPES_QUERY){
            queryState = RecipeQueryState.NO_QUERY;
            if (deleteRecipePdialog != null) {
                deleteRecipePdialog.dismiss();
            }
            deleteRecipePdialog = null;
            Toast.makeText(this, String.format(getString(R.string.delete_recipes_failed), recipe.getTitle()), Toast.LENGTH_SHORT).show();
        }else if(queryState == RecipeQueryState.GO_TO_COOKBOOK){
            aH.dismissProgressiveDialog();
            if(msgException != null){
                AuthentificationHelper.showExceptionDialog(this, msgException);
            }
        }
    }

    @Override
    public void authentificationCancel(AuthentificationHelper aH) {
        // A cancelled login drops the pending action, so a later success does not replay it.
        queryState = RecipeQueryState.NO_QUERY;
    }

    @Override
    public void disconnectionSucceeded(AuthentificationHelper aH) {
        // Drops any pending action after logout and rebuilds the menu so it shows the login title.
        queryState = RecipeQueryState.NO_QUERY;
        invalidateOptionsMenu();
    }

    @Override
    public String getFacebookSharerTitle() {
        // Returns null until a recipe is loaded. The same holds for the URL and thumbnail below.
        return (recipe != null) ? recipe.getTitle() : null ;
    }

    @Override
    public String getFacebookSharerURL() {
        return  (recipe != null) ? recipe.getUrl() : null ;
    }

    @Override
    public String getFacebookSharerThumbnail() {
        return (recipe != null) ? recipe.getSmallURLPath() : null ;
    }

    @Override
    protected void onStop() {
        // Batch is notified only when the application enables it. This call pairs with
        // Batch.onStart in onStart.
        if (MarmitonTabApplication.getInstance().isBatchEnable()) {
            Batch.onStop(this);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (MarmitonTabApplication.getInstance().isBatchEnable()) {
            Batch.onStart(this);
            // Set User profile attributes
            // Retrieve and fill the User Profile instance
            BatchUserProfile profile = Batch.getUserProfile();

            // The profile gets the default locale's language and country, and the user's pseudo as
            // its custom id.
            if (profile != null) {
                // Language
                profile.setLanguage(Locale.getDefault().getLanguage()); // Locale language
                profile.setRegion(Locale.getDefault().getCountry()); // Locale country code

                String userPseudo = AuthentificationHelper.getPseudo();
                profile.setCustomID(userPseudo);
            }
        }

    }

    @Override
    public void recipesAdded(AddToMyRecipeHelper aTMR) {
        // Rebuilds the menu so the cookbook item now offers deletion, then shows a rating prompt
        // and a toast.
        if(recipe != null){
            invalidateOptionsMenu();
            // Prompt for Rating
            Appirater_V4.checkAppirater(this, "appirater_add_to_cookbook", BuildConfig.BUILD_STORE);
            Toast.makeText(getApplicationContext(), recipe.getTitle() + " a été ajouté au carnet", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void recipesNotAdded(AddToMyRecipeHelper aTMR) {
        if(recipe != null){
            Toast.makeText(getApplicationContext(), recipe.getTitle() + " n'a pas été ajouté au carnet", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public String getRecipeTitle() {
        // Supplies the add-to-cookbook helper, and returns an empty string before the recipe
        // loads. getRecipeId below follows the same rule.
        return (recipe != null) ? recipe.getTitle() : new String("");
    }

    @Override
    public String getRecipeId() {
        return (recipe != null) ? recipe.getIdentifier() : new String("");
    }
}
