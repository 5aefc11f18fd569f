/*
 * Shows the signed-in user's saved recipes as a category list (this ListActivity's list) beside a
 * grid of the recipes in the selected category. Category data comes either from
 * AuthentificationHelper retrieval or from MCommon's cached, category-sorted recipes into
 * recipesCategory. manageHistoricalRecipes turns that into list rows, and a simulated click on the
 * remembered row (default 0) fills the grid through onListItemClick. The helper answers through
 * the delegate callbacks, where the state field and recipeToRemove decide whether a fetch, a login
 * or a deletion is being completed. A static flag set from elsewhere forces a reload on the next
 * resume, and ads and Batch lifecycle calls are driven from the lifecycle methods.
 */
package com.calvifen.marmiton.tablet;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperDelegate;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperState;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MIntent;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;
import com.calvifen.marmiton.tablet.datas.Recipe;
import com.calvifen.marmiton.tablet.datas.RecipeCategory;
import com.calvifen.marmiton.tablet.listadapter.RecipeCategoryListAdapter;
import com.calvifen.marmiton.tablet.listadapter.RecipeSearchGridListAdapter;
import com.calvifen.marmiton.tablet.listener.OnMarmitonSearchListener;
import com.calvifen.marmiton.tablet.utils.AnalyticsTracker;
import com.calvifen.marmiton.tablet.utils.MarmitonDialogBuilder;
import com.calvifen.marmiton.tablet.utils.SmartAdServerAction;
import com.batch.android.Batch;
import com.batch.android.BatchUserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

/**
 * The activity is its own authentication delegate and its own click and long-click listener for
 * the recipe grid, so all asynchronous results and grid gestures funnel into the methods below and
 * share its fields.
 */
public class MyCookBookActivity extends ListActivity implements AuthentificationHelperDelegate,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Static, so it outlives any single instance: a notification sent while this screen is not
	 * alive still forces a reload on the next onResume. It is reset in onResume and in
	 * authentificationSucceeded when no fetch or login is pending.
	 */
	public static boolean MYCOOKBOOK_SHOULD_REFRESH = false;

	public static void userDidConnectNotification() {
		MYCOOKBOOK_SHOULD_REFRESH = true;
	}

	public static void notifyAddingRecipe() {
		MYCOOKBOOK_SHOULD_REFRESH = true;
	}

	/**
	 * Ad loader created at the end of onCreate; onResume and authentificationSucceeded set its ids
	 * and load, and onDestroy releases it.
	 */
	private SmartAdServerAction sasAction;

	protected LinearLayout connectedLayout = null;
	protected ArrayList<String> costValue = null;
	protected ArrayList<String> difficultyValue = null;

	protected ProgressDialog dialog = null;

	/**
	 * Recipe chosen by a long-press and awaiting removal. While it is non-null, the next
	 * authentication callback is treated as the outcome of the deletion rather than of a login or
	 * fetch.
	 */
	protected Recipe recipeToRemove = null;

	protected Handler handler = null;

	/**
	 * Row last clicked in the category list; -1 means none. Every simulated click maps a negative
	 * value to row 0 (e.g. -1 gives 0, 3 stays 3), and disconnection resets it to -1.
	 */
	protected int recipeCategoryPosition = -1;
	/**
	 * True from onCreate until onResume performs the first simulated category click, so the
	 * initial grid fill happens once.
	 */
	protected boolean comeFromInitialisation = false;

	private SearchView searchView = null;

	private ArrayList<RecipeCategory> recipesCategory = null;

	private AuthentificationHelper authenticate = null;

	private View loadingView = null;

	private GridView gridview = null;

	private TextView noRecipeTextView = null;

	/**
	 * Set by onRestart so the following onResume calls loadAdWakeUp instead of loadAd; cleared
	 * after each resume.
	 */
	private boolean wakeUp = false;

	/**
	 * Records which helper work is still pending so authentificationSucceeded can pick the
	 * follow-up: RETRIEVING_MY_RECIPES means a recipe fetch, LOGGING_IN means a login, NONE means
	 * nothing.
	 */
	private AuthentificationHelperState state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_cookbook);

		comeFromInitialisation = true;

		handler = new Handler();

		authenticate = new AuthentificationHelper(this, this);

		noRecipeTextView = (TextView) findViewById(R.id.my_cookbook_no_recipe_textview);

		MCommon.getInstance(this).setLevelNamesAndCostNamesWithContext(this);

		costValue = MCommon.getInstance(this).getCostName();
		difficultyValue = MCommon.getInstance(this).getLevelNames();

		// A non-forced retrieval may return the recipes at once; a null result means they arrive
		// later, so the state is left at RETRIEVING_MY_RECIPES for authentificationSucceeded to
		// finish the load.
		if (authenticate.authentificate()) {

			state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_RECIPES;

			recipesCategory = authenticate.retrieveMyRecipesSortByCategory(false);

			if (recipesCategory != null) {
				state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_NONE;
			}

		}

		loadingView = findViewById(R.id.my_cookbook_loading_layout);

		gridview = (GridView) findViewById(R.id.my_cookbook_gridview);
		gridview.setOnItemClickListener(this);
		gridview.setOnItemLongClickListener(this);

		connectedLayout = (LinearLayout) findViewById(R.id.cookbook_recipes_layout);

		TextView myCookbookTV = (TextView) findViewById(R.id.my_cookbook_title);
		myCookbookTV.setTypeface(Typeface.createFromAsset(getAssets(), "Comfortaa 700.ttf"));

		// Checked again after the views are looked up, because refreshingMyRecipe and
		// manageHistoricalRecipes need loadingView and the list.
		if (authenticate.authentificate()) {

			loadingView.setVisibility(View.GONE);

			// Opens a progress dialog. manageHistoricalRecipes closes it at once when data is
			// already present; otherwise it stays up until a callback delivers the recipes.
			refreshingMyRecipe();

			if (recipesCategory != null) {
				manageHistoricalRecipes();
			}
			

		}
		else {

			// Not connected: the loading layout stays visible in place of the cookbook.
			loadingView.setVisibility(View.VISIBLE);
		}
		
		sasAction = new SmartAdServerAction(this);
	}

	/**
	 * Only when authenticated, cancels any existing progress dialog and opens a fresh
	 * indeterminate one, so at most one is on screen. It is closed by manageHistoricalRecipes or
	 * dismissed in the deletion branches of the callbacks.
	 */
	private void refreshingMyRecipe() {

		if (authenticate.authentificate()) {

			if (dialog != null) {
				dialog.cancel();
			}
			dialog = null;

			dialog = ProgressDialog.show(MyCookBookActivity.this, "", getString(R.string.loading_please_wait), true);

			loadingView.setVisibility(View.GONE);
		}

	}

	/**
	 * Replaces the grid with a message; used when there are no categories to list.
	 */
	private void showNoRecipe(String Text) {
		gridview.setVisibility(View.GONE);
		noRecipeTextView.setVisibility(View.VISIBLE);
		noRecipeTextView.setText(Text);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		boolean result = false;

		MenuInflater menuInflater = getMenuInflater();

		try {
			menuInflater.inflate(R.menu.action_bar_cookbook, menu);

			searchView = (SearchView) menu.findItem(R.id.cookbook_action_bar_search).getActionView();
			// The SearchView's inner text field has no public id, so its platform id is looked up
			// by name at runtime to make the typed text black.
			int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			TextView textView = (TextView) searchView.findViewById(id);
			textView.setTextColor(Color.BLACK);

			OnMarmitonSearchListener.setSearchViewProperty(this, searchView);
			result = true;

		}
		catch (Exception e) {
			searchView = null;
			result = false;
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;

		if (item == null) {
			bResult = false;
		}
		else {
			switch (item.getItemId()) {
				case android.R.id.home:
					startActivity(MIntent.goToHome(this));
					break;

				// Unlike android.R.id.home, this clears the activities above Home from the stack
				// and finishes this screen.
				case R.id.goto_home:
					Intent intent = new Intent(this, HomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(intent);
					finish();
					break;

				case R.id.cookbook_advanced_search:
					startActivity(MIntent.goToSearch(this));
					break;

				case R.id.cookbook_historical:
					startActivity(MIntent.goToHistorical(this));
					break;

				default:
					bResult = super.onOptionsItemSelected(item);
					break;
			}
		}

		return bResult;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	protected void onResume() {

		super.onResume();

		MCommon.getInstance(this);

		AnalyticsTracker.sendScreen(this, "cookbook", "2");

		// On the first resume the menu may not be built yet, so searchView can still be null here.
		OnMarmitonSearchListener.getInstance(this, searchView);

		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (mgr != null && searchView != null) {
			mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		}

		if (authenticate.authentificate()) {

			if (connectedLayout != null) {
				connectedLayout.setVisibility(View.VISIBLE);
			}

			// Forced reload: old categories are cleared and the grid blanked before a forced
			// retrieval (true) is requested.
			if (MYCOOKBOOK_SHOULD_REFRESH) {

				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}

				MYCOOKBOOK_SHOULD_REFRESH = false;

				if (recipesCategory != null && !recipesCategory.isEmpty()) {

					recipesCategory.clear();

					if (gridview != null) {
						gridview.setAdapter(null);
						gridview.setVisibility(View.INVISIBLE);
					}

				}

				state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_RECIPES;

				recipesCategory = authenticate.retrieveMyRecipesSortByCategory(true);

				// A non-null result arrived synchronously: each category's recipes are sorted by
				// title ignoring case, the list is rebuilt and the remembered row is clicked to
				// refill the grid. On null, a progress dialog is shown and
				// authentificationSucceeded completes the load under RETRIEVING_MY_RECIPES.
				if (recipesCategory != null) {
					for (RecipeCategory cat : recipesCategory) {
						Collections.sort(cat.getRecipes(), new Comparator<Recipe>() {
							public int compare(Recipe lhs, Recipe rhs) {
								return (lhs.getTitle().compareToIgnoreCase(rhs.getTitle()));
							}
						});

					}

					state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_NONE;
					
					manageHistoricalRecipes();

					// Cleared so the first-resume block below does not issue a second click.
					comeFromInitialisation = false;

					ListView l = getListView();

					l.performItemClick(l, ((recipeCategoryPosition < 0) ? 0 : recipeCategoryPosition),
							l.getItemIdAtPosition(((recipeCategoryPosition < 0) ? 0 : recipeCategoryPosition)));

				}
				else {
					refreshingMyRecipe();
				}
				

			}

			// First resume after onCreate with data already loaded: clicking the remembered row
			// (row 0 at first) fills the grid.
			if (comeFromInitialisation && recipesCategory != null) {

				comeFromInitialisation = false;

				ListView l = getListView();

				l.performItemClick(l, ((recipeCategoryPosition < 0) ? 0 : recipeCategoryPosition),
						l.getItemIdAtPosition(((recipeCategoryPosition < 0) ? 0 : recipeCategoryPosition)));

			}
			

		}
		else {

			if (connectedLayout != null) {
				connectedLayout.setVisibility(View.GONE);
			}

			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
			}
		}
		
		// Ad ids are set again on every resume, and wakeUp picks the load variant once.
		sasAction.setSmartIds(((MarmitonTabApplication)getApplicationContext()).getSmartIdsCookbook());
		if(wakeUp){
			sasAction.loadAdWakeUp();
		}else{
			sasAction.loadAd();
		}
		wakeUp = false;
		

	}

	/**
	 * Closes the progress dialog and builds one list row per category in the same order, so list
	 * position i always matches recipesCategory.get(i), which onListItemClick relies on. A null or
	 * empty list shows the internal error message instead.
	 */
	private void manageHistoricalRecipes() {

		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}

		if ((recipesCategory != null) && (recipesCategory.size() > 0)) {

			// The old adapter is detached before the new one is built.
			setListAdapter(null);

			Iterator<RecipeCategory> itR = recipesCategory.iterator();

			ArrayList<RecipeCategory.RecipeCategoryListData> rD = new ArrayList<RecipeCategory.RecipeCategoryListData>();

			while (itR.hasNext()) {
				RecipeCategory tmpRC = itR.next();
				rD.add(tmpRC.toRecipeCategoryListData());
			}

			setListAdapter(new RecipeCategoryListAdapter(MyCookBookActivity.this, R.layout.recipe_cache_layout, rD));
		}
		else {

			// Aucune recette
			showNoRecipe(getString(R.string.internal_error));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When Batch is enabled, its session starts and the user profile gets the default locale's
		// language and country plus the helper's pseudo as custom ID.
		if (MarmitonTabApplication.getInstance().isBatchEnable()) {
			Batch.onStart(this);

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
	protected void onStop() {
		// Batch is stopped before the platform's onStop runs.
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
	protected void onRestart() {
		// A restart comes before the next onResume, which reads this flag to choose the ad wake-up
		// load.
		super.onRestart();
		
		wakeUp = true;
	}

	@Override
	protected void onDestroy() {
		if (MarmitonTabApplication.getInstance().isBatchEnable()) {
			Batch.onDestroy(this);
		}

		// Adapters are detached and view and data references dropped before the platform's
		// onDestroy; the ad loader is released last.
		setListAdapter(null);

		if (gridview != null) {// Cleanup
			gridview.setAdapter(null);
		}

		gridview = null;
		searchView = null;
		recipesCategory = null;
		loadingView = null;
		costValue = null;
		difficultyValue = null;

		if (recipesCategory != null) {
			recipesCategory.clear();
		}

		recipesCategory = null;

		System.gc();

		super.onDestroy();
		
		sasAction.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, long id) {
		// Reached both by real taps and by the performItemClick calls elsewhere. The position is
		// stored first so later reloads return to this category.
		super.onListItemClick(l, v, position, id);

		recipeCategoryPosition = position;

		final ListAdapter lAdapter = l.getAdapter();

		// Posted to the main-thread handler, so the grid is rebuilt after the current click
		// dispatch finishes.
		handler.post(new Runnable() {

			public void run() {

				if (lAdapter instanceof RecipeCategoryListAdapter) {

					if (recipesCategory != null) {

						RecipeCategory rC = null;

						// A position past the end of recipesCategory leaves rC null, which shows
						// the error dialog below.
						if (position < recipesCategory.size()) {
							rC = recipesCategory.get(position);
						}

						// The previous grid adapter is emptied and detached before a new one is
						// attached.
						if (gridview != null) {// cleanup

							final ListAdapter gridAdapter = gridview.getAdapter();

							if (gridAdapter != null) {
								((RecipeSearchGridListAdapter) gridAdapter).clear();
								gridview.setAdapter(null);
							}

						}

						System.gc();

						if (rC != null) {
							// Recipes are sorted in place by title, ignoring case, matching the
							// order used in onResume.
							if (rC.getNbElement() > 0) {

								ArrayList<Recipe> recipes = rC.getRecipes();

								Collections.sort(recipes, new Comparator<Recipe>() {
									public int compare(Recipe lhs, Recipe rhs) {
										return (lhs.getTitle().compareToIgnoreCase(rhs.getTitle()));
									}
								});

								gridview.setAdapter(new RecipeSearchGridListAdapter(MyCookBookActivity.this,
										R.layout.search_recipe_cell, recipes, false));
								gridview.setVisibility(View.VISIBLE);
								noRecipeTextView.setVisibility(View.GONE);
							}
							else {
								gridview.setVisibility(View.GONE);

								noRecipeTextView.setText(getString(R.string.no_recipe_in_cookbook));
								noRecipeTextView.setVisibility(View.VISIBLE);
							}

							// The clicked row is given to the category adapter and a redraw is
							// requested, so its highlight follows the selection.
							loadingView.setVisibility(View.GONE);
							connectedLayout.setVisibility(View.VISIBLE);

							((RecipeCategoryListAdapter) lAdapter).setSelectedindexCategory(position);
							((RecipeCategoryListAdapter) lAdapter).notifyDataSetChanged();

						}
						else {

							final MarmitonDialogBuilder builder = new MarmitonDialogBuilder(MyCookBookActivity.this);

							builder
									.setMessage(getString(R.string.internal_error))
									.setCancelable(true)
									.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
										// Both buttons only close the dialog.
										public void onClick(DialogInterface dialog, int id) {

										}
									})
									.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

										}
									});
							builder.show();

						}

					}
					else {

						// No category data yet: the cookbook layout is just revealed.
						loadingView.setVisibility(View.GONE);
						connectedLayout.setVisibility(View.VISIBLE);
					}

				}

			}
		});

	}

	@Override
	public void authentificationSucceeded(AuthentificationHelper helper) {
		sasAction.setSmartIds(((MarmitonTabApplication)getApplicationContext()).getSmartIdsCookbook());
		sasAction.loadAd();
		
		// Deletion result: the recipe is removed from MCommon's store and the categories are read
		// back from it.
		if (recipeToRemove != null) {

			MCommon.getInstance(this).removeRecipeFromMyRecipes(this, recipeToRemove);
			recipesCategory = MCommon.getInstance(this).getMyRecipesSortByCategory();

			// Dismisses the dialog opened by refreshingMyRecipe in the confirm handler of
			// onItemLongClick.
			dialog.dismiss();
			dialog = null;

			if (recipeCategoryPosition >= 0 && gridview != null && ((gridview.getAdapter()) != null)) {

				RecipeCategory.RecipeCategoryListData item = ((RecipeCategoryListAdapter) getListAdapter())
						.getItem(recipeCategoryPosition);

				// The selected row's count drops by one, e.g. 3 becomes 2. When it reaches 0 the
				// grid is swapped for the empty-cookbook message.
				int nb = item.getNbRecipes() - 1;
				item.setNbRecipes(nb);

				((RecipeCategoryListAdapter) getListAdapter()).notifyDataSetChanged();

				((RecipeSearchGridListAdapter) gridview.getAdapter()).remove(recipeToRemove);
				((RecipeSearchGridListAdapter) gridview.getAdapter()).notifyDataSetChanged();

				Toast.makeText(this, String.format(getString(R.string.delete_recipe), recipeToRemove.getTitle()), Toast.LENGTH_SHORT)
						.show();

				if (nb <= 0) {
					gridview.setVisibility(View.GONE);

					noRecipeTextView.setText(getString(R.string.no_recipe_in_cookbook));
					noRecipeTextView.setVisibility(View.VISIBLE);
				}
			}

			recipeToRemove = null;
		}
		else {

			if (connectedLayout != null) {
				connectedLayout.setVisibility(View.VISIBLE);
			}

			if (gridview != null) {
				gridview.setVisibility(View.VISIBLE);
			}

			// A pending fetch has completed, so the recipes are read from MCommon, the list is
			// rebuilt and the remembered row is clicked.
			if (state == AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_RECIPES) {

				state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_NONE;

				recipesCategory = MCommon.getInstance(this).getMyRecipesSortByCategory();

				manageHistoricalRecipes();

				ListView l = getListView();

				l.performItemClick(l, ((recipeCategoryPosition < 0) ? 0 : recipeCategoryPosition), l
						.getItemIdAtPosition(((recipeCategoryPosition >= 0) ? recipeCategoryPosition : 0)));

			}
			else if (state == AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN) {

				loadingView.setVisibility(View.GONE);

				state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_RECIPES;

				recipesCategory = MCommon.getInstance(this).getMyRecipesSortByCategory();

				if (recipesCategory != null) {

					state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_NONE;

					manageHistoricalRecipes();

					ListView l = getListView();

					l.performItemClick(l, ((recipeCategoryPosition < 0) ? 0 : recipeCategoryPosition), l
							.getItemIdAtPosition(((recipeCategoryPosition >= 0) ? recipeCategoryPosition : 0)));

				}
				else {

					refreshingMyRecipe();

					ArrayList<Recipe> recipes = authenticate.retrieveMyRecipes(false);

					if (recipes != null) {

						recipesCategory = MCommon.sortRecipeByCategory();

						state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_NONE;

						manageHistoricalRecipes();

						ListView l = getListView();

						l.performItemClick(l, ((recipeCategoryPosition < 0) ? 0 : recipeCategoryPosition), l
								.getItemIdAtPosition(((recipeCategoryPosition >= 0) ? recipeCategoryPosition : 0)));

					}
					else {

						refreshingMyRecipe();

						state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_RECIPES;

						authenticate.retrieveMyRecipes(true);
					}

				}
				

			}
			else if (MyCookBookActivity.MYCOOKBOOK_SHOULD_REFRESH) {
				MYCOOKBOOK_SHOULD_REFRESH = false;
			}

		}

		// Makes the system call onCreateOptionsMenu again after the connection change.
		invalidateOptionsMenu();

	}

	@Override
	public void authentificationFailed(AuthentificationHelper helper, String msgException) {

		// Failed deletion: the progress dialog is closed, the failure is shown and the pending
		// recipe forgotten.
		if (recipeToRemove != null) {

			dialog.dismiss();
			dialog = null;

			Toast.makeText(this, String.format(getString(R.string.delete_recipes_failed), recipeToRemove.getTitle()), Toast.LENGTH_SHORT)
					.show();

			recipeToRemove = null;

		}
		else {

			// Any other failure means the next success is handled as a completed login.
			state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN;
		}
	}

	@Override
	public void authentificationCancel(AuthentificationHelper helper) {

		state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN;

	}

	@Override
	public void disconnectionSucceeded(AuthentificationHelper helper) {

		state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN;
		// Back to -1 so the next load starts from the first category.
		recipeCategoryPosition = -1;

		invalidateOptionsMenu();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Grid taps open the recipe screen, passing the recipe's identifier under "recipeId".
		Recipe recipe = ((RecipeSearchGridListAdapter) parent.getAdapter()).getItem(position);
		if (recipe != null) {

			Intent intent = new Intent(MyCookBookActivity.this, RecipeActivity.class);

			intent.putExtra("recipeId", recipe.getIdentifier());
			startActivity(intent);

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {

		boolean bResult = false;

		if (adapterView.getAdapter() instanceof RecipeSearchGridListAdapter) {

			int indexRecipeToRemove = position;
			// Remembered in recipeToRemove because the removal finishes asynchronously in
			// authentificationSucceeded or authentificationFailed.
			recipeToRemove = (Recipe) gridview.getItemAtPosition(indexRecipeToRemove);

			final MarmitonDialogBuilder builder = new MarmitonDialogBuilder(this);

			builder.setMessage(String.format(getString(R.string.delete_recipe_question), recipeToRemove.getTitle())).setCancelable(true)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// Confirming shows the progress dialog and asks the helper to remove
							// the recipe by its GUID.
							String guidIdentifier = recipeToRemove.getGUID();
							
							refreshingMyRecipe();
							
							authenticate.removeRecipe(guidIdentifier);
						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Both the cancel button and dismissing the dialog clear the pending
							// recipe, so later callbacks are not treated as deletions.
							recipeToRemove = null;
							dialog.cancel();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							recipeToRemove = null;
						}
					});

			builder.show();

			// Returning true consumes the long-press, so no ordinary item click follows.
			bResult = true;

		}

		return bResult;

	}
}
