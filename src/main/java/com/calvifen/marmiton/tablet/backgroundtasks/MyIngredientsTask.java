/*
 * Loads the user's ingredients grouped by category from "CookBookItemList". When a context is
 * present, the raw array is also saved to a private file via MSaver. Each element becomes an
 * IngredientCategory filled with Ingredient objects from its "Ingredients" array. getContent
 * returns the typed list, or null when no JSON arrived or parsing failed.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.marmiton.tablet.datas.Ingredient;
import com.calvifen.marmiton.tablet.datas.IngredientCategory;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIngredientsTask extends RequestTask
{
	private ArrayList<IngredientCategory> categories = null;
	
	public MyIngredientsTask(Context _ctx, RequestTaskDelegate d, URL url)
	{
		super(_ctx, d, url);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		super.doInBackground(params);
		
		if (jSon != null)
		{
			try
			{
				try
				{
					JSONArray jArray = jSon.getJSONArray("CookBookItemList");
					int len = 0;
					if (jArray != null)
						len = jArray.length();
					categories = new ArrayList<IngredientCategory>();
	
					// The array is saved before any element is parsed, so the file is written even
					// when later elements are malformed.
					if (ctx != null)
						MSaver.getInstance(ctx).createExternalStoragePrivateFile(ctx, MConfig.MY_INGREDIENTS_FILENAME, jArray);

					// A failing element nulls categories in the inner catch. The loop still goes
					// on, and any later error is caught by an outer handler that also nulls the
					// list, so after a failure getContent returns null.
					for (int i = 0; i < len; i++)
					{
						try
						{
							JSONObject obj = jArray.getJSONObject(i);
							
							IngredientCategory tmpCat = new IngredientCategory(obj);
							categories.add(tmpCat);
							
							JSONArray rArray = obj.getJSONArray("Ingredients");
							int lenBis = rArray.length();
							for (int j = 0; j < lenBis; j++)
								tmpCat.add(new Ingredient(rArray.getJSONObject(j)));
						}
						catch (JSONException e)
						{
							exceptionMsg = e.toString();
							categories = null;
						}
					}
				}
				catch (JSONException e)
				{
					categories = null;
					exceptionMsg = e.toString();
				}
			}
			catch (Exception e)
			{
				// This catch for any Exception covers runtime errors as well as JSON ones, so a
				// failure in the loop never escapes the background step.
				categories = null;
				exceptionMsg = e.toString();
			}
		}
		return (null);
	}

	@Override
	public ArrayList<IngredientCategory> getContent()
	{
		return (categories);
	}
}
