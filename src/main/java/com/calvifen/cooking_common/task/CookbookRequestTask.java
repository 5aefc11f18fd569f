/*
 * Parses a cookbook response into a flat, title-sorted list of recipes plus the list of categories
 * those recipes belong to, running on the background side of the inherited request task. The
 * superclass call runs first, and the inherited jSon field is read afterwards. Each object under
 * data.items[].Value[] becomes one RecipeCategory, and every recipe listed under it is tagged with
 * that category. Callers read the results through the getters once the task has run.
 */
package com.calvifen.cooking_common.task;

import android.content.Context;

import com.calvifen.common.object.Smart;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.cooking_common.object.Recipe;
import com.calvifen.cooking_common.object.RecipeCategory;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookbookRequestTask extends RequestTask {
	private ArrayList<RecipeCategory> recipeCategories;
	private ArrayList<Recipe> recipes;
	private Smart smart;

	public CookbookRequestTask(Context mContext, RequestTaskListener mCallback,
			URL url) {
		super(mContext, mCallback, url);
	}

	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);

		if (jSon != null) {
			try {
				// Both lists are created before any parsing. A JSONException partway through
				// therefore leaves whatever was added up to that point. If jSon is null, the lists
				// stay null and the getters return null.
				this.recipeCategories = new ArrayList<RecipeCategory>();
				this.recipes = new ArrayList<Recipe>();
				JSONObject jsonData = jSon.getJSONObject("data");
				JSONObject jsonSmart = jsonData.getJSONObject("adServer");
				smart = new Smart(jsonSmart);

				JSONArray jsonArray = jsonData.getJSONArray("items");
				if (jsonArray != null) {
					int lenght = jsonArray.length();
					for (int i = 0; i < lenght; i++) {
						JSONObject jSonType = jsonArray.getJSONObject(i);
						JSONArray jsonArrayType = jSonType
								.getJSONArray("Value");
						if (jsonArrayType != null) {
							int lenghtType = jsonArrayType.length();
							for (int j = 0; j < lenghtType; j++) {
								JSONObject jSonTypeDetail = jsonArrayType
										.getJSONObject(j);
								// Example: items [{Value:[{category:A, recipes:[r1, r2]}]}] yields
								// categories [A] and recipes r1 and r2, both pointing at the same
								// A instance.
								RecipeCategory recipeCategory = new RecipeCategory(
										jSonTypeDetail
												.getJSONObject("category"));
								this.recipeCategories.add(recipeCategory);

								JSONArray jsonArrayTypeRecipes = jSonTypeDetail
										.getJSONArray("recipes");
								if (jsonArrayTypeRecipes != null) {
									int lenghtTypeRecipes = jsonArrayTypeRecipes
											.length();
									for (int k = 0; k < lenghtTypeRecipes; k++) {
										JSONObject jsonRecipe = jsonArrayTypeRecipes
												.getJSONObject(k);
										Recipe recipe = new Recipe(jsonRecipe);
										recipe.setCategory(recipeCategory);

										this.recipes.add(recipe);
									}
								}
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Sorting also runs after a failed parse, on the partial list. Titles are compared
		// ignoring case, so "apple" sorts before "Banana".
		if (this.recipes != null) {
			Collections.sort(this.recipes, new Comparator<Recipe>() {

				@Override
				public int compare(Recipe lhs, Recipe rhs) {
					return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
				}
			});

		}

		return null;
	}

	public Smart getSmart() {
		return smart;
	}

	public ArrayList<Recipe> getRecipes() {
		return recipes;
	}

	public ArrayList<RecipeCategory> getRecipeCategories() {
		return recipeCategories;
	}

}
