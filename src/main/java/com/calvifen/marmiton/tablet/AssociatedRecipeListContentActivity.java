/*
 * Sets the empty-list text and loading text before the parent's onCreate runs, then hides row
 * dividers by setting their height to 0.
 */
package com.calvifen.marmiton.tablet;

import android.os.Bundle;

public class AssociatedRecipeListContentActivity extends RecipeContentListActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noContentMsg = getString(R.string.recipe_no_associed_recipe);
		moreContentTextIdentifier = R.string.loading_new_associated_recipe;
		super.onCreate(savedInstanceState);
		getListView().setDividerHeight(0);
	}

}
