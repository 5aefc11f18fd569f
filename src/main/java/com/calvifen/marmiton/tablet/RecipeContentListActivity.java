/*
 * Configures the generic list screen for recipes: fixed bundle keys for reading the recipe array,
 * a more-content footer and no pagination, with no network request and no incremental adding.
 * Subclasses supply their messages before calling onCreate, and tapping a row opens RecipeActivity
 * with that recipe's identifier.
 */
package com.calvifen.marmiton.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.management.data2.ContentListAdapter2;
import com.calvifen.marmiton.tablet.datas.Recipe;
import com.calvifen.marmiton.tablet.listadapter.RecipeListAdapter;

import java.util.ArrayList;

public abstract class RecipeContentListActivity extends GenericListContent<Recipe> {
    
    public static final String BUNDLE_STRING_RECIPES_IDENTIFIER_KEY = "Recipes";
    public static final String BUNDLE_STRING_RECIPE_ARRAY_IDENTIFIER_KEY = "RecipeArray";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so the base class already sees them while it
        // creates the list.
        this.moreContentFooter = true;
        this.bundleExtraKeyName = BUNDLE_STRING_RECIPES_IDENTIFIER_KEY;
        this.bundleExtraContentKeyName = BUNDLE_STRING_RECIPE_ARRAY_IDENTIFIER_KEY;
        this.hasPaginationSystem = false;
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void getExtraContent(Bundle b) { }
    
    @Override
    protected RequestTask getRequest() {
        // No request task, so the recipes come only from the bundle extras named above.
        return null;
    }
    
    @Override
    protected ContentListAdapter2<Recipe> getArrayListAdapter(ArrayList<Recipe> elements) {
        return new RecipeListAdapter(this, R.layout.recipe_list_cell, elements, true);
    }
    
    @Override
    protected void addElementToAdapter(ArrayList<Recipe> _elements) { }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ListAdapter lAdapter = l.getAdapter();
        // A recipe opens only when the list's adapter is not a BaseAdapter; otherwise the tap is
        // ignored, including the superclass handling.
        if (! (lAdapter instanceof BaseAdapter)) {
            super.onListItemClick(l, v, position, id);
            // The position indexes this.listAdapter, not the adapter taken from the list view.
            String selectedRecipeIdentifier = this.listAdapter.getItem(position).getIdentifier();
            Intent intent = new Intent(this,RecipeActivity.class);
            intent.putExtra("recipeId", selectedRecipeIdentifier);
            this.startActivity(intent);
        }
    }
    
    public interface RecipeContentListMaster {
        public void goToRecipe(String recipeIdentifier);
    }
}
