/*
 * Manages the user's session for cookbook features: credentials live in a private
 * SharedPreferences file, and most server calls run as one background RequestTask held in request.
 * Callers set state first and then start a task; the task calls back endOperation, which reads
 * state to decide how to treat the result: save credentials, stamp the fetch time and refill the
 * MCommon cache, or notify the current screen. When a case completes without returning early, it
 * closes the login dialog, tells the delegate and resets state to NONE; login and removal failures
 * return early instead. Recipe and ingredient lists are served from cache for an hour after the
 * last fetch; otherwise a fetch starts and null is returned.
 */
package com.calvifen.marmiton.tablet.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.common.task.BooleanRequestTask;
import com.calvifen.common.task.BooleanRequestTaskListener;
import com.calvifen.marmiton.tablet.HistoricalActivity;
import com.calvifen.marmiton.tablet.MyCookBookActivity;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.RecipeActivity;
import com.calvifen.marmiton.tablet.backgroundtasks.AddingRecipeTask;
import com.calvifen.marmiton.tablet.backgroundtasks.LoginTask;
import com.calvifen.marmiton.tablet.backgroundtasks.MyIngredientsTask;
import com.calvifen.marmiton.tablet.backgroundtasks.MyRecipesTask;
import com.calvifen.marmiton.tablet.backgroundtasks.RemoveRecipeTask;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.datas.IngredientCategory;
import com.calvifen.marmiton.tablet.datas.Recipe;
import com.calvifen.marmiton.tablet.datas.RecipeCategory;
import com.calvifen.marmiton.tablet.utils.MarmitonDialogBuilder;
import com.calvifen.marmiton.tablet.utils.UrlGenerator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AuthentificationHelper implements RequestTaskDelegate
{
	/**
	 * Keys inside the USER_INFO_TXT_FILE preferences; authentificate treats a user as logged in
	 * when both the PSEUDO and PASSWORD keys are present.
	 */
	public static final String PSEUDO = new String("marmitonLogin");
	
	public static final String PASSWORD = new String("marmitonPassword");
	
	/**
	 * Holds the time of the last successful fetch in milliseconds since the epoch; the retrieve
	 * methods compare it with now minus one hour to choose between cache and network.
	 */
	public static final String LAST_RETRIEVAL_OF_MY_RECIPES = new String("lastRetrievalOfMyRecipes");
	
	public static final String LAST_RETRIEVAL_OF_MY_INGREDIENTS = new String("lastRetrievalOfMyIngredients");
	
	public static final String USER_INFO_TXT_FILE = new String("userInfo");

	/**
	 * Receives the success, failure, cancel and disconnect callbacks and may be null.
	 * showLoginDialog casts it to Context for string lookups, so that path needs a delegate that
	 * is a Context.
	 */
	public AuthentificationHelperDelegate d = null;

	public Context ctx = null;

	protected boolean wrongPassword = false;

	/**
	 * Set before a task is started and read in endOperation to pick how the task's content is
	 * interpreted; endOperation resets it to NONE after it reaches the success notification.
	 */
	protected AuthentificationHelperState state = null;

	protected MarmitonDialogBuilder loginDialog = null;

	protected ProgressDialog p_dialog = null;

	/**
	 * The single tracked task. Login, add and remove cancel the previous one before replacing it,
	 * so a late result is not handled under the new state.
	 */
	protected RequestTask request = null;

	/**
	 * Credentials from the dialog or from preferences; saveLoginNPassword persists these fields,
	 * so they must be set before a successful result arrives.
	 */
	private String password = null;

	private String pseudo = null;

	private TextView textMsg = null;

	private EditText passwordEditText = null;

	private EditText textPseudo = null;

	protected SharedPreferences settings = null;
	
	public AuthentificationHelper(AuthentificationHelperDelegate _d, Context _ctx)
	{
		this.d = _d;
		this.ctx = _ctx;
		this.settings = ctx.getSharedPreferences(USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
		this.state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_NONE;
	}

	/**
	 * Static so it can be read without a helper, through the application instance; returns null
	 * when no user is stored.
	 */
	public static String getPseudo()
	{
		SharedPreferences settings = MarmitonTabApplication.getInstance().getSharedPreferences(USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
		return settings.getString(PSEUDO, null);
	}

	/**
	 * Clean settings, then check the stored credentials
	 */
	protected synchronized void login()
	{
		// Only state is set here; logout clears credentials but leaves state untouched, so a later
		// login result is read as a login.
		this.state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN;

		// Clean data
		logout();

		authentificate();

	}


	/**
	 * 
	 * Disconnect the current user
	 */
	protected void logout()
	{
		// Cancelling first keeps a pending request from reporting back after its credentials have
		// been removed.
		if (this.request != null)
		{
			this.request.cancel(true);
		}

		/*
		 * On previent l'application
		 */
		boolean hasPseudo = settings.contains(PSEUDO);
		
		
		// Clean settings

		SharedPreferences.Editor editor = settings.edit();
		// commit writes synchronously, so authentificate returns false right after this.
		editor.remove(PSEUDO);
		editor.remove(PASSWORD);
		editor.commit();

		// Delegate

		if (this.d != null && hasPseudo)
		{
			// Fires only if a pseudo was stored, so logging out with nobody connected notifies
			// nothing.
			this.d.disconnectionSucceeded(this);
		}
	}


	/**
	 * Authentifiate the user in the application
	 * 
	 * @return True if the user has been authentificated, false otherwise
	 */
	public boolean authentificate()
	{
		// Presence check only, with no server round trip; saved credentials are only written after
		// the server accepted them.
		boolean hasRegisteredPseudo = settings.contains(PSEUDO);
		boolean hasRegisteredPassword = settings.contains(PASSWORD);

		return (hasRegisteredPseudo && hasRegisteredPassword);
	}

	/**
	 * dismiss the progressive dialog
	 */
	public void dismissProgressiveDialog()
	{
		if (p_dialog != null)
		{
			// Clearing the field makes a second call a no-op.
			p_dialog.cancel();
			p_dialog = null;
		}
	}

	public void startLostPasswordAlert() 
	{
		if (ctx != null)
		{
			AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
			// Assumes ctx is an Activity, since the cast is needed to get a layout inflater.
			final View viewAlert = ((Activity)ctx).getLayoutInflater().inflate(R.layout.activity_sign_in_lost_password, null);

			ad.setView(viewAlert);
			ad.setPositiveButton(R.string.ok, null);
			ad.setNegativeButton(R.string.cancel, null);
			ad.setTitle(R.string.app_name);
			ad.setIcon(R.drawable.icon);
			ad.setCancelable(true);

			final AlertDialog d  = ad.create();
			d.show();

			// getButton only returns a button after show(); setting the listener directly keeps
			// the dialog open while the request runs and after an error.
			d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) {
					try {

						//show loading
						viewAlert.findViewById(R.id.progressbar_loading).setVisibility(View.VISIBLE);
						viewAlert.findViewById(R.id.text_error).setVisibility(View.INVISIBLE);

						// The typed email goes into the URL; on MalformedURLException only a stack
						// trace is printed and the spinner stays visible.
						URL url = new URL(UrlGenerator.getLostPassword(((EditText)viewAlert.findViewById(R.id.edittext_email)).getText().toString()));
						BooleanRequestTask brt =new BooleanRequestTask(ctx, new BooleanRequestTaskListener()
						{

							@Override
							public void onSuccess(com.calvifen.common.task.RequestTask requestTask) 
							{
								d.dismiss();
							}

							@Override
							public void onError(com.calvifen.common.task.RequestTask requestTask) 
							{
								viewAlert.findViewById(R.id.progressbar_loading).setVisibility(View.INVISIBLE);
								((TextView) viewAlert.findViewById(R.id.text_error)).setText(((BooleanRequestTask) requestTask).getError());
								viewAlert.findViewById(R.id.text_error).setVisibility(View.VISIBLE);

							}
						}, url, MarmitonTabApplication.getInstance().getString(R.string.activity_sign_in_lost_password_success), null);

						// On success the dialog closes; the success string passed to the task is
						// handled inside BooleanRequestTask.
						brt.execute(null,null,null);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			});


		}

	}


	/**
	 * Builds the dialog once and reuses it; on later calls only the message and fields are reset,
	 * undoing the red error styling left by a failed attempt.
	 */
	public void showLoginDialog() 
	{
		this.dismissProgressiveDialog();

		if (loginDialog == null)
		{
			loginDialog = new MarmitonDialogBuilder(ctx);
			loginDialog.setCustomView(R.layout.connection_dialog, ctx);
			textMsg = (TextView)loginDialog.getCustomView().findViewById(R.id.ConnectionDialogTextViewPresentation);
			textPseudo = (EditText)loginDialog.getCustomView().findViewById(R.id.ConnectionDialogEditTextPseudo);
			passwordEditText = (EditText)loginDialog.getCustomView().findViewById(R.id.ConnectionDialogEditTextPassword);

			loginDialog.setPositiveButton(((Context)this.d).getString(R.string.ok_button), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// Stored in fields so saveLoginNPassword can persist them once endOperation
					// sees a positive answer.
					pseudo = textPseudo.getText().toString().trim();
					password = passwordEditText.getText().toString().trim();

					if (AuthentificationHelper.this.request != null)
					{
						AuthentificationHelper.this.request.cancel(true);
					}

					// The task reports to endOperation, which only treats the result as a login
					// when state is LOGGING_IN or LOGGING_FOR_COOKBOOK, set beforehand by login or
					// the setlogin methods.
					AuthentificationHelper.this.request = new LoginTask(AuthentificationHelper.this.ctx, AuthentificationHelper.this, MConfig.getInstance(
							AuthentificationHelper.this.ctx).getLoginURL(AuthentificationHelper.this.pseudo, AuthentificationHelper.this.password));
					AuthentificationHelper.this.request.execute();
				}
			});

			loginDialog.setNegativeButton(((Context)this.d).getString(R.string.cancel_button), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// Delegate

					if (AuthentificationHelper.this.d != null)
					{
						AuthentificationHelper.this.d.authentificationCancel(AuthentificationHelper.this);
					}
				}
			});

			// The lost-password link closes the login dialog and opens the email form instead.
			loginDialog.getCustomView().findViewById(R.id.text_lost_password).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loginDialog.cancel();
					AuthentificationHelper.this.startLostPasswordAlert();
				}
			});
			
			loginDialog.setTitle(ctx.getString(R.string.identificate)).setCancelable(true);
		} else {
			// Restores the default prompt and colour after a failed attempt turned it red.
			textMsg.setText(R.string.identificate_text);
			textMsg.setTextColor(Color.BLACK);
			textPseudo.setText("");
			passwordEditText.setText("");
		}

		loginDialog.show();

	}


	@Override
	public void endOperation(RequestTask task) {
		// Cases that return early skip the success callback below and leave state as it is.
		switch (state) {
		/*
		 * Login
		 */

		case AUTHENTIFICATIONHELPERSTATE_LOGGING_FOR_COOKBOOK:
		case AUTHENTIFICATIONHELPERSTATE_LOGGING_IN: {

			// Login tasks deliver a Boolean; only a non-null true counts as accepted.
			Boolean authenticate = (Boolean) task.getContent();

			if ((authenticate != null) && (authenticate == null ? true : authenticate))
			{
				// Credentials are written to preferences only after the server accepted them.
				saveLoginNPassword();
				MyCookBookActivity.userDidConnectNotification();
				((MarmitonTabApplication)ctx.getApplicationContext()).sendNotificationInformation();

			}  else {

				//wrong login and / or password

				this.loginDialog.cancel();
				// Cancel then show brings the same dialog back, with the pseudo kept and the error
				// shown.
				this.loginDialog.show();

				this.textMsg.setText(R.string.login_password_error);
				this.textMsg.setTextColor(Color.RED);
				
				this.passwordEditText.setText("");
				// Cleared so a later save cannot store the rejected password.
				this.password = "";
				// Delegate

				if (d != null) {
					d.authentificationFailed(this, null);
				}

				// Returning keeps state on the login value, so the next attempt from the dialog is
				// handled by this same case.
				return;

			}
			break;
		}

		case AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_RECIPES:
		{
			((MarmitonTabApplication)ctx.getApplicationContext()).setSmartIdsCookbook(task.getSmartAdIdentifiersV2());

			ArrayList<RecipeCategory> r = (ArrayList<RecipeCategory>) task.getContent();

			if (r != null) {
				saveLoginNPassword();

				SharedPreferences.Editor editor = settings.edit();	
				if (settings.contains(LAST_RETRIEVAL_OF_MY_RECIPES)) {
					editor.remove(LAST_RETRIEVAL_OF_MY_RECIPES);
					editor.commit();
				}
				// This timestamp makes retrieveMyRecipes use the cache for the next hour.
				editor.putLong(LAST_RETRIEVAL_OF_MY_RECIPES, new Date().getTime());
				editor.commit();

				if (r!=null) {
					// Recipes in each category are sorted by title ignoring case, so "apple" comes
					// before "Banana".
					for (RecipeCategory cat : r)
					{
						if (cat.getRecipes() !=null)
							Collections.sort(cat.getRecipes(),new Comparator<Recipe>()
							{
								@Override
								public int compare(Recipe lhs, Recipe rhs) {

									return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
								}

							});			
					}
				}	
				// Stores the fresh categories in the shared cache that retrieveMyRecipes and
				// retrieveCategoryList read while the timestamp is recent.
				MCommon.getInstance(ctx).setCategories(r);

			}
		}
		break;

		case AUTHENTIFICATIONHELPERSTATE_ADDING_INGREDIENT:
		{
			MyCookBookActivity.notifyAddingRecipe();
			saveLoginNPassword();
		}
		break;





		// Same pattern as the recipe case, using the ingredient timestamp and cache.
		case AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_INGREDIENTS: {

			ArrayList<IngredientCategory> ingredients = (ArrayList<IngredientCategory>) task.getContent();

			if (ingredients != null) {
				saveLoginNPassword();

				SharedPreferences.Editor editor = settings.edit();	
				if (settings.contains(LAST_RETRIEVAL_OF_MY_INGREDIENTS)) {
					editor.remove(LAST_RETRIEVAL_OF_MY_INGREDIENTS);
					editor.commit();
				}
				editor.putLong(LAST_RETRIEVAL_OF_MY_INGREDIENTS, new Date().getTime());
				editor.commit();

				MCommon.getInstance(ctx).resetMyIngredients(ingredients);

			}
		}
		break;

		case AUTHENTIFICATIONHELPERSTATE_ADDING_RECIPE:
		{
			Boolean addingRecipeDone = (Boolean) task.getContent();
			// With no context the case stops here, but the delegate is still told of success
			// below.
			if(ctx == null)
				break;
			if (addingRecipeDone != null && addingRecipeDone) {

				// The task carries the recipe id it added, so the cached id list can be updated
				// without refetching.
				MCommon.getInstance(ctx).addRecipeIdentifierToMyRecipesIdentifier(((AddingRecipeTask)task).getRecipeIdentifier());

				MyCookBookActivity.userDidConnectNotification();
				MyCookBookActivity.notifyAddingRecipe();

				// Only these two activity types get a per-screen result; other contexts get only
				// the cookbook notifications.
				if (ctx instanceof RecipeActivity) {
					((RecipeActivity) ctx).recipesAdded(null);
				} else if (ctx instanceof HistoricalActivity) {
					((HistoricalActivity) ctx).recipesAdded(null);
				}
			}
			else {

				if (ctx instanceof RecipeActivity) {
					((RecipeActivity) ctx).recipesNotAdded(null);
				} else if (ctx instanceof HistoricalActivity) {
					((HistoricalActivity) ctx).recipesNotAdded(null);
				}
			}
		}
		break;

		case AUTHENTIFICATIONHELPERSTATE_REMOVING_MY_RECIPES:
			// Content is a Boolean; on failure the delegate is called and the method returns, so
			// state stays REMOVING_MY_RECIPES.
			if (task != null) {
				Boolean removeRecipeDone = (Boolean) task.getContent();
				if (removeRecipeDone != null && removeRecipeDone) {

					MyCookBookActivity.userDidConnectNotification();
				} else {
					d.authentificationFailed(this, null);
					return;
				}
			}
			break;
		default:
			break;



		}

		// Delegate
		if (this.d != null) {
			// Any path reaching here closes a still-open login dialog before reporting success.
			if (this.loginDialog != null)
			{
				this.loginDialog.cancel();
			}
			this.d.authentificationSucceeded(this);
		}


		state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_NONE;
	}

	public AuthentificationHelperState getCurrentState() {
		return this.state;
	}

	/**
	 * The dialog cannot be dismissed by Back; only OK calls logout.
	 */
	public void showLogoutDialog() 
	{
		MarmitonDialogBuilder builder = new MarmitonDialogBuilder(this.ctx);

		builder.setMessage(ctx.getString(R.string.deconnection_msg))
		.setCancelable(false).setIcon(R.drawable.icon).setTitle(ctx.getString(R.string.deconnection))
		.setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Disconnect

				AuthentificationHelper.this.logout();

			}
		})
		.setNegativeButton(ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Returns the cached list when the last fetch is under an hour old; otherwise it starts a
	 * fetch and returns null, and the data arrives later through endOperation. Example: fetched at
	 * 10:00, a call at 10:30 uses the cache, one at 11:05 fetches. Without stored credentials
	 * state is still set but nothing is fetched.
	 */
	public ArrayList<Recipe> retrieveMyRecipes(boolean force) 
	{
		long lastRequestLong = settings.getLong(LAST_RETRIEVAL_OF_MY_RECIPES, 0L);

		Date lastRequest = null;
		// 0 is the getLong default, meaning no fetch has been recorded.
		if (lastRequestLong ==0) {
			lastRequest = null;
		} else {
			lastRequest = new Date(lastRequestLong);
		}



		// The cached recipes are reused for one hour unless a refresh is forced
		long timeInterval = 60*60*1000L;
		Date oneHourAgo = null;
		if (lastRequest != null) {
			timeInterval = new Date().getTime() - timeInterval;
			oneHourAgo = new Date(timeInterval);
		}
		ArrayList<Recipe> result = null;

		// oneHourAgo is null only when lastRequest is null, and that test comes first, so before
		// never sees null.
		if (force || lastRequest == null || lastRequest.before(oneHourAgo)) 
		{
			this.state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_RECIPES;
			if (authentificate()) {
				this.actuallyRetrieveMyRecipes();
			} 

		} else  {

			result = MCommon.getInstance(ctx).getMyRecipes(ctx);
		}



		return result;
	}

	/**
	 * Yields categories only when retrieveMyRecipes answered from cache; it is null while a fetch
	 * is pending. Within each category, recipes are sorted by title ignoring case.
	 */
	public ArrayList<RecipeCategory> retrieveMyRecipesSortByCategory(boolean force)
	{
		ArrayList<Recipe> recipes = this.retrieveMyRecipes(force);

		ArrayList<RecipeCategory> recipesCategory = null;

		if (recipes != null )
		{
			recipesCategory = MCommon.sortRecipeByCategory();
		}

		if (recipesCategory!=null) {
			for (RecipeCategory cat : recipesCategory)
			{
				Collections.sort(cat.getRecipes(),new Comparator<Recipe>()
				{
					@Override
					public int compare(Recipe lhs, Recipe rhs) {

						return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
					}

				});


			}
		}
		return recipesCategory;
	}

	private void actuallyRetrieveMyRecipes() 
	{
		// Loads the saved credentials into the fields, so saveLoginNPassword rewrites the same
		// values on success.
		this.pseudo = settings.getString(PSEUDO, null);
		this.password = settings.getString(PASSWORD, null);

		URL url = MConfig.getInstance(ctx).getUrlToMyRecipesWithLoginAndPassworld(this.pseudo, this.password);
		if (url != null)
		{
			this.request = new MyRecipesTask(ctx, this, url);
			this.request.execute();
		}
	}

	/**
	 * Returns the cached categories, or null when a fetch had to be started.
	 */
	public ArrayList<RecipeCategory> retrieveCategoryList() 
	{
		ArrayList<RecipeCategory> result = null;
		ArrayList<Recipe> myRecipes = retrieveMyRecipes(false);
		if (myRecipes != null)
		{
			result = MCommon.getInstance(ctx).getCategories(ctx);
		}
		return result;
	}

	public void addToMyRecipes(String recipeId, String selectedDishType, String comEncoded, String tested) 
	{
		// State is set before the credential check, so it changes even when no request is sent.
		this.state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_ADDING_RECIPE;
		if (authentificate())
		{
			this.pseudo = settings.getString(PSEUDO, null);
			this.password = settings.getString(PASSWORD, null);
			// A request still running would come back under this new state, so it is cancelled.
			if (this.request != null)
			{
				this.request.cancel(true);
			}
			this.request = new AddingRecipeTask(ctx, this, MConfig.getInstance(ctx)
					.getUrlToAddRecipeToMyCookbook(pseudo, password, comEncoded, tested, recipeId, selectedDishType), recipeId);
			this.request.execute();
		}
	}

	public void removeRecipe(String guidIdentifier) 
	{
		// Same order as addToMyRecipes: set state, check credentials, cancel the previous task,
		// then start the removal.
		this.state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_REMOVING_MY_RECIPES;
		if (authentificate()) {
			this.pseudo = settings.getString(PSEUDO, null);
			this.password = settings.getString(PASSWORD, null);
			if (this.request != null)
			{
				this.request.cancel(true);
			}
			this.request = new RemoveRecipeTask(ctx, this, MConfig.getInstance(ctx).getRemoveRecipeURL(guidIdentifier, pseudo, password));
			this.request.execute();
		}
	}

	/**
	 * Same caching rule as retrieveMyRecipes: 3600000 ms is one hour, and null is returned when a
	 * fetch is started.
	 */
	public ArrayList<IngredientCategory> getRetrieveMyIngredients(boolean force) {

		long lastRequestLong = settings.getLong(LAST_RETRIEVAL_OF_MY_INGREDIENTS, 0L);

		Date lastRequest = null;
		if (lastRequestLong ==0) {
			lastRequest = null;
		} else {
			lastRequest = new Date(lastRequestLong);
		}
		
		long timeInterval = 3600000L;
		Date oneHourAgo = null;
		if (lastRequest != null) {
			timeInterval = new Date().getTime() - timeInterval;
			oneHourAgo = new Date(timeInterval);
		}
		ArrayList<IngredientCategory> result = null;

		if (force || lastRequest == null || lastRequest.before(oneHourAgo))
		{
			this.state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_INGREDIENTS;
			if (authentificate()) {
				this.actuallyRetrieveMyIngredients();
			}
			
		}  else {

			result = MCommon.getInstance(ctx).getMyIngredients(ctx);
		}



		return (result);
	}

	private void actuallyRetrieveMyIngredients() 
	{
		this.pseudo = settings.getString(PSEUDO, null);
		this.password = settings.getString(PASSWORD, null);

		URL url = MConfig.getInstance(ctx).getUrlToMyIngredientsWithLoginAndPassword(this.pseudo, this.password);
		if (url!= null)
		{
			this.request = new MyIngredientsTask(ctx, this, url);
			this.request.execute();
		}
	}

	public void addIngredientToMyIngredientList(String rIdentifier) 
	{
	}

	/**
	 * Must be called before the login dialog's OK is used, so that endOperation reads the
	 * LoginTask result as a login.
	 */
	public void setloginFromHomeState() 
	{
		state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN;
	}

	public void setloginFromCookbookState() 
	{
		state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_FOR_COOKBOOK;
	}
	public void setState(AuthentificationHelperState newState)
	{
		state = newState;
	}
	/**
	 * Writes the current fields and not the dialog's contents, so the fields must hold the
	 * accepted values.
	 */
	private void saveLoginNPassword() 
	{
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PSEUDO, this.pseudo);
		editor.putString(PASSWORD, this.password);		
		editor.commit();
	}
	
	/**
	 * When the helper is collected, it drops its references and cancels any pending task.
	 */
	@Override
	public void finalize()
	{
		this.d = null;
		this.ctx = null;
		this.p_dialog = null;

		if (this.request != null)
		{
			this.request.cancel(true);
			this.request = null;
		}
	}

	public static void showExceptionDialog(Context ctx, String msgException)
	{
		Toast.makeText(ctx, "Erreur lors de la connexion", Toast.LENGTH_SHORT).show();
	}
}
