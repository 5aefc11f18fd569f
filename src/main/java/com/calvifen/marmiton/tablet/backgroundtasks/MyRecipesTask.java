/*
 * Loads the user's recipe categories. When a context is present, the whole response is first saved
 * to a private file through MSaver. Then, unless the response has an "error" object, the first two
 * entries of data.items are passed to RecipeCategory.extractCategoriesAndRecipes, which fills the
 * shared list. getContent returns that list: it is null only when no JSON arrived, and it may be
 * empty or partial otherwise.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.datas.RecipeCategory;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecipesTask extends RequestTask
{
	private ArrayList<RecipeCategory> categories = null;
	
	public MyRecipesTask(Context p_ctx, RequestTaskDelegate d, URL url)
	{
		super(p_ctx, d, url);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		super.doInBackground(params);

		if (jSon != null)
		{
			if (ctx != null)
				MSaver.getInstance(ctx).createExternalStoragePrivateFile(ctx, MConfig.MY_RECIPES_CATEGORIES_FILENAME, jSon);

			// The list is created before the error check, so an error response yields an empty
			// list rather than null.
			categories = new ArrayList<RecipeCategory>();

			// A missing "error" key throws, leaving error null, which takes the success path. An
			// "error" value that is not an object takes the same path.
			JSONObject error = null;
			try
			{
				error = jSon.getJSONObject("error");
			}
			catch (JSONException e)
			{}
			if (error == null)
			{
				try
				{
					JSONObject d = jSon.getJSONObject("data");
					JSONArray jSonArrayRecipe = d.getJSONArray("items");

					// Items 0 and 1 are extracted into the same list, the first with the flag
					// false and the second with true. If items has fewer than two entries, the
					// JSONException is printed and whatever the first call added stays in the
					// list.
					RecipeCategory.extractCategoriesAndRecipes(jSonArrayRecipe.getJSONObject(0), categories, targetURL, false);

					RecipeCategory.extractCategoriesAndRecipes(jSonArrayRecipe.getJSONObject(1), categories, targetURL, true);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return (null);
	}
	
	@Override
	public Object getContent()
	{
		return (categories);
	}
}
