package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;

import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.marmiton.tablet.common.MConfig;

import java.net.URL;

public class NewPhotoRecipesList extends RecipeListTask {

	public NewPhotoRecipesList(Context p_ctx, RequestTaskDelegate d,
			URL url) {
		super(p_ctx, d, url);
		// Thumbnail variant of the home list with its own retrieval key.
		listType = RecipeListType.RECIPE_LIST_HOME_WITH_THUMBNAIL_PHOTO;
		lastRetrieval = MConfig.LAST_RETRIEVAL_OF_NEW_PHOTO_RECIPES;
	}
}
