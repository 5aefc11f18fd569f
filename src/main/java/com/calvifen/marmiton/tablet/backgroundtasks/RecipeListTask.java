/*
 * Loads a list of recipes and parses it into Recipe objects, reusing a same-day JSON copy from
 * RecipeCacheManager for the home and kids lists. The request itself is made by the inherited
 * doInBackground, and its result is read afterwards from the inherited jSon field. listType must
 * differ from RECIPE_LIST for the cache path to run, and the time of the last download is kept in
 * SharedPreferences under the key held in lastRetrieval. After a run, getContent, getMaxPage and
 * getTotalItems expose the parsed list and its paging counts.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.RecipeCacheManager;
import com.calvifen.marmiton.tablet.datas.Recipe;
import com.calvifen.marmiton.tablet.hack.RecipeVariableNameFromRequest;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class RecipeListTask extends RequestTask{

	public enum RecipeListType{
		RECIPE_LIST,
		RECIPE_LIST_HOME_WITH_THUMBNAIL_PHOTO,
		RECIPE_LIST_HOME_WITH_BIG_PHOTO,
		RECIPE_LIST_KIDS
	};
	
	/**
	 * Null until a response is parsed, and set back to null when parsing fails.
	 */
	protected ArrayList<Recipe>	recipes		= null;
	/**
	 * Total item count read from totalItems; it stays 0 when that key is absent.
	 */
	protected int				orderMax	= 0;
	protected int				perPage		= 0;
	protected String			lastRetrieval	= null;
	protected RecipeListType 	listType	= RecipeListType.RECIPE_LIST;

	public RecipeListTask(Context context, RequestTaskDelegate delegate,
			URL url) {
		super(context, delegate, url);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		boolean dlJsonFile = true;
		RecipeCacheManager rcm = RecipeCacheManager.getInstance(ctx);
		// The cache path is taken only when the delegate is itself a Context and the list is not a
		// plain RECIPE_LIST; in every other case each run downloads.
		if(!(delegate instanceof Context) || listType == RecipeListType.RECIPE_LIST){
			super.doInBackground(params);
		}
		else{
			SharedPreferences settings = ctx.getSharedPreferences(AuthentificationHelper.USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// A stored value of 0 means there has been no earlier retrieval.
			long lastRetrievalLong = settings.getLong(lastRetrieval, 0);
			Date lastRetrievalDate;
			if(lastRetrievalLong == 0){
				lastRetrievalDate = null;
			}else{
				lastRetrievalDate = new Date(lastRetrievalLong);
			}
			if(lastRetrievalDate != null){
				Date currentDate = new Date();
				if(currentDate != null && rcm != null){
					// Year, month and day of each date: only a retrieval of the same calendar day
					// counts as today's.
					int currentDay = (currentDate.getYear() * 12 + currentDate.getMonth()) * 31 + currentDate.getDate();
					int lastRetrievalDay = (lastRetrievalDate.getYear() * 12 + lastRetrievalDate.getMonth()) * 31 + lastRetrievalDate.getDate();
					// Example: a stored day number of 40000 and a current one of 40000 differ by
					// 0, so the cached JSON is used; a current day number of 40001 gives a
					// difference of 1 and a new download.
					if(Math.abs(currentDay -lastRetrievalDay)<1){
						dlJsonFile = false;
						if(listType == RecipeListType.RECIPE_LIST_HOME_WITH_BIG_PHOTO){
							jSon = rcm.getHomeRecipeJSON(ctx);
						}else if(listType == RecipeListType.RECIPE_LIST_HOME_WITH_THUMBNAIL_PHOTO){
							jSon =  rcm.getNewPhotoRecipeJSON(ctx);
						}
						else if(listType == RecipeListType.RECIPE_LIST_KIDS){
							jSon =  rcm.getKidsRecipeJSON(ctx);
						}
						// Nothing is cached for this type, so the current time is stamped and the
						// list is downloaded; dlJsonFile stays true, so the fresh answer is saved
						// below.
						if(jSon == null){
							dlJsonFile = true;
							editor.remove(lastRetrieval);
							editor.commit();
							editor.putLong(lastRetrieval, currentDate.getTime());
							editor.commit();
							super.doInBackground(params);
						}
					}
					else{
						// It is a different day, so the current time is stamped as the new
						// retrieval and the list is downloaded again.
						editor.remove(lastRetrieval);
						editor.commit();
						editor.putLong(lastRetrieval, currentDate.getTime());
						editor.commit();
						super.doInBackground(params);
					}
				}
				else {
					super.doInBackground(params);
				}
			}
			else {	
				// This is the first retrieval, so its time is recorded before the download.
				if(editor != null){
					editor.putLong(lastRetrieval, new Date().getTime());
					editor.commit();
				}
				super.doInBackground(params);
			}
		}
		
		if(jSon != null){
			recipes			= new ArrayList<Recipe>();
			try{
				// The list may be wrapped in a data object; jSon is replaced by that inner object,
				// so the copy saved below is the unwrapped one.
				if(jSon.has("data")){
					jSon = jSon.getJSONObject("data");
				}
				JSONArray jRecipeArray = jSon.getJSONArray("items");
				if(jSon.has("totalItems"))			orderMax	=	jSon.getInt("totalItems");
				if(jSon.has("currentItemCount"))			perPage		=	jSon.getInt("currentItemCount");
				int nbJSonLength = jRecipeArray.length();
				
				// The JSON is saved only when this run actually downloaded it (dlJsonFile), so
				// JSON read back from the cache is not written again.
				if(delegate instanceof Context && listType != RecipeListType.RECIPE_LIST && rcm != null && dlJsonFile){
					if(listType == RecipeListType.RECIPE_LIST_HOME_WITH_BIG_PHOTO){
						rcm.saveHomeJSONRecipe((Context)delegate, jSon);
					}else if(listType == RecipeListType.RECIPE_LIST_HOME_WITH_THUMBNAIL_PHOTO){
						rcm.saveNewPhotoJSONRecipe((Context)delegate, jSon);
					}
					else if(listType == RecipeListType.RECIPE_LIST_KIDS){
						rcm.saveKidsPhotoJSONRecipe((Context)delegate, jSon);
					}
				}
				// The field names passed to Recipe are chosen from the request URL, the same call
				// RecipeTask uses for a single recipe.
				String[] variablesName	= RecipeVariableNameFromRequest.getVariablesNameFrom(targetURL.toString());
				for(int i=0; i<nbJSonLength; i++){
					recipes.add(new Recipe(variablesName, jRecipeArray.getJSONObject(i)));
				}
			}catch(JSONException e){
				// Any failure while parsing drops the whole list and keeps the error text in
				// exceptionMsg.
				recipes		= null;
				exceptionMsg	= e.toString();
			}catch (Exception e) {
				recipes		= null;
				exceptionMsg	= e.toString();
			}
		}
		
		return null;
	}
	
	@Override
	public Object getContent() {
		//	Return a copy of the recipes list
		return recipes!=null?new ArrayList<Recipe>(recipes):null;
	}
	
	/**
	 * Example: 45 items at 10 per page give 45/10+1 = 5; a perPage of 0 gives 0 and avoids a
	 * division by zero.
	 */
	public int getMaxPage(){
		return perPage>0?(orderMax/perPage)+1:0;
	}
	
	@Override
	public int getTotalItems(){
		return orderMax;
	}
}
