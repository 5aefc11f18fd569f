/*
 * Reuses RecipeListTask unchanged. After the superclass constructor runs, it only sets the
 * inherited listType to the kids list and lastRetrieval to the MConfig value for new kids recipes.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;

import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.marmiton.tablet.common.MConfig;

import java.net.URL;

public class KidsPhotoRecipeList extends RecipeListTask {

	public KidsPhotoRecipeList(Context p_ctx, RequestTaskDelegate d, URL url) {
		super(p_ctx, d, url);
		listType = RecipeListType.RECIPE_LIST_KIDS;
		lastRetrieval = MConfig.LAST_RETRIEVAL_OF_NEW_KIDS_RECIPES;
	}
}
