package com.calvifen.marmiton.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.android.world.management.data2.PaginationContentManager;
import com.calvifen.marmiton.tablet.backgroundtasks.RecipeListTask;
import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperDelegate;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperState;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.common.MIntent;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;
import com.calvifen.marmiton.tablet.datas.Recipe;
import com.calvifen.marmiton.tablet.listadapter.RecipeSearchGridListAdapter;
import com.calvifen.marmiton.tablet.utils.AnalyticsTracker;
import com.calvifen.marmiton.tablet.utils.MarmitonDialogBuilder;
import com.calvifen.marmiton.tablet.utils.SmartAdServerAction;
import com.calvifen.marmiton.tablet.utils.UrlGenerator;
import com.batch.android.Batch;
import com.batch.android.BatchUserProfile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the delegate for its own helpers: RequestTaskDelegate receives each finished fetch in
 * endOperation, PaginationContentManager asks for the next page through launchNewPageContent, and
 * one seek bar listener serves both the cost and the difficulty bars.
 */
public class SearchActivity extends Activity implements RequestTaskDelegate,
		PaginationContentManager, AdapterView.OnItemClickListener,
		SeekBar.OnSeekBarChangeListener, AuthentificationHelperDelegate {

	/**
	 * Intent extra holding a keyword passed in from another screen; whether it is present decides
	 * which branch manageLoadingSearchContent takes.
	 */
	public static final String SIMPLE_SEARCH_KEY_WORD_KEY = "keyword";
	/**
	 * Intent extra holding the base search URL that paging parameters are appended to when a
	 * keyword is passed in.
	 */
	public static String SIMPLE_SEARCH_PATTERN_KEY = "searchURL";

	/** ************************************************************************************************************* */
	/** ************************************************************************************************************* */
	/** ***************************************COMMUN* */
	/** ************************************************************************************************************* */
	/** ************************************************************************************************************* */

	private final int nbRecipePerWave = 20;
	/**
	 * Base query URL with no paging parameters; generateNextWaveUrl appends "&ItemsPerPage=" and
	 * "&StartIndex=" to it, and replaying a recent search gets it back by cutting the stored URL
	 * at "&ItemsPerPage=".
	 */
	private String pattern = null; // Pattern with planed parameters for futur
									// uses****
	private String nextWaveURL = null; // Next wave intended to be instantiated
	/**
	 * Number of recipes appended so far for the current query; reset to 0 before each new query,
	 * used as StartIndex minus one, and its value 0 marks the first page in endOperation.
	 */
	private int currentNbRecipe = 0; // Current loaded number of recipes****
	private GridView gridView = null; // Grid view where to load and display
										// recipes****
	private RecipeListTask gridTask = null; // Task to run inChrono to load data
	/**
	 * Shows the current search keyword, or the author's name for an author list.
	 */
	private TextView keyWordTextView = null;
	/**
	 * Total result count reported by the last finished RecipeListTask; endOperation stops
	 * appending once it would be exceeded.
	 */
	private int nbTotalItems;
	private TextView resultForSearchTextView;
	/**
	 * Stays null until the first page arrives, when endOperation creates it;
	 * manageLoadingSearchContent sets it back to null so the next results get a fresh adapter.
	 */
	private RecipeSearchGridListAdapter adapter = null; // Adapté pour la charge
														// des recettes****
	private ProgressBar pBar = null; // Progress Bar
	/**
	 * Enabled only while the keyword is non-null and non-empty; every filter listener re-checks
	 * this rule.
	 */
	private Button searchButton = null; // Button to start the advanced search.
										// Can stay grey if content
											// filter, spinner, etc .... are not
											// correctly set
	private String[] notifItems = null;
	/**
	 * Preference keys for the notification toggles; entry i stores the state of notifItems[i].
	 */
	private String[] notifItemsKeys = null;
	/**
	 * Set when any box in the notification dialog is toggled, so that OK posts the settings only
	 * after a real change.
	 */
	private boolean notifChanged = false;

	/**
	 * Ad helper loaded in onResume and again when the first page of a new search arrives.
	 */
	private SmartAdServerAction sasAction;

	/**
	 * Pseudo taken from the "author" intent extra; when set, the screen lists that user's recipes
	 * and the keyword line shows this name.
	 */
	private String author;

	/** ************************************************************************************************************* */
	/** ************************************************************************************************************* */
	/** ***************************************ADVANCED VALUE* */
	/** ************************************************************************************************************* */
	/** ************************************************************************************************************* */

	private EditText editText = null;

	/**
	 * Mirrors the keyword field; an empty or null value keeps the search button disabled, while
	 * whitespace alone counts as content.
	 */
	private String searchableContentString = null; // Content of the searcheble
													// filter

	private String[] keys = null;
	/**
	 * Dish type picker; its positions index both the display array and the keys array.
	 */
	private Spinner dishType = null;
	/**
	 * Key from dish_type_key at the selected position, passed to the advanced search URL; null
	 * until the spinner first reports a selection.
	 */
	private String selectedDishTypeKey = null; // Key of the selected dish type

	/**
	 * Set by onRestart so that the next onResume calls loadAdWakeUp instead of loadAd, then
	 * cleared.
	 */
	private boolean wakeUp = false;

	// Values for cost seek
	private String[] costNames = null;
	/**
	 * Cost step index where 0 means no preference; the seek bar position is this index times 33.
	 */
	private int selectedCost = 0;
	private TextView costTextView = null;
	private SeekBar costSeekBar;

	/**
	 * After onCreate, index 0 holds the "no matter" label and index k holds resource level k-1.
	 */
	private String[] levelNames = null;
	private TextView difficultyTextView = null;
	private SeekBar difficultySeekBar;
	/**
	 * Difficulty step index where 0 means no preference; the seek bar position is this index times
	 * 25.
	 */
	private int selectedDifficulty = 0;

	// Values for check box
	private CheckBox vegetarianCheckBox = null;
	private CheckBox photoCheckBox = null;

	// Convert
	private int stateResearch = 0;
	private final static int RESEARCH_TITLE = 0;
	private final static int RESEARCH_INGREDIENT = 1;

	/**
	 * Preference file for the notification toggles, read by loadNotifPref and written by
	 * saveTitlePref.
	 */
	public final static String PREFS_NAME = "com.calvifen.marmiton.tablet.HomeActivity";

	/**
	 * Tells onResume to launch the query already prepared in nextWaveURL; onResume clears it, so
	 * the query runs once.
	 */
	private boolean comeFromInitialisation = false;

	/**
	 * Login helper; its callbacks come back to the AuthentificationHelperDelegate methods further
	 * down.
	 */
	private AuthentificationHelper authentificate;

	/** ************************************************************************************************************* */
	/** ************************************************************************************************************* */
	/** ***************************************LIFE CYCLES* */
	/** ************************************************************************************************************* */
	/** ************************************************************************************************************* */

	/*
	 * ================================================================================================
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 * =========================
	 * =======================================================
	 * =======================
	 * =======================================================
	 * =====================================
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		// The author extra is read before the views are set up; it is only acted on at the end of
		// onCreate, once the grid and the progress bar exist.
		Intent intent = getIntent();
		this.author = null;
		if (intent != null && intent.hasExtra("author")) {
			this.author = intent.getStringExtra("author");
		}

		// The activity is passed for both constructor arguments; it also implements the delegate
		// interface whose callbacks are defined below.
		this.authentificate = new AuthentificationHelper(this, this);

		// Labels and keys are loaded once here and indexed together by setNotificationDialog and
		// its preference helpers.
		this.notifItems = MCommon.getInstance(getApplicationContext()).getNotifItems();
		this.notifItemsKeys = MCommon.getInstance(getApplicationContext()).getNotifItemsKeys();

		// Define parameter for search content filter
		this.editText = (EditText) findViewById(R.id.editTextAdvancedSearchContentCell);
		if (this.editText != null) {
			// Each edit stores the keyword under "search_content", so loadPreviousSearchKeyword
			// can restore it later, and re-checks whether searching is allowed.
			this.editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					SearchActivity.this.searchableContentString = s.toString();

					SharedPreferences settings = getSharedPreferences("previousSearch",
									Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("search_content", SearchActivity.this.searchableContentString);
					editor.commit();

					// The keyword rule: equalsIgnoreCase("") is the same as an emptiness test, so
					// "a" enables the button and "" disables it.
					setSearchButtonEnabled(!((SearchActivity.this.searchableContentString == null) || (SearchActivity.this.searchableContentString
							.equalsIgnoreCase(""))));
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
		}

		this.resultForSearchTextView = (TextView) findViewById(R.id.result_for_search_text);

		Typeface tf = Typeface.createFromAsset(getAssets(), "Comfortaa 700.ttf");
		((TextView) findViewById(R.id.recent_title)).setTypeface(tf);
		((TextView) findViewById(R.id.find_recipe_title)).setTypeface(tf);

		// Spinners adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
								android.R.layout.simple_spinner_item,
								getResources().getStringArray(R.array.dish_type_value));

		// Spinner key
		this.keys = getResources().getStringArray(R.array.dish_type_key);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		this.dishType = (Spinner) findViewById(R.id.search_spinner);
		if (this.dishType != null) {
			this.dishType.setAdapter(adapter);
			this.dishType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The keys and display arrays must have the same length and order, since one
					// position indexes both.
					SearchActivity.this.selectedDishTypeKey = SearchActivity.this.keys[position];

					SharedPreferences settings = getSharedPreferences("previousSearch",
									Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// The position is stored rather than the key; loadDishTypeSpinnerContent
					// restores it with setSelection, which fires this listener again and sets the
					// key.
					editor.putInt("dishType", position);
					editor.commit();

					// Only the keyword decides whether the button is enabled; changing the dish
					// type just re-applies that rule.
					setSearchButtonEnabled(!((SearchActivity.this.searchableContentString == null) || (SearchActivity.this.searchableContentString
							.equalsIgnoreCase(""))));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		// COST TEXT
		this.costTextView = (TextView) findViewById(R.id.costTextValue);

		// COST SEEK
		this.costNames = getResources().getStringArray(R.array.cost_names);
		this.costSeekBar = (SeekBar) findViewById(R.id.cost_seek);
		// Both seek bars share this activity as their listener; the callbacks tell them apart by
		// comparing object identity.
		this.costSeekBar.setOnSeekBarChangeListener(this);

		// Prepends a "no matter" entry so that step 0 means any cost; with four resource names the
		// array grows to five and step 2 shows the second resource name.
		String[] tmpCost = new String[this.costNames.length + 1];
		tmpCost[0] = getString(R.string.no_matter);
		for (int i = 0; i < this.costNames.length; i++) {
			tmpCost[i + 1] = this.costNames[i];
		}
		// From here on every index into costNames is shifted by one against the resource array,
		// matching the step indices stored in preferences.
		this.costNames = tmpCost;

		if (this.costTextView != null) {
			this.costTextView.setText(tmpCost[0]);
		}

		// DIFFICULTY VALUE
		this.levelNames = getResources().getStringArray(R.array.level_names);
		// Same prepend for difficulty, so difficulty step 0 means no preference.
		String[] tmpLvl = new String[this.levelNames.length + 1];
		tmpLvl[0] = getString(R.string.no_matter);
		for (int i = 0; i < this.levelNames.length; i++) {
			tmpLvl[i + 1] = this.levelNames[i];
		}

		this.levelNames = tmpLvl;

		// DIFFICULTY TEXT
		this.difficultyTextView = (TextView) findViewById(R.id.difficultyTextValue);
		if (this.difficultyTextView != null) {
			this.difficultyTextView.setText(tmpLvl[0]);
		}

		// DIFFICULTY SEEK
		this.difficultySeekBar = (SeekBar) findViewById(R.id.difficulty_seek);
		this.difficultySeekBar.setOnSeekBarChangeListener(this);

		// Check Box Vegetable
		this.vegetarianCheckBox = (CheckBox) findViewById(R.id.vegCheckBox);
		// Each toggle stores "vegetarian" right away; loadDataForCheckBox reads it back.
		this.vegetarianCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
											boolean isChecked) {
								SharedPreferences settings = getSharedPreferences(
												"previousSearch", Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("vegetarian", isChecked);
								editor.commit();

								setSearchButtonEnabled(!((SearchActivity.this.searchableContentString == null) || (SearchActivity.this.searchableContentString
												.equalsIgnoreCase(""))));
							}
						});

		// Check Box Photo
		this.photoCheckBox = (CheckBox) findViewById(R.id.photoCheckBox);
		// Each toggle stores "photo" right away; loadDataForCheckBox reads it back.
		this.photoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences settings = getSharedPreferences("previousSearch",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("photo", isChecked);
				editor.commit();

				setSearchButtonEnabled(!((SearchActivity.this.searchableContentString == null) || (SearchActivity.this.searchableContentString
						.equalsIgnoreCase(""))));
			}
		});

		// The button who will start the research
		this.searchButton = (Button) findViewById(R.id.advanced_search_button);
		// Starts a new advanced search from the current filters, records it in the recent list and
		// fetches its first page.
		this.searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();

				// Swaps the initial panel for the results area before any data arrives.
				findViewById(R.id.searchInitial).setVisibility(View.GONE);
				findViewById(R.id.searchDoneText).setVisibility(View.VISIBLE);
				findViewById(R.id.grid_search_view).setVisibility(View.VISIBLE);

				SearchActivity.this.keyWordTextView
								.setText(SearchActivity.this.searchableContentString);

				// Old results are cleared but the adapter object is kept, so endOperation appends
				// the new pages to it.
				if (SearchActivity.this.adapter != null) {
					SearchActivity.this.adapter.clear();
				}
				// Cost and difficulty are passed as step indices, where "0" means no preference,
				// and both check boxes as the strings "true" or "false".
				URL urlString = MConfig.getInstance(SearchActivity.this).getAdvancedSearchRecipeURL(
								String.valueOf(SearchActivity.this.selectedCost), String
												.valueOf(SearchActivity.this.selectedDifficulty),
								SearchActivity.this.selectedDishTypeKey,
								SearchActivity.this.searchableContentString,
								SearchActivity.this.vegetarianCheckBox.isChecked() ? "true"
										: "false", SearchActivity.this.photoCheckBox.isChecked() ? "true"
										: "false");
				// Keeps the unpaged URL so later pages can be built from it.
				SearchActivity.this.pattern = urlString.toString();

				// Resetting the counter first makes generateNextWaveUrl produce StartIndex=1.
				SearchActivity.this.currentNbRecipe = 0;
				generateNextWaveUrl();

				// Cancels any fetch still running before the new one starts.
				if (SearchActivity.this.gridTask != null) {
					SearchActivity.this.gridTask.cancel(true);
					SearchActivity.this.gridTask = null;
				}

				try {
					if (SearchActivity.this.pBar != null) {
						SearchActivity.this.pBar.setVisibility(View.VISIBLE);
					}

					// Shifts the history down one slot: search2 goes to search3, search1 goes to
					// search2 and the new first-page URL becomes search1, so the oldest entry is
					// dropped.
					SharedPreferences settings = getSharedPreferences("previousSearch",
									Activity.MODE_PRIVATE);

					SharedPreferences.Editor editor = settings.edit();
					editor.putString("search3", settings.getString("search2", ""));
					editor.putString("search2", settings.getString("search1", ""));
					editor.putString("search1", SearchActivity.this.nextWaveURL);
					editor.commit();
					// Redraws the three shortcut labels and rebinds their click handlers to the
					// updated URLs.
					updateTextViewList();

					SearchActivity.this.gridTask = new RecipeListTask(SearchActivity.this,
									SearchActivity.this, new URL(SearchActivity.this.nextWaveURL));
					SearchActivity.this.gridTask.execute();// Task is asynch so
															// its
															// better if it's
															// free
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		});
		// Disabled until a keyword is present.
		this.searchButton.setEnabled(false);

		// Define parameter for the result grid
		this.gridView = (GridView) findViewById(R.id.grid_search_view);
		// Taps on results open the recipe through onItemClick.
		this.gridView.setOnItemClickListener(this);

		// Retreive the TextView to mentione the keyWord of the current research
		this.keyWordTextView = (TextView) findViewById(R.id.SearchKeyword);

		this.pBar = (ProgressBar) findViewById(R.id.search_progressBar);

		// Propagate the content defined by the simple research
		this.comeFromInitialisation = true;

		// True here means the filters keep the values they already have instead of being reset;
		// with no keyword extra, the saved filters are restored instead.
		manageLoadingSearchContent(true);

		updateTextViewList();
		
		// Created before the author fetch below, since endOperation uses it when the first page
		// arrives.
		this.sasAction = new SmartAdServerAction(this);

		// For an author list the first request uses the raw author URL, and pattern is set to that
		// same URL so that launchNewPageContent can append paging to it.
		if (this.author != null) {
			if (this.pBar != null) {
				this.pBar.setVisibility(View.VISIBLE);
			}
			// The author list is also the pattern of its next pages.
			URL authorURL = UrlGenerator.getUserRecipesURL(this.author);
			this.pattern = authorURL.toString();
			this.gridTask = new RecipeListTask(this, this, authorURL);
			this.gridTask.execute();
		}

	}

	/**
	 * Parses the saved URLs search1 to search3 into labels of the form "type → keyword" and binds
	 * each label to replay its search. SearchType 0 becomes "Titre" and any other number becomes
	 * "Ingrédient"; the KeyWord value is URL-decoded with '+' turned into spaces, then given a
	 * capital first letter, so "tarte+aux+POMMES" shows as "Tarte aux pommes".
	 */
	public void updateTextViewList() {

		SharedPreferences settings = getSharedPreferences("previousSearch", Activity.MODE_PRIVATE);

		// Only search1 decides whether any history exists; if it is empty the first label shows
		// the "no recent search" text and the other labels are left as they are.
		String search = settings.getString("search1", "");

		if ((search != null) && !search.equals("")) {

			String[] searchSplit = search.split("KeyWord=");
			String type;
			if (searchSplit.length != 0) {
				// Takes the text between "SearchType=" and the next '&'; the stored URL must
				// contain that parameter with a numeric value.
				type = search.split("SearchType=")[1].split("&")[0];

				if (Integer.valueOf(type) == 0) {
					type = "Titre";
				} else {
					type = "Ingrédient";
				}

				// Takes the text between "KeyWord=" and the next '&', then decodes it.
				String keyword = Uri.decode(searchSplit[1].split("&")[0].replace('+', ' '));
				// Needs a keyword of at least one character; the rest of the word is lowercased.
				keyword = keyword.substring(0, 1).toUpperCase()
						+ keyword.substring(1).toLowerCase();

				((TextView) findViewById(R.id.recent_search_1)).setText(type + " \u2192 " + keyword);
				// Final copies let the click handler below replay this exact URL and keyword.
				final String search1 = search;
				final String keywork1 = keyword;
				findViewById(R.id.recent_search_1)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										// Replays the newest search; it is already first in the
										// history, so the stored order is not changed.
										findViewById(R.id.searchInitial).setVisibility(View.GONE);
										findViewById(R.id.searchDoneText).setVisibility(
														View.VISIBLE);
										findViewById(R.id.grid_search_view).setVisibility(
														View.VISIBLE);

										if (SearchActivity.this.adapter != null) {
											SearchActivity.this.adapter.clear();
										}
										SearchActivity.this.currentNbRecipe = 0;

										if (SearchActivity.this.gridTask != null) {
											SearchActivity.this.gridTask.cancel(true);
											SearchActivity.this.gridTask = null;
										}

										try {
											if (SearchActivity.this.pBar != null) {
												SearchActivity.this.pBar
																.setVisibility(View.VISIBLE);
											}
											// The stored URL already holds the first-page
											// parameters, so it is fetched as is; pattern drops
											// everything from "&ItemsPerPage=" on so later pages
											// can add fresh paging.
											SearchActivity.this.nextWaveURL = search1;
											SearchActivity.this.pattern = search1.split("&ItemsPerPage=")[0];
											SearchActivity.this.gridTask = new RecipeListTask(
															SearchActivity.this,
															SearchActivity.this,
															new URL(
																			SearchActivity.this.nextWaveURL));
											SearchActivity.this.gridTask.execute();
											
										} catch (MalformedURLException e) {
											e.printStackTrace();
										}

										if (SearchActivity.this.keyWordTextView != null) {
											SearchActivity.this.keyWordTextView.setText(keywork1);
										}
									}
								});
			}

			// The second entry is parsed the same way, with its type read before its keyword.
			search = settings.getString("search2", "");
			if ((search != null) && !search.equals("")) {
				type = search.split("SearchType=")[1].split("&")[0];

				if (Integer.valueOf(type) == 0) {
					type = "Titre";
				} else {
					type = "Ingrédient";
				}
				searchSplit = search.split("KeyWord=");
				if (searchSplit.length != 0) {

					String keyword = Uri.decode(searchSplit[1].split("&")[0].replace('+', ' '));
					keyword = keyword.substring(0, 1).toUpperCase()
							+ keyword.substring(1).toLowerCase();

					((TextView) findViewById(R.id.recent_search_2)).setText(type + " \u2192 "
							+ keyword);

					// Captured for the second shortcut's click handler.
					final String search2 = search;
					final String keywork2 = keyword;
					findViewById(R.id.recent_search_2)
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Replays the second search and moves it to the top:
											// old search1 goes to search2 and search3 is left
											// unchanged.
											findViewById(R.id.searchInitial).setVisibility(
															View.GONE);
											findViewById(R.id.searchDoneText).setVisibility(
															View.VISIBLE);
											findViewById(R.id.grid_search_view).setVisibility(
															View.VISIBLE);
											if (SearchActivity.this.adapter != null) {
												SearchActivity.this.adapter.clear();
											}
											SearchActivity.this.currentNbRecipe = 0;

											if (SearchActivity.this.gridTask != null) {
												SearchActivity.this.gridTask.cancel(true);
												SearchActivity.this.gridTask = null;
											}

											try {
												SharedPreferences settings = getSharedPreferences(
																"previousSearch",
																Activity.MODE_PRIVATE);

												SharedPreferences.Editor editor = settings.edit();
												editor.putString("search2",
																settings.getString("search1", ""));
												editor.putString("search1", search2);
												editor.commit();
												// Redraws the shortcuts before the fetch so that the
												// labels and their handlers follow the new order.
												updateTextViewList();

												if (SearchActivity.this.pBar != null) {
													SearchActivity.this.pBar
																	.setVisibility(View.VISIBLE);
												}
												// Fetched as stored, with pattern cut back to the
												// part before the paging parameters.
												SearchActivity.this.nextWaveURL = search2;
												SearchActivity.this.pattern = search2.split("&ItemsPerPage=")[0];
												SearchActivity.this.gridTask = new RecipeListTask(
																SearchActivity.this,
																SearchActivity.this,
																new URL(
																				SearchActivity.this.nextWaveURL));
												SearchActivity.this.gridTask.execute();
												
											} catch (MalformedURLException e) {
												e.printStackTrace();
											}

											if (SearchActivity.this.keyWordTextView != null) {
												SearchActivity.this.keyWordTextView
																.setText(keywork2);
											}
										}
									});
				}
			}

			// The third entry is parsed the same way as the second.
			search = settings.getString("search3", "");
			if ((search != null) && !search.equals("")) {
				type = search.split("SearchType=")[1].split("&")[0];

				if (Integer.valueOf(type) == 0) {
					type = "Titre";
				} else {
					type = "Ingrédient";
				}
				searchSplit = search.split("KeyWord=");
				if (searchSplit.length != 0) {

					String keyword = Uri.decode(searchSplit[1].split("&")[0].replace('+', ' '));
					keyword = keyword.substring(0, 1).toUpperCase()
							+ keyword.substring(1).toLowerCase();

					((TextView) findViewById(R.id.recent_search_3)).setText(type + " \u2192 "
							+ keyword);
					// Captured for the third shortcut's click handler.
					final String search3 = search;
					final String keywork3 = keyword;
					findViewById(R.id.recent_search_3)
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Replays the oldest search and rotates the history:
											// old search2 goes to search3, old search1 goes to
											// search2, and this entry becomes search1.
											findViewById(R.id.searchInitial).setVisibility(
															View.GONE);
											findViewById(R.id.searchDoneText).setVisibility(
															View.VISIBLE);
											findViewById(R.id.grid_search_view).setVisibility(
															View.VISIBLE);
											if (SearchActivity.this.adapter != null) {
												SearchActivity.this.adapter.clear();
											}
											SearchActivity.this.currentNbRecipe = 0;

											if (SearchActivity.this.gridTask != null) {
												SearchActivity.this.gridTask.cancel(true);
												SearchActivity.this.gridTask = null;
											}

											try {
												SharedPreferences settings = getSharedPreferences(
																"previousSearch",
																Activity.MODE_PRIVATE);

												SharedPreferences.Editor editor = settings.edit();
												editor.putString("search3",
																settings.getString("search2", ""));
												editor.putString("search2",
																settings.getString("search1", ""));
												editor.putString("search1", search3);
												editor.commit();
												// Redraws the shortcuts in their new order before
												// the fetch starts.
												updateTextViewList();

												if (SearchActivity.this.pBar != null) {
													SearchActivity.this.pBar
																	.setVisibility(View.VISIBLE);
												}
												// Fetched as stored, with pattern cut back to the
												// part before the paging parameters.
												SearchActivity.this.nextWaveURL = search3;
												SearchActivity.this.pattern = search3.split("&ItemsPerPage=")[0];
												SearchActivity.this.gridTask = new RecipeListTask(
																SearchActivity.this,
																SearchActivity.this,
																new URL(
																				SearchActivity.this.nextWaveURL));
												SearchActivity.this.gridTask.execute();
												
											} catch (MalformedURLException e) {
												e.printStackTrace();
											}
											if (SearchActivity.this.keyWordTextView != null) {
												SearchActivity.this.keyWordTextView
																.setText(keywork3);
											}
										}
									});
				}
			}

		} else {
			((TextView) findViewById(R.id.recent_search_1))
							.setText(getString(R.string.no_recent_search));
		}
	}

	/*
	 * ================================================================================================
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 * =========================================
	 * ==========================================================
	 * =======================
	 * ==========================================================
	 * ===========================
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MCommon.getInstance(this);

		// Records this screen with the analytics helper each time it comes to the front.
		AnalyticsTracker.sendScreen(this, "advanced-search", "5");

		hideKeyBoard();
		// Set by onCreate or by manageLoadingSearchContent; clearing it first makes this block run
		// once per preparation.
		if (this.comeFromInitialisation) {

			// If use prefered simple search and come back from it. Handle case
			// when recipe called from else where put it on top of this activity
			// with template copied from search result

			this.comeFromInitialisation = false;

			// nextWaveURL stays null when nothing was prepared, for example when no keyword extra
			// came in, and then no query starts.
			if (this.nextWaveURL != null) {
				try {
					if (this.pBar != null) {
						this.pBar.setVisibility(View.VISIBLE);
					}
					this.gridTask = new RecipeListTask(this, this, new URL(this.nextWaveURL));
					this.gridTask.execute();// Task is asynchronous so its
											// better if it's free
				} catch (MalformedURLException e) {
					// A malformed URL is shown to the user as a toast here, while the other fetch
					// paths only print the stack trace.
					Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		}
		// The wake-up variant of the ad load is used only on the first resume after onRestart.
		if (wakeUp)
			this.sasAction.loadAdWakeUp();
		else
			this.sasAction.loadAd();
		
		wakeUp = false;
		
	}

	/*
	 * ================================================================================================
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 * =========================================
	 * =========================================================
	 * =======================
	 * ==========================================================
	 * ===========================
	 */
	@Override
	protected void onRestart() {
		// Marks the next onResume as a wake-up; manageLoadingSearchContent clears the intent, so
		// getIntent only returns a value again after onNewIntent stored a new one, and passing
		// false then resets the filters to their defaults.
		super.onRestart();
		wakeUp = true;
		if (getIntent() != null) {
			manageLoadingSearchContent(false);
		}
	}

	/*
	 * ================================================================================================
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 * ==============================
	 * ==================================================
	 * =======================
	 * ==========================================================
	 * ===========================
	 */
	@Override
	protected void onDestroy() {
		// Batch lifecycle calls run only when the application enables Batch, matching onStart and
		// onStop.
		if (MarmitonTabApplication.getInstance().isBatchEnable()) {
			Batch.onDestroy(this);
		}
		this.sasAction.onDestroy();
		System.gc();
		super.onDestroy();
	}

	/**
	 * The null check matters because the filter listeners are attached in onCreate before
	 * searchButton is looked up.
	 */
	public void setSearchButtonEnabled(boolean b) {
		if (this.searchButton != null) {
			this.searchButton.setEnabled(b);
		}
	}

	/** ************************************************************************************************************* */
	/** ************************************************************************************************************* */
	/** ***************************************IMPLEMENTATIONS* */
	/** ************************************************************************************************************* */
	/** ************************************************************************************************************* */

	/*
	 * ================================================================================================
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calvifen.android.world.database.RequestTaskDelegate#endOperation(
	 * com.calvifen.android.world.database.RequestTask)
	 * =========================
	 * =======================================================
	 * =======================
	 * =======================================================
	 * =====================================
	 */
	@Override
	public void endOperation(RequestTask task) {
		
		// A counter of 0 marks the first page of a query: the ad identifiers returned with it are
		// handed to the ad helper and an ad is loaded.
		if(this.currentNbRecipe==0){
			this.sasAction.setSmartIds(task.getSmartAdIdentifiersV2());
			this.sasAction.loadAd();
		}
		if (this.pBar != null) {
			this.pBar.setVisibility(View.GONE);
		}

		// A result counts as usable only when the task returned content; otherwise a toast shows
		// the task's error message.
		if ((task != null) && (task.getContent() != null)) {
			// Task content is expected to be a list of Recipe objects.
			ArrayList<Recipe> recipes = (ArrayList<Recipe>) task.getContent();
			int nbElement = 0;

			if (recipes != null) {
				nbElement = recipes.size();
			}

			// The cast relies on every fetch started by this activity being a RecipeListTask.
			this.nbTotalItems = ((RecipeListTask) task).getTotalItems();

			this.keyWordTextView.setVisibility(View.VISIBLE);
			findViewById(R.id.searchDoneText).setVisibility(View.VISIBLE);
			findViewById(R.id.grid_search_view).setVisibility(View.VISIBLE);

			// An author list is recognised by "GetRecipeListByPseudo" in the request URL; its
			// header uses the user wording and shows the author's name on the keyword line.
			if (!TextUtils.isEmpty(task.getTargetURLString())
					&& task.getTargetURLString().contains("GetRecipeListByPseudo")) {
				if (nbElement == 0) {
					this.resultForSearchTextView.setText(getString(R.string.your_search_result_none_user));
					this.resultForSearchTextView.setVisibility(View.VISIBLE);
				}
				else{
					// Shows the total count, for example "42" followed by the user label, not the
					// size of this page.
					this.resultForSearchTextView.setText(nbTotalItems + " " + getString(R.string.your_search_result_user) + " ");
					this.resultForSearchTextView.setVisibility(View.VISIBLE);
				}
				if (this.keyWordTextView != null) {
					this.keyWordTextView.setText(this.author);
				}

			} else {
				if (nbElement == 0) {
					this.resultForSearchTextView.setText(R.string.your_search_result_none);
					this.resultForSearchTextView.setVisibility(View.VISIBLE);
				}
				else{
					this.resultForSearchTextView.setText(nbTotalItems + " " + getString(R.string.your_search_result));
					this.resultForSearchTextView.setVisibility(View.VISIBLE);
				}
			}

			// Appends only while the running count stays within the total; with 40 loaded, a page
			// of 20 and a total of 50, the sum 60 exceeds 50, so the page is dropped and the
			// counter does not move.
			if ((this.currentNbRecipe + nbElement) <= this.nbTotalItems) {
				boolean hasNextPage;

				// Calcul the value of the boolean to let launch next page in
				// adapter
				hasNextPage = nbElement >= 20;

				// The first page creates the adapter around the received list and binds it to the
				// grid; later pages are added one recipe at a time.
				if (this.adapter == null) {
					this.adapter = new RecipeSearchGridListAdapter(this,
							R.layout.search_recipe_cell, recipes, !hasNextPage);
					this.gridView.setAdapter(this.adapter);
				} else {
					for (Recipe r : recipes) {
						this.adapter.add(r);
					}
					this.adapter.setLauchNewPageQuery(!hasNextPage);
					this.adapter.notifyDataSetChanged();
				}

				findViewById(R.id.searchInitial).setVisibility(View.GONE);
				this.gridView.setVisibility(View.VISIBLE);
				
				// Advancing the counter makes the next wave start at the following index, so after
				// 20 recipes the next StartIndex is 21.
				this.currentNbRecipe = this.currentNbRecipe + nbElement;
			}
		} else {
			Toast.makeText(this,
							task != null ? task.getMsgException()
									: getString(R.string.internal_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hides the keyboard using the keyword field's window, unlike hideSoftKeyboard, which uses
	 * whichever view has focus.
	 */
	private void hideKeyBoard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (mgr != null && this.editText != null) {
			mgr.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
		}
	}

	/** ************************************************************************************************************* */
	/** ************************************************************************************************************* */
	/** ***************************************TOOLS* */
	/** ************************************************************************************************************* */
	/** ************************************************************************************************************* */

	private void manageLoadingSearchContent(boolean comeFromOnCreate) {
		// Get the intend and determine if the call come from normal simple
		// search activity or from scratch
		Intent intent = getIntent();

		// Keyword extra present: the form is filled from the intent, the filters are snapshotted
		// into preferences and the first query is prepared for onResume. Without it the saved
		// search is restored; the intent is cleared at the end in both cases.
		if (intent != null && intent.hasExtra(SIMPLE_SEARCH_KEY_WORD_KEY)) {
			// From it load the default value taken from simple search
			// ================

			this.pattern = intent.getStringExtra(SearchActivity.SIMPLE_SEARCH_PATTERN_KEY);

			// A null keyword, or a missing keyword view, leads only to disabling the search
			// button.
			String keyword = intent.getStringExtra(SIMPLE_SEARCH_KEY_WORD_KEY);

			if ((keyword != null) && (this.keyWordTextView != null)) {
				// Share the content on the view

				// Reset the adapter and erase all element
				this.adapter = null;

				// When called from onRestart the filters go back to defaults: difficulty 0, both
				// boxes unchecked, cost 0 and the first dish type.
				if (!comeFromOnCreate) {
					// Define the parameter of the difficulty
					loadDifficultyContent(new Integer(0));

					// Define the parameter for the checkbox
					loadDataForCheckBox(new Boolean(false), new Boolean(false));

					// Define the parameter for the cost
					loadCostContent(new Integer(0));

					// Define parameter for the spinner dish type
					loadDishTypeSpinnerContent(new Integer(0));

					// Define parameter for the radioButton
					loadRadioButton(new Boolean(false));
				}

				// Define parameter for search content filter
				this.keyWordTextView.setText(keyword);
				// Makes the keyword line visible before any result arrives.
				this.keyWordTextView.setVisibility(View.VISIBLE);

				// Setting the text also fires the text watcher, which stores "search_content" and
				// re-checks the button.
				this.editText.setText(keyword);

				this.searchableContentString = keyword;

				// Snapshots every filter into preferences so that a later restore matches what is
				// on screen now.
				SharedPreferences settings = getSharedPreferences("previousSearch",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("search_content", this.searchableContentString);
				editor.putBoolean("photo", this.photoCheckBox.isChecked());
				editor.putBoolean("vegetarian", this.vegetarianCheckBox.isChecked());
				editor.putBoolean("titleRadioButtonOn", this.stateResearch == SearchActivity.RESEARCH_TITLE);
				// Positions are stored as step indices, so a cost position of 66 is stored as 2
				// and loadCostContent turns it back into 66.
				editor.putInt("cost", this.costSeekBar.getProgress() / 33);
				editor.putInt("difficulty", this.difficultySeekBar.getProgress() / 25);
				editor.putInt("dishType", this.dishType.getSelectedItemPosition());
				editor.commit();

				// Enabled exactly when the keyword is non-empty.
				setSearchButtonEnabled(((this.searchableContentString != null) && !this.searchableContentString
								.equalsIgnoreCase("")));

				// Prepare the first query for the next initial load
				this.currentNbRecipe = 0;
				// Prepares StartIndex=1 from the pattern taken from the intent; if that pattern is
				// null, nextWaveURL keeps its earlier value.
				generateNextWaveUrl();
				
				// The grid stays hidden until the deferred query returns.
				this.gridView.setVisibility(View.INVISIBLE);
				
				// Let onResume launch the first query
				this.comeFromInitialisation = true;
			} else {
				// Disable the search button if not already done
				this.searchButton.setEnabled(false);
			}
		} else {// Nothing is set to true so clear and load proposed behavior
			// No keyword extra: the filters and keyword saved by earlier use of the screen are
			// restored.
			loadPreviousSearchContent();
		}

		// In any case nullify
		setIntent(null);
	}

	/**
	 * Passing null to each loader makes it read the saved preference instead of a given value.
	 */
	private void loadPreviousSearchContent() {
		// Hide any previous result
		this.gridView.setVisibility(View.INVISIBLE);
		// Clears the keyword line and hides the progress bar along with the grid.
		this.keyWordTextView.setText("");
		this.pBar.setVisibility(View.INVISIBLE);

		// Load the stored values for everything
		loadDifficultyContent(null);
		// Null arguments make the check boxes take their saved states.
		loadDataForCheckBox(null, null);
		loadCostContent(null);
		loadDishTypeSpinnerContent(null);
		loadRadioButton(null);
		
		// The keyword is restored last, after the filters.
		loadPreviousSearchKeyword();
	}

	/**
	 * Restores the saved keyword; setText fires the text watcher, so the search button's state
	 * follows the restored text.
	 */
	private void loadPreviousSearchKeyword() {
		SharedPreferences settings = getSharedPreferences("previousSearch", Activity.MODE_PRIVATE);
		String val = settings.getString("search_content", "");
		
		if (this.editText != null) {
			this.editText.setText(val);
			hideKeyBoard();
		}
	}

	/**
	 * A null index reads "difficulty", defaulting to 0; the label shows levelNames[index] and the
	 * bar moves to index times 25, so a stored 3 gives position 75. The index must be within
	 * levelNames.
	 */
	private void loadDifficultyContent(Integer index) {
		SharedPreferences settings = getSharedPreferences("previousSearch", Activity.MODE_PRIVATE);
		
		Integer val = index == null ? settings.getInt("difficulty", 0) : index.intValue();
		this.selectedDifficulty = val;

		if (this.difficultyTextView != null) {
			this.difficultyTextView.setText(this.levelNames[val.intValue()]);
		}

		if (this.difficultySeekBar != null) {
			this.difficultySeekBar.setProgress(val.intValue() * 25);
		}
	}

	/**
	 * A null argument restores the saved flag, and any non-null argument unchecks the box.
	 */
	private void loadDataForCheckBox(Boolean b_veg, Boolean b_photo) {
		if ((this.vegetarianCheckBox != null) && (this.photoCheckBox != null)) {
			
			SharedPreferences settings = getSharedPreferences("previousSearch", Activity.MODE_PRIVATE);
			
			// setChecked fires the check box listener when the state changes, which writes the
			// flag back to preferences.
			this.vegetarianCheckBox.setChecked(b_veg == null ? settings.getBoolean("vegetarian", false) : false);
			this.photoCheckBox.setChecked(b_photo == null ? settings.getBoolean("photo", false) : false);
		}
	}

	/**
	 * A null value reads "cost", defaulting to 0; the label shows costNames[index] and the bar
	 * moves to index times 33, so a stored 2 gives position 66.
	 */
	private void loadCostContent(Integer i_value) {
		SharedPreferences settings = getSharedPreferences("previousSearch", Activity.MODE_PRIVATE);
		
		Integer val = i_value == null ? settings.getInt("cost", 0) : i_value.intValue();
		this.selectedCost = val;

		if (this.costTextView != null) {
			this.costTextView.setText(this.costNames[val.intValue()]);
		}

		if (this.costSeekBar != null) {
			this.costSeekBar.setProgress(val.intValue() * 33);
		}
	}

	/**
	 * A null value restores the saved position; the selection listener then stores the position
	 * again and updates selectedDishTypeKey.
	 */
	private void loadDishTypeSpinnerContent(Integer value) {
		if (this.dishType != null) {
			SharedPreferences settings = getSharedPreferences("previousSearch", Activity.MODE_PRIVATE);
			this.dishType.setSelection(value == null ? settings.getInt("dishType", 0) : value.intValue());
		}
	}

	private void loadRadioButton(Boolean b_value) {
		
	}

	/**
	 * Builds the URL of the next page from pattern; with pattern P and 40 recipes loaded it gives
	 * "P&ItemsPerPage=20&StartIndex=41". When pattern is null, nextWaveURL keeps its previous
	 * value.
	 */
	private void generateNextWaveUrl() {
		if (this.pattern != null) {
			this.nextWaveURL = this.pattern + "&ItemsPerPage=" + this.nbRecipePerWave
							+ "&StartIndex=" + Integer.toString(this.currentNbRecipe + 1);
		}
	}
	
	/**
	 * Any exception while inflating is swallowed and false is returned, so no menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean ret = false;

		MenuInflater menuInflater = getMenuInflater();
		try {
			menuInflater.inflate(R.menu.action_bar_search, menu);
			
			MenuItem connectionItem = menu.findItem(R.id.home_connection);
			// The connection entry offers logout when the helper reports a logged-in user and
			// login otherwise.
			if(connectionItem != null)
				connectionItem.setTitle(this.authentificate.authentificate() ? getString(R.string.deconnection) : getString(R.string.connection));
			
			
			ret = true;

		} catch (Exception e) {

		}
		return ret;
	}
	
	/**
	 * Builds the notification dialog with each box preset from its preference. Each toggle is
	 * saved at once and sets notifChanged, and OK posts the settings only if something changed, so
	 * a cancelled dialog keeps its saved toggles without posting them.
	 */
	private void setNotificationDialog(){
		//prepare list of boolean pref
		List<Boolean> valueArray = new ArrayList<Boolean>();
		for (int i = 0; i < this.notifItems.length; i++)
			valueArray.add(loadNotifPref(getApplicationContext(), i));
		
		// The dialog API needs a primitive boolean array, one entry per label.
		boolean[] booleanArray = toPrimitiveArray(valueArray);
		
		MarmitonDialogBuilder builder = new MarmitonDialogBuilder(this);
		builder.setTitle(R.string.notification_dialog_title);
		builder.setIcon(R.drawable.icon);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Clearing the flag after posting stops a later OK with no changes from posting
				// again.
				if (SearchActivity.this.notifChanged) {
					postNotifParams();
					SearchActivity.this.notifChanged = false;
				}
			}
		});
		
		builder.setCancelable(true);
		builder.setMultiChoiceItems( this.notifItems,booleanArray,
			new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int item, boolean isChecked) {
				           // The item index from the dialog selects the preference key, so labels
				           // and keys must line up.
				           saveTitlePref(getApplicationContext(), item, isChecked);
				           SearchActivity.this.notifChanged = true;
				}
			});
		builder.show();		
	}
	
	/**
	 * The elements come from loadNotifPref, which returns primitives, so unboxing never meets a
	 * null.
	 */
	private boolean[] toPrimitiveArray(final List<Boolean> booleanList) {
		final boolean[] primitives = new boolean[booleanList.size()];
		int index = 0;
		for (Boolean object : booleanList) {
			primitives[index++] = object;
		}
		return primitives;
	}
	
	private boolean loadNotifPref(Context context, int item){
		SharedPreferences prefs = 
			context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE );
		
		// A key that has never been saved counts as enabled.
		boolean value = prefs.getBoolean(this.notifItemsKeys[item], true);
		
		return value;	
	}
	/**
	 * Stores one toggle under notifItemsKeys[item] in the PREFS_NAME file.
	 */
	private void saveTitlePref(Context context, int item, boolean value){
		SharedPreferences.Editor prefs = 
			context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		
		prefs.putBoolean(this.notifItemsKeys[item], value);
		prefs.commit();
	}
	
	/**
	 * The application context must be the application's own class, or this cast fails.
	 */
	public void postNotifParams() {
		MarmitonTabApplication application = (MarmitonTabApplication) getApplicationContext();
		application.sendNotificationInformation();
	}
	
	
	/**
	 * Returns true for the items handled here and false for a null item; anything else goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item == null) {
			ret = false;
		} else {
			// Handle item selection
			switch (item.getItemId()) {
			case android.R.id.home:
				startActivity(MIntent.goToHome(this));
				break;
			// Clears the activities above the home screen and finishes this one.
			case R.id.goto_home:
				final Intent intent = new Intent(this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.home_notif_menu_button: {
				setNotificationDialog();
			}
				break;
			case R.id.home_my_cookbook: {
				// When not logged in, the helper is told the login is meant for the cookbook, and
				// authentificationSucceeded opens the cookbook after login.
				if (!this.authentificate.authentificate()) {
					this.authentificate.setloginFromCookbookState();
					this.authentificate.showLoginDialog();
					break;
				}
				startActivity(MIntent.goToMyCookBook(this));
			}
				break;
			case R.id.home_historical: {
				startActivity(MIntent.goToHistorical(this));

			}
				break;
			case R.id.home_connection: {
				// Logs in when logged out; otherwise retitles the item and opens the logout
				// dialog, and disconnectionSucceeded rebuilds the menu afterwards.
				if (!this.authentificate.authentificate()) {
					this.authentificate.setloginFromHomeState();
					this.authentificate.showLoginDialog();
				} else {
					item.setTitle("Connexion");
					this.authentificate.showLogoutDialog();
				}
			}
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
			}
		}
		return ret;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When Batch is enabled, the user profile gets the device language, the country and the
		// current pseudo.
		if (MarmitonTabApplication.getInstance().isBatchEnable()) {
			Batch.onStart(this);

			// Do additional tasks if needed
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
		if (MarmitonTabApplication.getInstance().isBatchEnable()) {
			Batch.onStop(this);
		}
		super.onStop();
	}

	// Pour la gestion batch
	@Override
	protected void onNewIntent(Intent intent) {
		if (MarmitonTabApplication.getInstance().isBatchEnable()) {
			Batch.onNewIntent(this, intent);
		}
		// Stores the new intent so that onRestart can run manageLoadingSearchContent on it.
		setIntent(intent);
	}

	/**
	 * Called by the adapter for the next page; it relies on endOperation having already advanced
	 * currentNbRecipe, so the new StartIndex follows the last loaded recipe.
	 */
	@Override
	public void launchNewPageContent() {
		// Purge gridTask if previously used
		if (this.gridTask != null) {
			this.gridTask.cancel(true);
			this.gridTask = null;
		}

		// The flag allow to launch new page was activated so load the url of
		// the new wave
		generateNextWaveUrl();

		try {
			// Start requesting
			// ======================================================================
			if (this.pBar != null) {
				this.pBar.setVisibility(View.VISIBLE);
			}
			this.gridTask = new RecipeListTask(this, this, new URL(this.nextWaveURL));
			this.gridTask.execute();// Task is asynch so its better if it's free

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the recipe screen with the tapped recipe's identifier; taps on branded recipes are
		// also sent as analytics events with the brand and title.
		if (this.adapter != null) {
			Recipe r = this.adapter.getItem(position);
			if (r != null) {
				Intent intent = new Intent(this, RecipeActivity.class);
				intent.putExtra("recipeId", r.getIdentifier());

				if ((r != null) && (r.isBrandRecipe())) {
					AnalyticsTracker
									.sendEvent(this, "search-action", "search-result-"
											+ r.getBrandName() + "-" + r.getTitle(),
													"recipe-sheet");
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * Only updates the label, rounding to the nearest step: for cost, position 50 gives 50/33 = 1
	 * with remainder 17 > 16, so step 2; for difficulty, position 38 gives 1 with remainder 13 >
	 * 12, so step 2.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int divider;
		if (seekBar == this.costSeekBar) {
			divider = progress / 33;

			if ((progress % 33) > 16) {
				divider = divider + 1;
			}

			if ((this.costNames != null) && (this.costTextView != null)) {
				// The step index comes from the position, so the bar's maximum has to keep it
				// within costNames.
				this.costTextView.setText(this.costNames[divider]);
			}
		} else if (seekBar == this.difficultySeekBar) {
			divider = progress / 25;

			if ((progress % 25) > 12) {
				divider = divider + 1;
			}

			if ((this.levelNames != null) && (this.difficultyTextView != null)) {
				this.difficultyTextView.setText(this.levelNames[divider]);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Snaps the released bar to the nearest step, stores that step and saves it. Here the
	 * remainder test is at least coef/2 (16 or 12), so a cost position of 49 rounds up to step 2;
	 * setProgress(66) then fires onProgressChanged, which shows the step 2 label.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		int coef = 0;
		String preferenceKey = null;
		if (seekBar == this.costSeekBar) {
			coef = 33;
			preferenceKey = "cost";
		} else if (seekBar == this.difficultySeekBar) {
			coef = 25;
			preferenceKey = "difficulty";
		}

		if (coef != 0) {
			int divider = progress / coef;

			int rest = progress % coef;

			if (rest >= (coef / 2)) {
				divider = divider + 1;
			}

			if (seekBar == this.costSeekBar) {
				this.selectedCost = divider;
			} else if (seekBar == this.difficultySeekBar) {
				this.selectedDifficulty = divider;
			}

			// Moving the bar to the exact step position fires onProgressChanged, so the label
			// matches the stored step.
			seekBar.setProgress(coef * divider);

			SharedPreferences settings = getSharedPreferences("previousSearch", Activity.MODE_PRIVATE);
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putInt(preferenceKey, divider);
				ed.commit();
			}
		}
	}
	
	
	@Override
	public void authentificationSucceeded(AuthentificationHelper helper) {
		// Closes the helper's progress dialog before reporting the successful login.
		helper.dismissProgressiveDialog();
		Toast.makeText(this, R.string.connection_ok, Toast.LENGTH_SHORT).show();
		
		// A login started from the cookbook menu entry continues to the cookbook.
		if(this.authentificate.getCurrentState()==AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_FOR_COOKBOOK){
			startActivity(MIntent.goToMyCookBook(this));
		}
		
		// Rebuilds the menu so the connection entry shows the logout wording.
		invalidateOptionsMenu();
	}

	@Override
	public void authentificationFailed(AuthentificationHelper helper, String msgException) {
		// Closes the helper's progress dialog, and shows an error dialog only when a message came
		// back.
		helper.dismissProgressiveDialog();

		if (msgException != null) {
			AuthentificationHelper.showExceptionDialog(this, msgException);
		}
	}

	@Override
	public void authentificationCancel(AuthentificationHelper helper) {
	}
	
	@Override
	public void disconnectionSucceeded(AuthentificationHelper helper) {
		// Rebuilds the menu so the connection entry shows the login wording again.
		invalidateOptionsMenu();
	}
	
	/**
	 * Does nothing when no view has focus; otherwise hides the keyboard from the focused view's
	 * window.
	 */
	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		}
	}
	

}
