/*
 * Shows the recipes the user viewed recently, grouped by day in an expandable list, and shows the
 * chosen recipe's details in a right-hand panel with five content tabs. onCreate reads the groups
 * from RecipeCacheManager, and manageHistoricalRecipes turns them into an adapter. A child click
 * goes through onChildClick to loadRecipeData, which uses a fresh cache entry or starts a
 * RecipeTask whose result comes back in endOperation. Both paths end in dataToScreen. The fields
 * recipe, recipeIdentifier and urlToRecipe hold the current selection, and queryState records
 * which menu action is waiting on login so the authentication callbacks can resume it.
 */
package com.calvifen.marmiton.tablet;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TabHost;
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
import com.calvifen.marmiton.tablet.common.SocialSharing;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;
import com.calvifen.marmiton.tablet.datas.Recipe;
import com.calvifen.marmiton.tablet.hack.RecipeVariableNameFromRequest;
import com.calvifen.marmiton.tablet.listadapter.ExpandListAdapter;
import com.calvifen.marmiton.tablet.listener.OnMarmitonSearchListener;
import com.calvifen.marmiton.tablet.utils.AnalyticsTracker;
import com.calvifen.marmiton.tablet.utils.MarmitonDialogBuilder;
import com.batch.android.Batch;
import com.batch.android.BatchUserProfile;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalActivity extends TabActivity implements ExpandableListView.OnChildClickListener, AuthentificationHelperDelegate, RequestTaskDelegate, SocialSharing.FacebookSharer, AddToMyRecipeHelperDelegate {
	/**
	 * Name of the SharedPreferences file that holds the on/off value of each notification key. It
	 * is public so other classes can open the same file.
	 */
	public static final String PREFS_NAME = "com.calvifen.marmiton.tablet.HomeActivity";

	/**
	 * Static, so it is shared across instances. onCreate sets it to true, and onResume reloads the
	 * history list when it is true and then clears it.
	 */
	public static boolean HISTORICAL_SHOULD_REFRESH = false;
	/**
	 * Lets onResume skip its reload on the resume that directly follows onCreate, since onCreate
	 * has just built the list.
	 */
	private boolean fromOnCreate;

	public enum RecipeQueryState {
		LOADING_RECIPE_DATA_QUERY, ADD_TO_MY_RECIPES_QUERY, ADD_TO_MY_INGREDIENTS_QUERY, REMOVE_TO_MY_RECIPES_QUERY, GO_TO_COOKBOOK, NO_QUERY
	};

	/**
	 * Set by the add-to-cookbook, remove and cookbook menu actions before login or a server call.
	 * authentificationSucceeded and authentificationFailed switch on it and reset it to NO_QUERY.
	 */
	protected RecipeQueryState queryState = RecipeQueryState.NO_QUERY;

	protected RecipeTask downloadDataTask = null;

	/**
	 * Web URL of the selected recipe, used to build the request URL only when recipeIdentifier is
	 * null.
	 */
	protected String urlToRecipe = null;

	/**
	 * Identifier of the selected recipe. When it is non-null it is preferred over urlToRecipe for
	 * building the request URL, and it is also used to look up cookbook membership in
	 * onPrepareOptionsMenu.
	 */
	protected String recipeIdentifier = null;

	protected Recipe recipe = null;

	protected TextView recipeTextView = null;

	protected Handler h = null;

	protected ProgressBar pBar = null;

	protected ArrayList<String> costValue = null;

	protected ArrayList<String> difficultyValue = null;

	// ******* Properties for the Bar layout ********
	private boolean notifChanged = false;
	/**
	 * Labels shown in the notification dialog. Entry i goes with notifItemsKeys[i], so both arrays
	 * must have the same length and order.
	 */
	private String[] notifItems = null;
	private String[] notifItemsKeys = null;

	/**
	 * Inflates the custom tab indicator layout and sets its label. setupTab uses it for every tab
	 * built in dataToScreen.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	/**
	 * Group of the last clicked child. onResume re-expands this group after the list is rebuilt.
	 */
	private int groupSelected = 0;
	private AuthentificationHelper authentification = null;
	private AddToMyRecipeHelper addToMyRecipes = null;
	/**
	 * Cached in onPrepareOptionsMenu so onOptionsItemSelected can decide between adding the recipe
	 * and showing the deletion dialog.
	 */
	private boolean recipeInCookbook = false;

	private ProgressDialog deleteRecipePdialog = null;

	private SearchView searchView = null;

	private Thread loadingRecipeDateThread = null;

	/**
	 * Day groups of recently seen recipes. The group and child lists built for the adapter are
	 * indexed the same way, so onChildClick can map its positions straight back into this list.
	 */
	private ArrayList<RecipeCacheManager.RecipeGroup> recipes = null;

	/**
	 * Hand-off from onChildClick to loadRecipeData, which copies it into recipe.
	 */
	private Recipe recipeToLoad = null;

	/**
	 * Created with the activity, so it posts to the main thread. onChildClick relies on this so
	 * loadRecipeData runs on the UI thread.
	 */
	private android.os.Handler mHandler = new android.os.Handler();

	private AuthentificationHelper authenticate = null;

	// ********************* Activity life *********************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromOnCreate = true;
		setContentView(R.layout.historical);

		authentification = new AuthentificationHelper(this, this);

		addToMyRecipes = new AddToMyRecipeHelper(this);

		HISTORICAL_SHOULD_REFRESH = true;

		// The cost and level names must be set from this context before getCostName and
		// getLevelNames are read on the next lines.
		MCommon.getInstance(this).setLevelNamesAndCostNamesWithContext(this);
		costValue = MCommon.getInstance(this).getCostName();
		difficultyValue = MCommon.getInstance(this).getLevelNames();

		// manageHistoricalRecipes needs this list filled first, because it builds the adapter and
		// installs this activity as the child click listener.
		recipes = RecipeCacheManager.getInstance(this).getEveryLastSeenRecipes(this);
		manageHistoricalRecipes();

		// Open the first group and select its first recipe
		ExpandableListView lv = (ExpandableListView) findViewById(R.id.listExpandable);
		// Selects the newest entry automatically. After group 0 is expanded, child (0,0) sits at
		// flat position 1, right under the header at 0. Subtracting the first visible position (0
		// here) turns it into the view index 1, and performItemClick then reaches onChildClick
		// through the listener set in manageHistoricalRecipes.
		if (recipes != null && !recipes.isEmpty()) {
			lv.expandGroup(0);
			long packedPos = ExpandableListView.getPackedPositionForChild(0, 0);
			int flatPos = lv.getFlatListPosition(packedPos);
			int adjustedPos = flatPos - lv.getFirstVisiblePosition();
			View childToClick = lv.getChildAt(adjustedPos);
			lv.performItemClick(childToClick, flatPos, 0);
		}

		((TextView) findViewById(R.id.my_historical)).setTypeface(Typeface.createFromAsset(getAssets(), "Comfortaa 700.ttf"));

		// These two arrays are read by setNotificationDialog, loadNotifPref and saveTitlePref, so
		// the notification menu depends on them having been loaded here.
		notifItems = MCommon.getInstance(getApplicationContext()).getNotifItems();
		notifItemsKeys = MCommon.getInstance(getApplicationContext()).getNotifItemsKeys();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume, which adds the keep-screen-on flag, so the screen may sleep only
		// while the activity is not in front.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void onDestroy() {
		// The Batch lifecycle calls in onStart, onStop, onNewIntent and here are made only when
		// the application enables Batch.
		if (MarmitonTabApplication.getInstance().isBatchEnable()) {
			Batch.onDestroy(this);
		}

		// Asks any pending recipe download to cancel before the views and fields it would fill are
		// dropped below.
		if ((downloadDataTask != null)) {
			downloadDataTask.cancel(true);
			downloadDataTask = null;
		}
		if (recipeTextView != null) {
			recipeTextView.setKeepScreenOn(false);
		}
		recipeTextView = null;

		urlToRecipe = null;
		recipeIdentifier = null;

		recipe = null;

		h = null;
		pBar = null;
		// Releases the SocialSharing singleton that the Facebook menu action obtains with this
		// activity.
		SocialSharing.freeInstance();
		searchView = null;

		loadingRecipeDateThread = null;

		recipes = null;

		recipeToLoad = null;

		costValue = null;
		difficultyValue = null;

		mHandler = null;

		System.gc();
		System.gc();

		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		MCommon.getInstance(this);
		// Records the history screen with the analytics tracker each time the activity comes to
		// the front.
		AnalyticsTracker.sendScreen(this, "historic", "4");
		OnMarmitonSearchListener.getInstance(this, searchView);

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard if the search field had focus. searchView is null until
		// onCreateOptionsMenu succeeds, hence the check.
		if (mgr != null && searchView != null) {
			mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		}

		// On later resumes the list is rebuilt only when the static flag is set. Because onCreate
		// leaves the flag true, the first resume after returning from another screen always
		// reloads.
		if (!fromOnCreate) {
			if (HISTORICAL_SHOULD_REFRESH) {
				HISTORICAL_SHOULD_REFRESH = false;
				if (recipes != null && !recipes.isEmpty()) {
					recipes.clear();
				}
				recipes = RecipeCacheManager.getInstance(this).getEveryLastSeenRecipes(this);
				manageHistoricalRecipes();
			}
			ExpandableListView lv = (ExpandableListView) findViewById(R.id.listExpandable);
			// groupSelected is 0 until a child is clicked, so the first group is expanded by
			// default; the rebuilt list may have fewer groups than when it was clicked.
			groupSelected = Math.min(groupSelected, lv.getExpandableListAdapter().getGroupCount() - 1);
			// Example: if group 4 was clicked and the reload now yields 3 groups, the min gives 2
			// and the last group is expanded.
			lv.expandGroup(groupSelected);

		} else {
			fromOnCreate = false;
		}

	}

	protected void preparationNCookingTimeString(final String stringFromRecipe, final String catTitle, final int nbNextLine) {
		String sToInsert = null;

		if (stringFromRecipe != null) {
			sToInsert = catTitle + " " + stringFromRecipe;
		}

		if (sToInsert != null) {
			for (int i = 0; i < nbNextLine; i++) {
				sToInsert = sToInsert + "\n";
			}
		}
	}

	/**
	 * Fills the right panel from the current recipe and rebuilds the tab host. It is reached from
	 * endOperation or loadDataFromRecipeCacheData after recipe has been set.
	 */
	protected void dataToScreen() {
		String recipeIngredientsList = recipe.getRecipeIngredientsList();

		preparationNCookingTimeString(recipe.getPreparationTime(), getString(R.string.preparation_time), 1);
		preparationNCookingTimeString(recipe.getCookingTime(), getString(R.string.cooking_time), 2);

		if (recipeIngredientsList != null && !recipeIngredientsList.equalsIgnoreCase("null")) {
			recipeIngredientsList = recipeIngredientsList.replace("-", "");
			recipeIngredientsList.replace("<br>", "\n");

		}

		// Replaces the initial placeholder with the recipe panel the first time a recipe is shown.
		findViewById(R.id.historicalInitial).setVisibility(View.GONE);
		findViewById(R.id.recipe_layout_right).setVisibility(View.VISIBLE);

		recipeTextView.setText(recipe.getTitle() == null ? "" : recipe.getTitle());
		TabHost tabHost = getTabHost();

		// Removing the previous recipe's tabs first keeps each new selection from adding five more
		// tabs.
		tabHost.clearAllTabs();

		costValue = MCommon.getInstance(this).getCostName();
		difficultyValue = MCommon.getInstance(this).getLevelNames();

		String recipePreparation = "Préparation : " + recipe.getPreparationTime() + " min";

		String recipeCuisson = "Cuisson : " + recipe.getCookingTime() + " min";

		TextView recipeDishTypeTextView = (TextView) findViewById(R.id.recipe_dishtype_textview2);
		final String recipeDishString = recipe.getDishType();
		if (recipeDishString != null && !recipeDishString.equals("")) {
			recipeDishTypeTextView.setText(getString(R.string.dish_type) + recipeDishString);
			recipeDishTypeTextView.setVisibility(View.VISIBLE);
		} else {
			recipeDishTypeTextView.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.recipe_preparation)).setText(recipePreparation);
		((TextView) findViewById(R.id.recipe_cook)).setText(recipeCuisson);

		((TextView) findViewById(R.id.recipe_ingredients_list)).setText(recipe.getRecipeIngredientsList());

		TextView rateTextView = (TextView) findViewById(R.id.mark_textview);
		if (rateTextView != null) {
			// Amounts of 0 or 1 get the singular label, anything above 1 gets the plural.
			if (recipe.getAmountOfRate() <= 1) {
				rateTextView.setText(recipe.getAmountOfRate().toString() + " vote");
			} else {
				rateTextView.setText(recipe.getAmountOfRate().toString() + " votes");
			}
		}

		TextView priceTextView = (TextView) findViewById(R.id.price_textview);
		if (priceTextView != null) {
			String[] _costNames = getResources().getStringArray(R.array.cost_names);
			// Cost is 1-based and the names array is 0-based, so a cost of 3 shows _costNames[2].
			// The level lookup below uses the same offset.
			priceTextView.setText(_costNames[recipe.getCost().intValue() - 1]);
		}

		TextView difficultyTextView = (TextView) findViewById(R.id.difficulty_textview);
		if (difficultyTextView != null) {
			String[] _difficultyNames = getResources().getStringArray(R.array.level_names);
			difficultyTextView.setText(_difficultyNames[recipe.getLevel().intValue() - 1]);
		}

		LinearLayout ll = (LinearLayout) findViewById(R.id.recipeRateNote);
		// Shows one icon per unit of the value. With an average mark of 3 and five children,
		// children 0 to 2 are visible and 3 to 4 are invisible, so they keep their space. The
		// price and difficulty rows below use the same rule.
		for (int i = 0; i < ll.getChildCount(); i++) {
			if (i < recipe.getAverageMark()) {
				ll.getChildAt(i).setVisibility(View.VISIBLE);
			} else {
				ll.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}

		ll = (LinearLayout) findViewById(R.id.recipePrice);
		for (int i = 0; i < ll.getChildCount(); i++) {
			if (i < recipe.getCost()) {
				ll.getChildAt(i).setVisibility(View.VISIBLE);
			} else {
				ll.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}

		ll = (LinearLayout) findViewById(R.id.recipeDifficulty);
		for (int i = 0; i < ll.getChildCount(); i++) {
			if (i < recipe.getLevel()) {
				ll.getChildAt(i).setVisibility(View.VISIBLE);
			} else {
				ll.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}

		Intent intent = new Intent().setClass(HistoricalActivity.this, RecipeContentActivity.class);

		// The ingredients are shown in their own view, so that text is cut out of the full recipe
		// text before it goes to the recipe tab.
		String recipeContent = recipe.getRecipeIngredientsList() != null ? recipe.getRecipeTxt().replace(recipe.getRecipeIngredientsList(), "") : recipe.getRecipeTxt();

		intent.putExtra("RecipeContent", recipeContent);
		intent.putExtra("isBrandRecipe", recipe.isBrandRecipe());
		intent.putExtra("brandLogo", recipe.getBrandLogo());
		intent.putExtra("brandName", recipe.getBrandName());
		intent.putExtra("brandUrl", recipe.getBrandUrl());
		intent.putExtra("author", recipe.getAuthor());

		// First tab, the recipe text. It gets the brand and author extras read by
		// RecipeContentActivity.
		HistoricalActivity.this.setupTab(intent, new TextView(HistoricalActivity.this), getString(R.string.recipe), tabHost);

		intent = new Intent().setClass(HistoricalActivity.this, CommentContentWithGenericActivity.class);
		Bundle advicesBundle = new Bundle();
		advicesBundle.putString("RecipeId", recipe.getIdentifier());
		advicesBundle.putParcelableArrayList("AdviceArray", recipe.getAdvices());
		intent.putExtra("Advices", advicesBundle);
		HistoricalActivity.this.setupTab(intent, new TextView(HistoricalActivity.this), getString(R.string.opinions), tabHost);

		intent = new Intent().setClass(HistoricalActivity.this, AssociatedVideoListContentActivity.class);
		Bundle videosBundle = new Bundle();
		videosBundle.putParcelableArrayList("VideoArray", recipe.getAssociedVideos());
		intent.putExtra("Videos", videosBundle);
		HistoricalActivity.this.setupTab(intent, new TextView(HistoricalActivity.this), getString(R.string.associated_videos), tabHost);

		intent = new Intent().setClass(HistoricalActivity.this, AssociatedRecipeListContentActivity.class);
		Bundle relatedBundle = new Bundle();
		relatedBundle.putParcelableArrayList("RecipeArray", recipe.getRelatedRecipes());
		intent.putExtra("Recipes", relatedBundle);
		HistoricalActivity.this.setupTab(intent, new TextView(HistoricalActivity.this), getString(R.string.associated_recipes), tabHost);

		intent = new Intent().setClass(HistoricalActivity.this, SimilarRecipeListContentActivity.class);
		Bundle similarBundle = new Bundle();
		similarBundle.putParcelableArrayList("RecipeArray", recipe.getSimilarRecipes());
		intent.putExtra("Recipes", similarBundle);
		HistoricalActivity.this.setupTab(intent, new TextView(HistoricalActivity.this), getString(R.string.similar_recipes), tabHost);

		// Every tab switch is reported as the recipe screen to the analytics tracker.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				AnalyticsTracker.sendScreen(HistoricalActivity.this, "recipe", "3");

			}
		});

		// Always opens the recipe tab after a rebuild.
		tabHost.setCurrentTab(0);

	}

	/**
	 * tag is used both as the tab's id and as its label, and the tab's content is the activity
	 * started by the intent.
	 */
	private void setupTab(final Intent i, final View view, final String tag, TabHost tabHost) {
		View tabview = createTabView(tabHost.getContext(), tag);

		TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(i);

		tabHost.addTab(setContent);

	}

	private void dialogWithText(String msg) {
		MarmitonDialogBuilder builder = new MarmitonDialogBuilder(this);
		builder.setMessage(msg).setCancelable(true).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * RecipeTask callback. Content from the server is saved to the cache along with the task's
	 * root file and then shown. When there is no content, the cached copy is tried instead, and an
	 * error dialog appears only if there is no cache entry or the URL is malformed.
	 */
	@Override
	public void endOperation(RequestTask task) {
		if (task != null && task.getContent() != null) {
			recipe = (Recipe) task.getContent();

			if (recipe != null) {
				// When the recipe was reached through a URL, the identifier parsed from the
				// response is kept, so later menu actions and cookbook checks can use it.
				if (urlToRecipe != null) {
					recipeIdentifier = recipe.getIdentifier();
				}
				// save
				RecipeCacheManager.getInstance(this).saveRecipe(this, recipe,
						task.getRootFile());

				dataToScreen();
			} else {
				if (pBar != null) {
					pBar.setVisibility(View.GONE);
				}

				dialogWithText(task.getMsgException());
			}
		} else {

			// cache
			URL recipeURL;
			try {
				// Builds the URL the same way loadRecipeData does, so the cache is queried under
				// the same key the download used.
				if (recipeIdentifier != null) {
					recipeURL = MConfig.getInstance(this).urlToRecipeWithId(
							recipeIdentifier);
				} else {
					recipeURL = new URL(urlToRecipe);
				}

				// The last argument is false here, while loadRecipeData passes true for its first
				// lookup.
				RecipeCacheManager.RecipeCacheData data = RecipeCacheManager.getInstance(this)
						.getRecipeCacheAtURL(this, recipeURL, false);

				if (data != null) {
					loadDataFromRecipeCacheData(data);
				} else {
					if (pBar != null) {
						pBar.setVisibility(View.GONE);
					}
					if (task != null) {
						dialogWithText(task.getMsgException());
					} else {
						dialogWithText(getString(R.string.recipe_cant_be_downloaded));
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (pBar != null) {
					pBar.setVisibility(View.GONE);
				}
				dialogWithText(getString(R.string.recipe_cant_be_downloaded));
			}
		}
	}

	/**
	 * Parses the cached JSON into recipe and shows it. The payload may be wrapped in a "data"
	 * object, and only the first element of its "items" array is used. When the cache holds no
	 * JSON, the recipe is requested from the server instead.
	 */
	private void loadDataFromRecipeCacheData(RecipeCacheManager.RecipeCacheData data) {
		JSONObject j = data.getJSON(this);

		if (j != null) {
			// recipe is cleared first, so a JSONException leaves no recipe selected and nothing is
			// shown, rather than keeping the previous one.
			recipe = null;

			try {
				if (j.has("data")) {
					j = j.getJSONObject("data");
				}
				recipe = new Recipe(RecipeVariableNameFromRequest.getVariablesNameFrom("GetRecipeById"),
						j.getJSONArray("items").getJSONObject(0));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (recipe != null) {
				if (urlToRecipe != null) {
					recipeIdentifier = recipe.getIdentifier();
				}
				dataToScreen();
			}

		} else {
			URL recipeURL;
			try {
				if (recipeIdentifier != null) {
					recipeURL = MConfig.getInstance(this).urlToRecipeWithId(
							recipeIdentifier);
				} else {
					recipeURL = new URL(urlToRecipe);
				}

				getRecipeOnServer(recipeURL);
			} catch (MalformedURLException e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Marks the query as loading and starts a RecipeTask with this activity as delegate, so
	 * endOperation receives its result.
	 */
	protected void getRecipeOnServer(URL recipeURL) {
		queryState = RecipeQueryState.LOADING_RECIPE_DATA_QUERY;
		downloadDataTask = new RecipeTask(this, this, recipeURL);
		downloadDataTask.execute();
	}

	// *************************************** MENU ACTIONS HANDLING *********************************

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean res = false;
		if (item != null) {
			switch (item.getItemId()) {
			// The up button opens home through MIntent, while goto_home below clears the
			// activities above HomeActivity and finishes this one.
			case android.R.id.home:
				startActivity(MIntent.goToHome(this));
				res = true;
				break;

			case R.id.goto_home:
				Intent i = new Intent(this, HomeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				HistoricalActivity.this.finish();
				res = true;
				break;

			case R.id.home_notif_menu_button:
				setNotificationDialog();
				res = true;
			break;

			case R.id.home_connection:
				// Toggles login state. When logged out it opens the login dialog, and when logged
				// in it offers logout. The menu title is refreshed later through
				// invalidateOptionsMenu in the callbacks.
				if (!authentification.authentificate()) {
					authentification.setloginFromHomeState();
					authentification.showLoginDialog();
				} else {
					item.setTitle("Connexion");
					authentification.showLogoutDialog();
				}
				res = true;
				break;

			case R.id.historical_action_bar_email:
				Intent messIntent = new Intent(Intent.ACTION_SEND);
				messIntent.setType("text/html");
				// The shared text resource is split on "-" into at least three pieces. The recipe
				// title is put after the first piece and the recipe URL after the second.
				String[] splitMsg = getString(R.string.email_share_text).split("-");
				if (recipe != null) {
					String msg = splitMsg[0] + recipe.getTitle() + splitMsg[1] + recipe.getUrl() + splitMsg[2];
					messIntent.putExtra(Intent.EXTRA_TEXT, msg);
					messIntent.putExtra(Intent.EXTRA_SUBJECT, recipe.getTitle());
					startActivity(Intent.createChooser(messIntent, getString(R.string.share_with)));
				} else {
					Toast.makeText(this, getString(R.string.no_recipe_selected), Toast.LENGTH_SHORT).show();
				}
				res = true;

				break;

			case R.id.historical_action_bar_facebook:
				if (recipe != null) {
					// SocialSharing reads the title, URL and thumbnail back through the
					// FacebookSharer methods of this activity.
					SocialSharing.getInstance(this).shareFacebookContent(this);
				} else {
					Toast.makeText(this, getString(R.string.no_recipe_selected), Toast.LENGTH_SHORT).show();
				}

				res = true;

				break;

			case R.id.historical_add_to_my_cookbook:
				if (recipe != null) {
					if (!recipeInCookbook) {
						// The query state is set before login, so authentificationSucceeded can
						// open the add dialog once the user has logged in.
						queryState = RecipeQueryState.ADD_TO_MY_RECIPES_QUERY;

						if (authentification.authentificate()) {
							addToMyRecipes.showDialog();
						} else {
							authentification.setloginFromHomeState();
							authentification.showLoginDialog();
						}

					} else {
						showRecipeDeletionDialog();
					}

				} else {
					Toast.makeText(this, getString(R.string.no_recipe_selected), Toast.LENGTH_SHORT).show();
				}

				res = true;

				break;

			case R.id.historical_advanced_search:
				startActivity(MIntent.goToSearch(this));
				res = true;

				break;

			case R.id.historical_my_cookbook:
				// setloginFromCookbookState puts the helper in the state that
				// authentificationSucceeded checks before it opens the cookbook after login.
				queryState = RecipeQueryState.GO_TO_COOKBOOK;
				if (!authentification.authentificate()) {
					authentification.setloginFromCookbookState();
					authentification.showLoginDialog();
				} else {
					startActivity(MIntent.goToMyCookBook(this));
				}

				res = true;

				break;
			default:
				res = super.onOptionsItemSelected(item);
			break;
			}

		}
		return res;
	}

	/**
	 * Builds a multi-choice dialog from the stored notification flags. Each toggle is written to
	 * preferences at once, and the application is told only when OK is pressed after at least one
	 * change. Cancelling keeps the saved toggles without sending them.
	 */
	private void setNotificationDialog() {
		ArrayList<Boolean> valueArray = new ArrayList<Boolean>();
		for (int i = 0; i < notifItems.length; i++) {
			valueArray.add(loadNotifPref(getApplicationContext(), i));
		}
		boolean[] booleanArray = toPrimitiveArray(valueArray);

		MarmitonDialogBuilder builder = new MarmitonDialogBuilder(this);

		builder.setTitle(R.string.notification_dialog_title);

		builder.setIcon(R.drawable.icon);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (notifChanged) {
					postNotifParams();
					notifChanged = false;
				}

			}
		});
		builder.setCancelable(true);
		builder.setMultiChoiceItems(notifItems, booleanArray, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item, boolean isChecked) {
				saveTitlePref(getApplicationContext(), item, isChecked);
				notifChanged = true;
			}
		});
		builder.show();
	}

	public void postNotifParams() {
		((MarmitonTabApplication) getApplicationContext()).sendNotificationInformation();
	}

	private boolean loadNotifPref(Context context, int item) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A key with no stored value counts as enabled.
		boolean value = prefs.getBoolean(notifItemsKeys[item], true);
		return value;
	}

	private void saveTitlePref(Context context, int item, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefs_editor = prefs.edit();
		prefs_editor.putBoolean(notifItemsKeys[item], value);
		// commit writes synchronously, so a later loadNotifPref reads the new value.
		prefs_editor.commit();

	}

	/**
	 * Unboxes the flags for setMultiChoiceItems. loadNotifPref returns a primitive, so no element
	 * can be null.
	 */
	private boolean[] toPrimitiveArray(final List<Boolean> booleanList) {
		final boolean[] primitives = new boolean[booleanList.size()];
		int index = 0;
		for (Boolean object : booleanList) {
			primitives[index++] = object;
		}
		return primitives;
	}

	/**
	 * Runs each time the menu is shown, including after invalidateOptionsMenu in the callbacks. It
	 * refreshes the cookbook item's title and the recipeInCookbook flag.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem addToMyCookbookItem = menu.findItem(R.id.historical_add_to_my_cookbook);
		if (authentification.authentificate()) {
			recipeInCookbook = MCommon.getInstance(this).isRecipeInMyCookbook(recipeIdentifier);
			if (addToMyCookbookItem != null) {
				addToMyCookbookItem.setTitle(recipeInCookbook ? R.string.delete_from_my_cookbook : R.string.add_to_my_cookbook);
			}

		} else {
			addToMyCookbookItem.setTitle(R.string.add_to_my_cookbook);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res = false;
		MenuInflater menuInflater = getMenuInflater();
		try {
			menuInflater.inflate(R.menu.action_bar_historical, menu);

			// Keeps the SearchView so onResume can attach the search listener to it and hide the
			// keyboard.
			searchView = (SearchView) (menu.findItem(R.id.historical_action_bar_search)).getActionView();
			OnMarmitonSearchListener.setSearchViewProperty(this, searchView);

			// Text field inside the SearchView, looked up by its framework id
			int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			((TextView) searchView.findViewById(id)).setTextColor(Color.BLACK);

			MenuItem subMenu = null;

			subMenu = menu.findItem(R.id.home_connection
					);

			if (subMenu != null) {
				subMenu.setTitle(authentification.authentificate() ? getString(R.string.deconnection)
						: getString(R.string.connection));
			}
			res = true;
		} catch (Exception e) {
			// On any failure while setting up the menu, the method returns false, so the menu is
			// not shown, and the stale SearchView is dropped.
			searchView = null;
		}

		return res;
	}

	@Override
	protected void onStop() {
		if (MarmitonTabApplication.getInstance().isBatchEnable()) {
			Batch.onStop(this);
		}

		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (MarmitonTabApplication.getInstance().isBatchEnable()) {
			Batch.onNewIntent(this, intent);
		}

		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (MarmitonTabApplication.getInstance().isBatchEnable()) {
			Batch.onStart(this);

			// Set the language AND region.
			BatchUserProfile userProfile = Batch.getUserProfile();
			if (userProfile != null) {
				userProfile.setLanguage(Locale.getDefault().getLanguage());
				userProfile.setRegion(Locale.getDefault().getCountry());

				String userPseudo = AuthentificationHelper.getPseudo();
				userProfile.setCustomID(userPseudo);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Asks for confirmation before removing the current recipe from the cookbook. The removal runs
	 * through the authentication helper, and its outcome arrives in authentificationSucceeded or
	 * authentificationFailed under the REMOVE state.
	 */
	protected void showRecipeDeletionDialog() {
		if (recipe != null) {
			MarmitonDialogBuilder builder = new MarmitonDialogBuilder(this);
			builder.setMessage(String.format(getString(R.string.delete_recipe_question), recipe.getTitle())).setCancelable(true).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					queryState = RecipeQueryState.REMOVE_TO_MY_RECIPES_QUERY;

					String guidIdentifier = recipe.getGUID();
					// Dismisses any earlier progress dialog before replacing the only reference to
					// it.
					if (deleteRecipePdialog != null) {
						deleteRecipePdialog.dismiss();
					}

					deleteRecipePdialog = ProgressDialog.show(HistoricalActivity.this, "", getString(R.string.loading_please_wait), false);
					deleteRecipePdialog.setCancelable(true);
					deleteRecipePdialog.show();
					authentification.removeRecipe(guidIdentifier);

				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			builder.show();
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	// ******************************************* AuthentificationHelperDelegate
	// ***********************************************************

	@Override
	public void authentificationSucceeded(final AuthentificationHelper aH) {
		// Resumes the action recorded in queryState. A removal has no break, so after deleting the
		// recipe locally it also runs the GO_TO_COOKBOOK steps: it dismisses the helper's dialog,
		// shows the connection toast and opens the cookbook if the helper is in the cookbook login
		// state.
		switch (queryState) {
		case ADD_TO_MY_RECIPES_QUERY:
			addToMyRecipes.showDialog();
			queryState = RecipeQueryState.NO_QUERY;
			break;
		case REMOVE_TO_MY_RECIPES_QUERY:
			queryState = RecipeQueryState.NO_QUERY;
			if (deleteRecipePdialog != null) {
				deleteRecipePdialog.dismiss();
			}
			MCommon.getInstance(getApplicationContext()).removeRecipeFromMyRecipes(getApplicationContext(), recipe);
			Appirater_V4.checkAppirater(this, "appirater_delete_to_cookbook", BuildConfig.BUILD_STORE);

			deleteRecipePdialog = null;
			Toast.makeText(this, String.format(getString(R.string.delete_recipe), recipe.getTitle()), Toast.LENGTH_SHORT).show();
		case GO_TO_COOKBOOK:
			aH.dismissProgressiveDialog();
			Toast.makeText(this, R.string.connection_ok, Toast.LENGTH_SHORT).show();
			if (authentification.getCurrentState() == AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_FOR_COOKBOOK) {
				startActivity(MIntent.goToMyCookBook(this));

			}
			break;
		default:
			break;
		}
		// Rebuilds the menu so the connection and cookbook titles match the new state.
		invalidateOptionsMenu();

	}

	@Override
	public void authentificationFailed(final AuthentificationHelper aH, String msgException) {
		// Only a failed removal or a failed cookbook login is handled here. Any other query state
		// is left as it was.
		if (queryState == RecipeQueryState.REMOVE_TO_MY_RECIPES_QUERY) {
			queryState = RecipeQueryState.NO_QUERY;
			if (deleteRecipePdialog != null) {
				deleteRecipePdialog.dismiss();
			}
			deleteRecipePdialog = null;
			Toast.makeText(this, String.format(getString(R.string.delete_recipes_failed), recipe.getTitle()), Toast.LENGTH_SHORT).show();
		} else if (queryState == RecipeQueryState.GO_TO_COOKBOOK) {
			aH.dismissProgressiveDialog();
			if (msgException != null) {
				AuthentificationHelper.showExceptionDialog(this, msgException);
			}

		}

	}

	@Override
	public void authentificationCancel(final AuthentificationHelper aH) {
		queryState = RecipeQueryState.NO_QUERY;
	}

	@Override
	public void disconnectionSucceeded(final AuthentificationHelper aH) {
		queryState = RecipeQueryState.NO_QUERY;
		invalidateOptionsMenu();
	}

	// ******************************************* FacebookSharer ***********************************************************
	@Override
	public String getFacebookSharerTitle() {
		// Returns null when no recipe is selected. The Facebook menu action shares only when a
		// recipe exists.
		return recipe != null ? recipe.getTitle() : null;
	}

	@Override
	public String getFacebookSharerURL() {
		return recipe != null ? recipe.getUrl() : null;
	}

	@Override
	public String getFacebookSharerThumbnail() {
		return recipe != null ? recipe.getSmallURLPath() : null;
	}

	// ****************** AddToMyRecipeHelperDelegate
	// *******************************************************************

	@Override
	public void recipesAdded(AddToMyRecipeHelper aTMR) {
		Appirater_V4.checkAppirater(this, "appirater_add_to_cookbook", BuildConfig.BUILD_STORE);
		invalidateOptionsMenu();
		Toast.makeText(getApplicationContext(), recipe.getTitle() + " a été ajouté au carnet", Toast.LENGTH_LONG).show();
	}

	@Override
	public void recipesNotAdded(AddToMyRecipeHelper aTMR) {
		Toast.makeText(getApplicationContext(), recipe.getTitle() + " n'a pas été ajouté au carnet", Toast.LENGTH_LONG).show();
	}

	@Override
	public String getRecipeTitle() {
		// An empty string stands for no selection for AddToMyRecipeHelper, where the Facebook
		// getters above return null.
		return recipe != null ? recipe.getTitle() : new String("");
	}

	@Override
	public String getRecipeId() {
		return recipe != null ? recipe.getIdentifier() : new String("");
	}

	// ************************ AddToMyRecipeHelperDelegate end ***************************************

	// ************************************** adapter init methods
	// ***********************************************************

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Records the group for onResume and picks the recipe. The thread only posts to mHandler,
		// so loadRecipeData runs on the UI thread. Returning true marks the click as handled.
		groupSelected = groupPosition;

		recipeToLoad = recipes.get(groupPosition).getRecipe(childPosition);
		loadingRecipeDateThread = new Thread() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						loadRecipeData();
					}
				});
			}
		};
		loadingRecipeDateThread.start();
		return true;

	}

	/**
	 * One map per day group, with its date formatted in the default locale under the key bound to
	 * the group row. A null input gives null.
	 */
	private List<HashMap<String, String>> createGroupList(final ArrayList<RecipeCacheManager.RecipeGroup> recipes) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		if (recipes == null) {
			result = null;
		} else {
			int nbElement = recipes.size();
			int i;

			RecipeCacheManager.RecipeGroup tmpRecipeGroup;
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM yyyy");

			for (i = 0; i < nbElement; i++) {
				tmpRecipeGroup = recipes.get(i);
				HashMap<String, String> m = new HashMap<String, String>();
				m.put("Group Item", sdf.format(tmpRecipeGroup.getDate()));
				result.add(m);
			}
		}
		return result;
	}

	/**
	 * Flattens a recipe into the string map used for one history row. A missing average mark
	 * becomes an empty string.
	 */
	protected Map<String, ?> recipeToMap(final Recipe r) {
		Map<String, String> item = new HashMap<String, String>();

		item.put("recipeId", r.getIdentifier());
		item.put("title", r.getTitle());
		item.put("dishType", r.getDishType());
		item.put("rateNumber", r.getAmountOfRate().toString());
		item.put("mark", r.getAverageMark() == null ? "" : r.getAverageMark().toString());

		item.put("thumbnailPicture", r.getSmallURLPath());

		return item;

	}

	/**
	 * Builds one list of recipe maps per group, in the same order as createGroupList, so group i
	 * here matches header i there.
	 */
	private List createChildList(final ArrayList<RecipeCacheManager.RecipeGroup> recipes) {
		ArrayList<ArrayList<Map<?, ?>>> result = new ArrayList<ArrayList<Map<?, ?>>>();
		if (recipes == null) {
			result = null;
		} else {
			int nbElement = recipes.size();
			int i;

			RecipeCacheManager.RecipeGroup tmpRecipeGroup;

			for (i = 0; i < nbElement; i++) {
				tmpRecipeGroup = recipes.get(i);

				ArrayList<Map<?, ?>> secList = new ArrayList<Map<?, ?>>();
				int nbSubElement = tmpRecipeGroup.getNbElement();
				Map<?, ?> elementForList;
				Recipe tmpRecipe;
				int n;
				for (n = 0; n < nbSubElement; n++) {
					tmpRecipe = tmpRecipeGroup.getRecipe(n);
					elementForList = recipeToMap(tmpRecipe);
					secList.add(elementForList);
				}

				result.add(secList);
			}
		}
		return result;
	}

	/**
	 * Makes recipeToLoad the current recipe and prepares the title and progress views. It then
	 * shows the cached copy if one exists and is not outdated, and otherwise downloads the recipe.
	 */
	private void loadRecipeData() {
		recipe = recipeToLoad;

		h = new Handler();

		pBar = (ProgressBar) findViewById(R.id.progress_bar_loading_screen);

		recipeTextView = (TextView) findViewById(R.id.recipe_title_textview);
		recipeTextView.setTypeface(Typeface.createFromAsset(getAssets(), "Comfortaa 700.ttf"));

		if (recipeTextView != null) {
			// Keeps the screen on while the title view is shown. onDestroy turns this off.
			recipeTextView.setKeepScreenOn(true);
		}

		getIntent();

		recipeIdentifier = recipe.getIdentifier();

		urlToRecipe = recipe.getUrl();

		try {
			URL recipeURL;
			if (recipeIdentifier != null) {
				recipeURL = MConfig.getInstance(this).urlToRecipeWithId(recipeIdentifier);
			} else {
				recipeURL = new URL(urlToRecipe);
			}

			RecipeCacheManager.RecipeCacheData data = RecipeCacheManager.getInstance(this).getRecipeCacheAtURL(this, recipeURL, true);

			// A missing or outdated cache entry leads to a server request. Only a fresh entry is
			// shown directly.
			if (data == null || data.getIsOutDated()) {
				getRecipeOnServer(recipeURL);
			} else {
				loadDataFromRecipeCacheData(data);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	// ooooOOOOoooo FOR GROUP STUFF oooooOOOOooooo

	public void onGroupExpand(int groupPosition) {
		try {
			System.out.println("Group exapanding Listener => groupPosition = " + groupPosition);
		} catch (Exception e) {
			System.out.println(" groupPosition Errrr +++ " + e.getMessage());
		}
	}

	/**
	 * Installs the adapter only when there is at least one group, so an empty history leaves the
	 * list without an adapter. The group and child lists come from the same recipes list, so their
	 * indices match.
	 */
	private void manageHistoricalRecipes() {
		if (recipes != null && recipes.size() > 0) {
			ExpandListAdapter mNewAdapter = new ExpandListAdapter(this, createGroupList(recipes), R.layout.group_row, new String[] { "Group Item" }, new int[] { R.id.row_name },

			createChildList(recipes), R.layout.historical_recipe_cell, new String[] { "Sub Item" }, new int[] { R.id.grp_child });

			ExpandableListView expandableList = (ExpandableListView) findViewById(R.id.listExpandable);
			expandableList.setAdapter(mNewAdapter);
			expandableList.setOnChildClickListener(HistoricalActivity.this);

			expandableList.setGroupIndicator(null);
			expandableList.setGroupIndicator(getResources().getDrawable(R.drawable.expander_group));

		}
	}

}
