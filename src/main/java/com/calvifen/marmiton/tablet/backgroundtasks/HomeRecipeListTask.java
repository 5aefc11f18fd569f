/*
 * Reuses RecipeListTask unchanged. After the superclass constructor runs, it only sets the
 * inherited listType to the home big-photo list and lastRetrieval to the MConfig value for home
 * recipes.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;

import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.marmiton.tablet.common.MConfig;

import java.net.URL;

public class HomeRecipeListTask extends RecipeListTask {

	public HomeRecipeListTask(Context p_ctx, RequestTaskDelegate d, URL url) {
		super(p_ctx, d, url);
		listType = RecipeListType.RECIPE_LIST_HOME_WITH_BIG_PHOTO;
		lastRetrieval = MConfig.LAST_RETRIEVAL_OF_HOME_RECIPES;
	}
}
