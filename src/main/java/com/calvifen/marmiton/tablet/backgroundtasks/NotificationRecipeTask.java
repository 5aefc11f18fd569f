/*
 * Fetches one recipe for a notification: the first entry of data.items becomes a Recipe returned
 * by getContent. The title and Intent given at construction are carried along for the caller to
 * read back. destroy nulls all three fields, so the getters return null afterwards.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;
import android.content.Intent;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.marmiton.tablet.datas.Recipe;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationRecipeTask extends RequestTask {

	/**
	 * Starts empty, but the constructor replaces it with the given value, which may be null.
	 */
	private String notificationTitle = "";
	private Recipe r = null;
	private Intent intent = null;
	
	public NotificationRecipeTask(Context p_ctx, RequestTaskDelegate d, URL url, String notificationTitle, Intent intentNotification) {
		super(p_ctx, d, url);
		this.notificationTitle = notificationTitle;
		this.intent = intentNotification;
	}

	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);     
		if(jSon != null) { 
			JSONArray jRecipe = null;
			try { 
				JSONObject tmpJRecipe = jSon.getJSONObject("data");
				if(tmpJRecipe!=null)
					jRecipe = tmpJRecipe.getJSONArray("items");

				if(jRecipe!=null)
					r = new Recipe(null, jRecipe.getJSONObject(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return (null);
	}

	@Override
	public Object getContent() {
		return (r);
	}
	
	public String getNotificationTitle() {
		return notificationTitle;
	}
	
	public Intent getIntentNotification() {
		return intent;
	}

	public void destroy() {
		intent = null;
		notificationTitle = null;
		r = null;
	}
}
