/*
 * Parses a paged recipe list, records the server's total item count, and then asks the Facebook
 * Graph API for the like count of each recipe's page. Each Recipe receives the shared Smart object
 * built from data.adServer. The like lookups run one at a time and block, so this work belongs on
 * the background thread of the inherited task.
 */
package com.calvifen.cooking_common.task;

import android.content.Context;
import android.os.Bundle;

import com.calvifen.common.object.Smart;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.cooking_common.object.Recipe;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;

import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipesRequestTask extends RequestTask {
	private int totalItems = 0;
	private ArrayList<Recipe> recipes;
	private Smart smart;

	public RecipesRequestTask(Context mContext, RequestTaskListener mCallback,
			URL url) {
		super(mContext, mCallback, url);
	}

	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);

		if (jSon != null) {
			try {
				JSONObject jsonData = jSon.getJSONObject("data");
				// This is the total across all pages, not the size of this page. It stays 0 if
				// jSon is null or the data object cannot be read.
				this.totalItems = jsonData.getInt("totalItems");

				JSONObject jsonSmart = jsonData.getJSONObject("adServer");
				smart = new Smart(jsonSmart);

				JSONArray jsonArray = jsonData.getJSONArray("items");
				if (jsonArray != null) {
					int lenght = jsonArray.length();
					this.recipes = new ArrayList<Recipe>();
					for (int i = 0; i < lenght; i++) {
						Recipe recipe = new Recipe(jsonArray.getJSONObject(i),
								smart);
						// This makes one blocking network call per recipe, so a page of 20 recipes
						// makes 20 sequential requests before the task finishes.
						int likes = getFacebookLikes(recipe.getPageURL());
						recipe.setLikes(likes);
						this.recipes.add(recipe);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns 0 for a null or empty URL, or when the response has no graph object. Otherwise it
	 * takes the first value of the graph object's map, expects it to be a JSONArray, and reads
	 * like_count from that array's first JSONObject.
	 */
	private int getFacebookLikes(String url) {
		int result = 0;
		if (url != null && !url.equals("")) {
			String fqlQuery = "select like_count from link_stat where url='"
					+ url + "'";
			Bundle params = new Bundle();
			params.putString("q", fqlQuery);
			Request request = new Request(null, "/fql", params, HttpMethod.GET,
					null);
			Response response = Request.executeAndWait(request);
			Map<String, Object> mFacebookProvider = null;
			if (response != null && response.getGraphObject() != null) {
				mFacebookProvider = response.getGraphObject().asMap();
				if (mFacebookProvider != null) {
					ArrayList<Object> mFacebookResponseProvider = (ArrayList<Object>) mFacebookProvider
							.values();
					if (!mFacebookResponseProvider.isEmpty()) {
						JSONObject jSon;
						try {
							jSon = (JSONObject) ((JSONArray) mFacebookResponseProvider
									.get(0)).get(0);
							if (jSon != null) {
								result = jSon.getInt("like_count");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {

							e.printStackTrace();
						}
					}
				}
			}
		}
		return result;
	}

	public ArrayList<Recipe> getRecipes() {
		return recipes;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public Smart getSmart() {
		return smart;
	}

}
