/*
 * Holds app-wide shared state as a lazily created singleton: the home, photo and kids recipe
 * lists, the level and cost labels, notification labels read from resources, the user's recipe
 * categories and one image loader per folder type. The constructor opens a recipe identifier
 * database, which setCategories, the add and remove methods and isRecipeInMyCookbook then use.
 * finalize closes that database, while freeInstance only drops the static reference and clears
 * homeHasBeenLoaded. getInstance must run with a Context before the static sortRecipeByCategory,
 * which reads the instance directly. Most getters hand out copies of the lists, and empty or
 * missing data is reloaded from saved or internal sources.
 */
package com.calvifen.marmiton.tablet.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.ImageView;

import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.backgroundtasks.DrawableManager;
import com.calvifen.marmiton.tablet.common.MSaver.FolderType;
import com.calvifen.marmiton.tablet.datas.Ingredient;
import com.calvifen.marmiton.tablet.datas.IngredientCategory;
import com.calvifen.marmiton.tablet.datas.Recipe;
import com.calvifen.marmiton.tablet.datas.RecipeCategory;
import com.calvifen.marmiton.tablet.utils.RecipeIdentifierDatabaseManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCommon {
	
	/**
	 * The single shared object, built by getInstance and dropped by freeInstance.
	 */
	private static MCommon instance = null;
	
	private static String SUBDOMAIN = "YOUR_SUBDOMAIN";
	private static String SITEID = "YOUR_SITE_ID";
	
	/**
	 * Public static flag that freeInstance resets to false; nothing else in this class sets it.
	 */
	public static boolean homeHasBeenLoaded = false;
	
	/**
	 * Filled in place by setHomeRecipes; getHomeRecipes reloads it whenever it is empty.
	 */
	private ArrayList<Recipe> homeRecipes = null;
	private ArrayList<Recipe> photoRecipes = null;
	private ArrayList<Recipe> kidsPhotoRecipes = null;
	
	private String[] homeSmartIdentifier = null;
	private String[] myRecipeSmartIdentifier = null;
	
	/**
	 * Kept in memory and also written to shared preferences by setNbTotalRecipes.
	 */
	private Integer nbTotalRecipes = null;
	
	private ArrayList<String> lvlNames = null;
	private ArrayList<String> costNames = null;
	
	/**
	 * Null means not yet loaded; getCategories loads it only when null, so an empty list is not
	 * reloaded.
	 */
	private ArrayList<RecipeCategory> categories = null;
	
	/**
	 * Previous ingredient set, read by resetMyIngredients to carry over selections.
	 */
	private ArrayList<IngredientCategory> myIngredients = null;
	
	private String searchString = null;
	
	/**
	 * Read once in the constructor from two string-array resources; both stay null if the Context
	 * has no resources.
	 */
	private String[] notifItems = null;	
	private String[] notifItemsKeys = null;
	
	/**
	 * One DrawableManager per folder type; getPictureFromDM picks among them.
	 */
	private DrawableManager dMListThumbnail = null;
	private DrawableManager dMHomeThumbnail = null;
	private DrawableManager dMRecipeFullscreen = null;
	private DrawableManager dMVideoThumbnail = null;
	private DrawableManager dMPoster = null;
	
	/**
	 * Opened in the constructor and closed in finalize.
	 */
	protected RecipeIdentifierDatabaseManager rIdManager = null;	
	
	/**
	 * The Context supplies the notification resources and the database, which is opened here, so
	 * the first getInstance call needs a usable Context.
	 */
	private MCommon(Context ctx){
		// init the home recipes
		homeRecipes = new ArrayList<Recipe>();
		kidsPhotoRecipes = new ArrayList<Recipe>();
		photoRecipes = new ArrayList<Recipe>();
		nbTotalRecipes = new Integer(0);
		lvlNames = new ArrayList<String>();
		costNames = new ArrayList<String>();
		
		dMListThumbnail = new DrawableManager(FolderType.RECIPE_THUMBNAIL);
		dMHomeThumbnail = new DrawableManager(FolderType.GALLERY_RECIPE_FULLSCREEN);
		dMRecipeFullscreen = new DrawableManager(FolderType.RECIPE_FULLSCREEN);
		dMVideoThumbnail = new DrawableManager(FolderType.VIDEO_THUMBNAIL_SD);
		dMPoster = new DrawableManager(FolderType.VIDEO_POSTER_THUMBNAIL);
		
		Resources res = ctx.getResources();
		
		if(res != null){
			notifItems = res.getStringArray(R.array.notification_cats);
			notifItemsKeys = res.getStringArray(R.array.notification_cats_keys);
		}else{
			notifItems = null;
			notifItemsKeys = null;
		}	
		
		rIdManager = new RecipeIdentifierDatabaseManager(ctx);
		rIdManager.open();
		
	}
	
	/**
	 * Synchronized so concurrent first calls build only one instance; once it exists, the ctx
	 * passed to later calls is ignored.
	 */
	public synchronized static MCommon getInstance(Context ctx){
		if(instance == null)
			instance = new MCommon(ctx);
		return instance;
	}
	
	/**
	 * Dispatches to the manager for fT, e.g. RECIPE_THUMBNAIL goes to dMListThumbnail and
	 * GALLERY_RECIPE_FULLSCREEN to dMHomeThumbnail. Any other folder type starts no fetch and
	 * returns a null thread.
	 */
	public Thread getPictureFromDM(Context ctx, String url, String identifier, SoftReference<ImageView> img, FolderType fT, float rotationAngle){
		Thread thread = null;
		switch(fT){
			case RECIPE_THUMBNAIL:
				thread = dMListThumbnail.fetchDrawableOnThread(ctx, url, identifier, img, rotationAngle);
				break;
				
			case GALLERY_RECIPE_FULLSCREEN:
				thread = dMHomeThumbnail.fetchDrawableOnThread(ctx, url, identifier, img, rotationAngle);
				break;
				
			case RECIPE_FULLSCREEN:
				thread = dMRecipeFullscreen.fetchDrawableOnThread(ctx, url, identifier, img, rotationAngle);
				break;
				
			case VIDEO_POSTER_THUMBNAIL:
				thread = dMPoster.fetchDrawableOnThread(ctx, url, identifier, img, rotationAngle);
				break;
				
			case VIDEO_THUMBNAIL_SD:
				thread = dMVideoThumbnail.fetchDrawableOnThread(ctx, url, identifier, img, rotationAngle);
				break;
				
			default:
				break;
		}
		return thread;
	}
	
	/**
	 * Clears and refills the existing lists in place, so copies already returned by getLevelNames
	 * or getCostName keep their old contents. Until this runs, both getters return empty lists.
	 */
	public void setLevelNamesAndCostNamesWithContext(Context c){
		Resources res = c.getResources();
		String[] _lvlNames;
		String[] _costNames;
		int i;
		
		_lvlNames = res.getStringArray(R.array.level_names);
		lvlNames.clear();
		for(i = 0; i < _lvlNames.length; ++i){
			lvlNames.add(new String(_lvlNames[i]));
		}
		
		_costNames = res.getStringArray(R.array.cost_names);
		costNames.clear();
		for(i=0; i < _costNames.length; ++i){
			costNames.add(new String(_costNames[i]));
		}
	}
	
	/**
	 * Persisted under key "amount" in the "amountOfRecipes" preferences so the count outlives this
	 * instance; commit writes synchronously.
	 */
	public void setNbTotalRecipes(Context ctx, int _nbTotalRecipes){
		nbTotalRecipes = new Integer(_nbTotalRecipes);		
		//on stocke dans les shared preferences la quantité totale de recettes 
        SharedPreferences settings = ctx.getSharedPreferences("amountOfRecipes", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("amount", nbTotalRecipes.intValue());
        editor.commit();
	}
	
	/**
	 * The array is stored as given, without a copy, so later changes by the caller show through
	 * getSmartHomeIdentifier.
	 */
	public void setSmartHomeIdentifier(String[] smarties){
		if(smarties != null)
			homeSmartIdentifier = smarties;
		else
			homeSmartIdentifier = null;
	}
	
	public void setMyRecipesSmartHomeIdentifier(String[] smarties){
		if(smarties != null)
			myRecipeSmartIdentifier = smarties;
		else
			myRecipeSmartIdentifier = null;
	}
	
	public String[] getSmartHomeIdentifier(){
		return homeSmartIdentifier;
	}
	
	public String[] getMyRecipesSmartHomeIdentifier(){
		return myRecipeSmartIdentifier;
	}
	
	/**
	 * clear then addAll keeps the same list object and copies the caller's elements, so later
	 * changes to _recipes do not affect it.
	 */
	public void setHomeRecipes(Context ctx, ArrayList<Recipe> _recipes){
		homeRecipes.clear();
		homeRecipes.addAll(_recipes);
	}	
	
	public void setForTheKidsPhotos(Context ctx, ArrayList<Recipe> _recipes){
		kidsPhotoRecipes.clear();
		kidsPhotoRecipes.addAll(_recipes);
	}
	
	/**
	 * Reloads from the internal JSON when the list is null or empty, then returns a copy. It uses
	 * the same loader as getHomeRecipes.
	 */
	public ArrayList<Recipe> getNewPhotoRecipes(Context ctx){
		if(photoRecipes == null || (photoRecipes != null && photoRecipes.size() == 0)){
			photoRecipes = Recipe.getHomeRecipeFromInternalJSON(ctx);
		}
		return (photoRecipes != null)? new ArrayList<Recipe>(photoRecipes): null;
	}	
	
	/**
	 * nb <= 0 means no limit. With 5 stored recipes, nb = 3 returns the first 3 and nb = 0 returns
	 * all 5. The result is null only when the stored list is null.
	 */
	public ArrayList<Recipe> getForTheKidsRecipes(Context ctx, int nb){
		ArrayList<Recipe> list = null;
		if(kidsPhotoRecipes != null){
			list = new ArrayList<Recipe>();
			Iterator<Recipe> itR = kidsPhotoRecipes.iterator();
			int i = 0;
			while(itR.hasNext() && (nb <= 0 || i < nb)){
				list.add(itR.next());
				++i;
			}
		}		
		return list;
	}	
	
	/**
	 * Two fallbacks in order: the internal JSON first, then getHomeRecipeFromInternal if that is
	 * still empty. The result is kept, so later calls skip loading once it is non-empty.
	 */
	public ArrayList<Recipe> getHomeRecipes(Context ctx){
		if(homeRecipes == null || (homeRecipes != null && homeRecipes.size() == 0))
			homeRecipes = Recipe.getHomeRecipeFromInternalJSON(ctx);
		
		if(homeRecipes == null || (homeRecipes != null && homeRecipes.size() == 0))
			homeRecipes = Recipe.getHomeRecipeFromInternal(ctx);		
		
		return (homeRecipes != null)? new ArrayList<Recipe>(homeRecipes): null;
	}
	
	/**
	 * Returns a copy so callers cannot change the stored labels.
	 */
	public ArrayList<String> getLevelNames(){		
		return new ArrayList<String>(lvlNames);
	}
	
	public ArrayList<String> getCostName(){		
		return new ArrayList<String>(costNames);
	}
	
	/**
	 * Closes the identifier database and releases the recipe lists, labels and image managers.
	 * notifItems, categories and searchString are left untouched.
	 */
	public void finalize(){
		if(rIdManager != null)
			rIdManager.close();
		
		rIdManager = null;
		
		if(homeRecipes != null)
			homeRecipes.clear();
		homeRecipes = null;
		
		nbTotalRecipes = null;
		
		if(lvlNames != null)
			lvlNames.clear();
		lvlNames = null;
		
		if(costNames != null)
			costNames.clear();		
		
		if(kidsPhotoRecipes != null)
			kidsPhotoRecipes.clear();
		kidsPhotoRecipes = null;
			
		costNames = null;
		
		dMListThumbnail = null;
		dMHomeThumbnail = null;
		dMRecipeFullscreen = null;
		dMVideoThumbnail = null;
		dMPoster = null;
	}
	
	/**
	 * Does not call finalize, so the old instance keeps its database open; the next getInstance
	 * builds a new instance that opens its own.
	 */
	public static void freeInstance(){
		homeHasBeenLoaded = false;
		instance = null;
	}
	
	/**
	 * Null or empty identifiers are ignored, as is every call once rIdManager is null.
	 */
	public void addRecipeIdentifierToMyRecipesIdentifier(String rIdentifier){
		if(rIdManager != null && rIdentifier != null && !rIdentifier.equalsIgnoreCase("")){
			rIdManager.insertRecipeIdentifier(rIdentifier);
		}
	}
	
	/**
	 * Empties the identifier table and reinserts every recipe of every given category, so the
	 * database mirrors exactly the categories stored here.
	 */
	public void setCategories(ArrayList<RecipeCategory> recipeCategory){
		if(rIdManager != null)
			rIdManager.clearTable();
		
		if(categories != null)
			categories.clear();
		else
			categories = new ArrayList<RecipeCategory>();
		
		Iterator<RecipeCategory> itRC = recipeCategory.iterator();
		while(itRC.hasNext()){
			RecipeCategory tmpCat = itRC.next();
			Iterator<Recipe> itR = tmpCat.getRecipes().iterator();
			
			while(itR.hasNext()){
				rIdManager.insertRecipeIdentifier(itR.next());
			}
		}
		categories.addAll(recipeCategory);
	}
	
	/**
	 * Loads from the saved categories file only when nothing is held yet. The list returned is a
	 * copy, but the category objects inside are shared.
	 */
	public ArrayList<RecipeCategory> getCategories(Context ctx){
		if(categories == null)
			categories = RecipeCategory.getRecipeCategoryFromInternalJSON(ctx, MSaver.getInstance(ctx).getJSONObject(ctx, MConfig.MY_RECIPES_CATEGORIES_FILENAME));
		
		return (categories != null)? new ArrayList<RecipeCategory>(categories): null;
	}
	
	/**
	 * Flattens all categories in their order; a recipe present in two categories appears twice.
	 */
	public ArrayList<Recipe> getMyRecipes(Context ctx){
		ArrayList<RecipeCategory> rCat = getCategories(ctx);
		ArrayList<Recipe> list = null;
		
		if(rCat != null){
			list = new ArrayList<Recipe>();
			Iterator<RecipeCategory> itR = rCat.iterator();
			while(itR.hasNext()){
				list.addAll(itR.next().getRecipes());
			}
		}
		
		return list;
	}
	
	/**
	 * Removes the recipe from the database first, then from the first category holding an equal
	 * recipe. It then removes it from the matching category array of the saved JSON, data.items[1]
	 * for an own category and data.items[0] otherwise, and rewrites the file. It returns true only
	 * when the in-memory removal succeeded and the file was present.
	 */
	public boolean removeRecipeFromMyRecipes(Context ctx, Recipe recipeToRemove){
		
		if(rIdManager != null)
			rIdManager.removeRecipeWithID(recipeToRemove.getIdentifier());
		
		Recipe recipeToRemoveInCommon = null;
		Iterator<RecipeCategory> itCatR = getCategories(ctx).iterator();
		ArrayList<Recipe> myRecipes = null;
		boolean isOwnCategory = false;
		RecipeCategory tmpCat = null;
		// The loops stop at the first match, so tmpCat, myRecipes and isOwnCategory still refer
		// to the category that held it.
		while (itCatR.hasNext() && recipeToRemoveInCommon == null){
			tmpCat = itCatR.next();
			isOwnCategory = tmpCat.isOwnCategory();
			myRecipes = tmpCat.getRecipes();
			Iterator<Recipe> itR = myRecipes.iterator();
			while (itR.hasNext() && recipeToRemoveInCommon == null){
				
				Recipe tmpRecipe = itR.next();
				if (recipeToRemove.equals(tmpRecipe)){
					recipeToRemoveInCommon = tmpRecipe;
				}
				else
				{
					recipeToRemoveInCommon = null;
				}
				
			}
		}
		
		// myRecipes and tmpCat are those of the matching category, left there when the search
		// loops stopped.
		if(recipeToRemoveInCommon != null){			
			boolean myRecipeListIsCorrectlyRemoved = myRecipes.remove(recipeToRemoveInCommon);
			tmpCat.remove(recipeToRemoveInCommon);
			
			if(myRecipeListIsCorrectlyRemoved){
				JSONObject jSon = MSaver.getInstance(ctx).getJSONObject(ctx, MConfig.MY_RECIPES_CATEGORIES_FILENAME);
				if(jSon != null){
					try {					
						// try des custom recipes
						JSONArray jArray = jSon.getJSONObject("data").getJSONArray("items").getJSONObject(isOwnCategory? 1: 0).getJSONArray("Value");
			
						boolean deletionIsDone = false;						
						
						if(jArray != null){	
							int len = jArray.length();
							int i = 0;
							JSONObject obj;
							// Each entry of the Value array gets its recipes array rebuilt without
							// the matched id.
							while(i < len){
								try {
									obj = jArray.getJSONObject(i);
									JSONArray tmpArray = obj.getJSONArray("recipes");
									int lenBis = tmpArray.length();
									JSONArray newJArray = new JSONArray();
									for(int j = 0; j < lenBis; ++j){
										JSONObject objBis = tmpArray.getJSONObject(j);
										String identifier = objBis.getString("id");	
										// Only the first recipe with a case-insensitively equal id
										// is dropped across all entries. Any duplicates are kept.
										if(deletionIsDone == false && recipeToRemove.getIdentifier().equalsIgnoreCase(identifier))
											deletionIsDone = true;
										else
											newJArray = newJArray.put(objBis);
									}
									obj.remove("recipes");
									obj.put("recipes", newJArray);									
								} catch (JSONException e) {
									e.printStackTrace();
									// A malformed entry returns false before the file is written,
									// although the database and in-memory lists have already
									// changed.
									return false;
								}								
								++i;
							}
						}						
					} catch (JSONException e) {}
					
					// Reached even when the items path could not be read, since that exception is
					// swallowed; the file is then rewritten unchanged.
					MSaver.getInstance(ctx).createExternalStoragePrivateFile(ctx, MConfig.MY_RECIPES_CATEGORIES_FILENAME, jSon);
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Always returns null; the stored myIngredients set is not exposed by this method.
	 */
	public ArrayList<IngredientCategory> getMyIngredients(Context ctx){
		return null;
	}
	
	/**
	 * Carries the selected state of each ingredient over from the previous set into the new one
	 * before replacing it. The matching stops at the first previous ingredient equal to each new
	 * one.
	 */
	public void resetMyIngredients(ArrayList<IngredientCategory> ingredientCategory){
		
		if(myIngredients != null){		
			Iterator<IngredientCategory> itIngredientCategory = ingredientCategory.iterator();	
			
			while(itIngredientCategory.hasNext()){
				IngredientCategory tmpIngredientCategory = itIngredientCategory.next();
				Iterator<Ingredient> itIngredient = tmpIngredientCategory.getIngredients().iterator();
				while (itIngredient.hasNext()){
					
					Ingredient tmpIngredient = itIngredient.next();
					boolean found = false;
					Iterator<IngredientCategory> itIngredientCategoryBis = myIngredients.iterator();
					while (itIngredientCategoryBis.hasNext() && !found){
						IngredientCategory tmpIngredientCategoryBis = itIngredientCategoryBis.next();
						Iterator<Ingredient> itIngredientBis = tmpIngredientCategoryBis.getIngredients().iterator();
						while (itIngredientBis.hasNext() && !found){
							Ingredient tmpIngredientBis = itIngredientBis.next();
							if (tmpIngredient.equals(tmpIngredientBis)){
								tmpIngredient.setSelected(tmpIngredientBis.getSelected());							
								found = true;
							}
						}
					}
				}			
			}
		}
		// The new list is kept by reference, so later changes made by the caller affect the next
		// reset.
		myIngredients = null;
		myIngredients = ingredientCategory;
	}

	/**
	 * Stores a copy of s, replacing any previous string.
	 */
	public void setSearchString(String s){
		if(searchString != null)
			searchString = null;
		searchString = new String(s); 
	}
	
	/**
	 * Returns the stored list itself, not a copy; it is null until categories are set or loaded.
	 */
	public ArrayList<RecipeCategory> getMyRecipesSortByCategory(){
		return categories;
	}
	
	/**
	 * Static, so it needs getInstance to have run first.
	 */
	public static ArrayList<RecipeCategory> sortRecipeByCategory(){		
		return instance.getMyRecipesSortByCategory();
	}
	
	/**
	 * Returns a clone so callers cannot change the stored labels.
	 */
	public String[] getNotifItems(){
		return (notifItems != null)? notifItems.clone(): null;
	}
	
	public String[] getNotifItemsKeys(){
		return (notifItemsKeys != null)? notifItemsKeys.clone(): null;
	}
	
	/**
	 * Compares case-insensitively: "1" gives "fr", "3" gives "es" and "4" gives "it". Null or any
	 * other value, e.g. "2", gives "fr".
	 */
	public static String getCountryLettersFromIdentifier(String countryIdentifier){
		
		if(countryIdentifier != null){
			if(countryIdentifier.equalsIgnoreCase("1"))
				return "fr";
			else if(countryIdentifier.equalsIgnoreCase("3"))
				return "es";
			else if(countryIdentifier.equalsIgnoreCase("4"))
				return "it";
		}else{
			return "fr";
		}
		
		return "fr";
	}
	
	/**
	 * Answers from the identifier database, which setCategories and the add and remove methods
	 * keep up to date.
	 */
	public boolean isRecipeInMyCookbook(String recipeIdentifier){
		return rIdManager.isRecipeInDatabase(recipeIdentifier);
	}
}
