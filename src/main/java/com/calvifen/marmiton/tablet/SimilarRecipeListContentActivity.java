/*
 * Recipe list screen for similar recipes: it sets its empty-list message and loading text before
 * the shared setup, then removes row dividers once the list view exists.
 */
package com.calvifen.marmiton.tablet;

import android.os.Bundle;

public class SimilarRecipeListContentActivity extends RecipeContentListActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.noContentMsg = this.getString(R.string.recipe_no_similar_recipe);
        this.moreContentTextIdentifier = R.string.loading_new_similar_recipe;
        super.onCreate(savedInstanceState);
        this.getListView().setDividerHeight(0);
    }
}
