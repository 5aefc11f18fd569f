package com.calvifen.marmiton.tablet.datas;

import android.content.Context;
import android.util.Log;

import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.hack.RecipeVariableNameFromRequest;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class RecipeCategory.
 */
public class RecipeCategory implements Comparable<RecipeCategory> {

	/**
	 * The Class RecipeCategoryListData.
	 */
	public class RecipeCategoryListData {
		
		/** The name. */
		protected String name = null;
		
		/** The id. */
		protected String GUID = null;
		
		/** The nb recipes. */
		protected int nbRecipes = 0;

		/**
		 * Instantiates a new recipe category list data.
		 */
		protected RecipeCategoryListData() {

		}

		/**
		 * Instantiates a new recipe category list data.
		 * 
		 * @param rCLD
		 *            the r cl d
		 */
		public RecipeCategoryListData(RecipeCategoryListData rCLD) {
			// Copies the other list entry's fields, so edits to this copy leave the source
			// untouched.
			name = rCLD.name != null ? new String(rCLD.name) : null;
			GUID = rCLD.GUID != null ? new String(rCLD.GUID) : null;
			nbRecipes = rCLD.nbRecipes;
		}

		/**
		 * Gets the name.
		 * 
		 * @return the name
		 */
		public String getName() {
			return name != null ? new String(name) : null;
		}

		/**
		 * Gets the id.
		 * 
		 * @return the id
		 */
		public String getGUID() {
			return GUID != null ? new String(GUID) : null;
		}

		/**
		 * Gets the nb recipes.
		 * 
		 * @return the nb recipes
		 */
		public int getNbRecipes() {
			return nbRecipes;
		}

		/**
		 * Sets the nb recipes.
		 * 
		 * @param nb
		 *            the new nb recipes
		 */
		public void setNbRecipes(int nb) {
			// Negative counts are clamped to zero, so the count is never below zero.
			nbRecipes = nb < 0 ? 0 : nb;
		}
	}

	/** The name. */
	protected String name = null;
	
	/** The id. */
	protected String GUID = null;
	
	/** The recipes. */
	protected ArrayList<Recipe> recipes = null;
	
	/** The nb element. */
	protected int nbElement = 0;
	
	/** The is personal category. */
	protected boolean isPersonalCategory = false;

	/**
	 * Instantiates a new recipe category.
	 * 
	 * @param category
	 *            the category
	 */
	public RecipeCategory(RecipeCategory category) {
		// Copies only the identity and the personal flag; the recipe list starts empty and
		// nbElement stays 0.
		name = category.getName();
		GUID = category.getGUID();
		recipes = new ArrayList<Recipe>();
		isPersonalCategory = category.isPersonalCategory;
	}

	/**
	 * Instantiates a new recipe category.
	 * 
	 * @param jSon
	 *            the j son
	 * @param ownCat
	 *            whether this is a personal category
	 */
	public RecipeCategory(JSONObject jSon, boolean ownCat) {
		// The flag is set before parsing, so it holds even when the JSON is malformed.
		isPersonalCategory = ownCat;
		try {
			JSONObject categoryHeader = jSon.getJSONObject("category");

			name = categoryHeader.getString("label");
			GUID = categoryHeader.getString("guid");
			// recipes is created only after both fields parse; on failure it stays null and
			// addRecipe ignores every recipe.
			recipes = new ArrayList<Recipe>();
		} catch (JSONException e) {
			e.printStackTrace();
			name = null;
			GUID = null;
		}
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name == null ? null : new String(name);
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public String getGUID() {
		return GUID == null ? null : new String(GUID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.getName();
	}

	/**
	 * Extract categories and recipes.
	 * 
	 * @param jSon
	 *            the j son
	 * @param categories
	 *            the categories
	 * @param targetURL
	 *            the target url
	 * @param ownCat
	 *            whether the extracted categories are personal categories
	 */
	static public void extractCategoriesAndRecipes(JSONObject jSon,
			 ArrayList<RecipeCategory> categories,
			URL targetURL, boolean ownCat) {
		JSONArray jArray;

		try {
			jArray = jSon.getJSONArray("Value");

			JSONArray rArray = null;

			// A category that fails to parse is still added with null name and GUID, then its
			// recipes are skipped.
			for (int i = 0, len = jArray.length(); i < len; i++) {
				try {
					RecipeCategory tmpCat = new RecipeCategory(jArray
							.getJSONObject(i),ownCat);

					categories.add(tmpCat);

					// Recipes extraction
					if (jArray != null) {
						
						rArray = jArray.getJSONObject(i).getJSONArray("recipes");
						
						int lenBis = rArray.length();
						// Key names depend on which request produced the data; null comes back if
						// the URL matches none of the known requests.
						String[] variableNames = RecipeVariableNameFromRequest.getVariablesNameFrom(targetURL.toString());

						for (int j = 0; j < lenBis; j++) {
							// A bad recipe entry is skipped without dropping the rest of the
							// category.
							try {
								Recipe tmpR = new Recipe(
										variableNames,
										rArray.getJSONObject(j), tmpCat);
								tmpCat.addRecipe(tmpR);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Gets the recipe category from internal json.
	 * 
	 * @param owner
	 *            the owner
	 * @param jSon
	 *            the j son
	 * @return the recipe category from internal json
	 */
	static public ArrayList<RecipeCategory> getRecipeCategoryFromInternalJSON(
			Context owner, JSONObject jSon) {
		ArrayList<RecipeCategory> categories = null;

		if (jSon != null) {
			MConfig config = MConfig.getInstance(owner);
			// Empty login and password give a URL used only to pick the matching variable-name
			// set.
			URL targetURL = config.getUrlToMyRecipesWithLoginAndPassworld("",
					"");

			categories = new ArrayList<RecipeCategory>();
			final String debugLog = new String("RecipeCategory");

			Log.i(debugLog, jSon.toString());

			// The saved answer is read as MyRecipesTask reads it: data.items[0] holds the site's
			// categories and data.items[1] the user's own.
			try {
				JSONArray items = jSon.getJSONObject("data").getJSONArray("items");
				RecipeCategory.extractCategoriesAndRecipes(items.getJSONObject(0), 
						categories, targetURL, false);
				RecipeCategory.extractCategoriesAndRecipes(items.getJSONObject(1), 
						categories, targetURL, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else 
			Log.i("RecipeCategory", "fini");

		// Null when jSon is null, otherwise a list that may be empty.
		return categories;
	}

	/**
	 * Equals.
	 * 
	 * @param rC
	 *            the rc
	 * @return true, if successful
	 */
	public boolean equals(RecipeCategory rC) {
		// Two categories with null GUIDs are never equal. This overloads equals rather than
		// overriding Object.equals, so collections do not use it.
		return rC != null && GUID != null && rC.GUID != null ? GUID
				.equals(rC.GUID) : false;
	}

	/**
	 * Gets the nb element.
	 * 
	 * @return the nb element
	 */
	public int getNbElement() {
		return recipes != null ? recipes.size() : 0;
	}

	/**
	 * Gets the recipe.
	 * 
	 * @param n
	 *            the n
	 * @return the recipe
	 */
	public Recipe getRecipe(int n) {
		// Bounded by nbElement, the number of recipes held. Negative n is not checked.
		return n < nbElement ? recipes.get(n) : null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(RecipeCategory another) {
		// Any null name makes the pair compare as equal, so sort order among nameless categories
		// is unspecified.
		return (name != null && another.name != null) ? name
				.compareTo(another.name) : 0;
	}

	/**
	 * Adds the recipe.
	 * 
	 * @param tmpR
	 *            the tmp r
	 */
	public void addRecipe(Recipe tmpR) {
		if (recipes != null) {
			recipes.add(tmpR);
			// nbElement counts the recipes held; remove takes one off again.
			nbElement++;
		}
	}

	/**
	 * To recipe category list data.
	 * 
	 * @return the recipe category list data
	 */
	public RecipeCategoryListData toRecipeCategoryListData() {
		RecipeCategoryListData r = this.new RecipeCategoryListData();

		r.name = name != null ? new String(name) : null;
		r.GUID = GUID != null ? new String(GUID) : null;
		r.nbRecipes = nbElement;

		return r;
	}

	/**
	 * Finalize.
	 */
	@Override
	protected void finalize() {
		try {
			name = null;
			GUID = null;

			if (recipes != null) {
				recipes.clear();
			}
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the recipes.
	 * 
	 * @return the recipes
	 */
	public ArrayList<Recipe> getRecipes() {
		// Returns a shallow copy, so changes to the returned list do not affect the category. It
		// throws if recipes is null.
		return new ArrayList<Recipe>(recipes);
	}

	/**
	 * Checks if is own category.
	 * 
	 * @return true, if is own category
	 */
	public boolean isOwnCategory() {
		return isPersonalCategory;
	}

	/**
	 * Removes the.
	 * 
	 * @param recipeToRemove
	 *            the recipe to remove
	 */
	public void remove(Recipe recipeToRemove) {
		if (recipes != null && recipes.remove(recipeToRemove))
			nbElement--;
	}
}
