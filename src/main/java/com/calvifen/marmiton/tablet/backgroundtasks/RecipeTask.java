/*
 * Runs the inherited request, then builds one Recipe from the first entry of data.items, using
 * field names chosen from the request URL; getContent returns that Recipe.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.marmiton.tablet.datas.Recipe;
import com.calvifen.marmiton.tablet.hack.RecipeVariableNameFromRequest;

import java.net.URL;

import org.json.JSONException;

public class RecipeTask extends RequestTask{

	private Recipe recipe = null;

	public RecipeTask(Context context, RequestTaskDelegate delegate, URL url){
		super(context, delegate, url);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		super.doInBackground(params);
		if(jSon!=null){
			String[] variablesName	= RecipeVariableNameFromRequest.getVariablesNameFrom(targetURL.toString());
			try {
				// A missing data object, items array or first entry throws JSONException, which is
				// printed and leaves recipe null.
				recipe = new Recipe(variablesName, jSon.getJSONObject("data").getJSONArray("items").getJSONObject(0));
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	@Override
	public Object getContent() {
		return recipe;
	}
}
