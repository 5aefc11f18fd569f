/*
 * Reports whether adding a recipe worked: after the inherited request runs, the parsed JSON is
 * checked for a "success" key, and the outcome is exposed as a Boolean by getContent. The recipe
 * identifier given at construction is kept so the caller can tell which recipe the answer belongs
 * to.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;

import java.net.URL;

public class AddingRecipeTask extends RequestTask {

	private Boolean addingRecipeDone = null;
	protected String recipeIdentifier = null;

	public AddingRecipeTask(Context p_ctx, RequestTaskDelegate d, URL url, String _recipeIdentifier) {
		super(p_ctx, d, url);
		smartRootTag = new String("SmartAdServer");
		recipeIdentifier = _recipeIdentifier;
	}

	@Override
	protected Void doInBackground(Void... params) {

		super.doInBackground(params);

		// When no JSON came back, addingRecipeDone stays null, so callers can tell "no answer"
		// apart from a false result.
		if (jSon != null) {
			if (jSon.has("success")) {
				addingRecipeDone = new Boolean(true);
			} else {
				addingRecipeDone = new Boolean(false);
			}
		}
		return (null);
	}

	@Override
	public Object getContent() {
		return (addingRecipeDone);
	}
	
	public String getRecipeIdentifier() {
		return recipeIdentifier;
	}
}
