/*
 * Runs a request through the RequestTask base class and then records whether the reply JSON has a
 * "success" key. getContent returns that flag, boxed as a Boolean.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;

import java.net.URL;

public class RemoveRecipeTask extends RequestTask {
	private boolean recipeDelete = false;

	public RemoveRecipeTask(Context _ctx, RequestTaskDelegate d, URL url) {
		super(_ctx, d, url);
	}

	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);
		// When the base class leaves jSon null, the flag keeps its false default.
		if (jSon != null) {
			if (jSon.has("success")) {
				recipeDelete = new Boolean(true);
			} else {
				recipeDelete = new Boolean(false);
			}
		}
		return null;
	}

	@Override
	public Object getContent() {
		return new Boolean(recipeDelete);
	}
}
