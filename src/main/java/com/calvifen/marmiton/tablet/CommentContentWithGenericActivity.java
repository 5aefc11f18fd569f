/*
 * Shows a recipe's advices as a paginated list with a loading footer. getExtraContent reads the
 * recipe id from the bundle and turns MConfig's last-comments URL, sized by elementPerWave, into
 * the pattern field. getRequest later builds a CommentListTask for nextElementWaveURL, but only
 * while canRequest is set. Each returned page is appended to the adapter in order. All
 * configuration fields are set before super.onCreate runs.
 */
package com.calvifen.marmiton.tablet;

import android.os.Bundle;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.management.data2.ContentListAdapter2;
import com.calvifen.marmiton.tablet.backgroundtasks.CommentListTask;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.datas.Advice;
import com.calvifen.marmiton.tablet.listadapter.AdviceListAdapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * An activity representing the paginated list of advices of a recipe.
 **/
public class CommentContentWithGenericActivity extends GenericListContent<Advice> {

	/** The unique identifier for a list of advice */
	public final static String BUNDLE_STRING_ADVICE_ARRAY_IDENTIFIER_KEY = "AdviceArray";
	/** The unique identifier for a recipe */
	public final static String BUNDLE_STRING_RECIPE_IDENTIFIER_KEY = "RecipeId";
	/** Key identifier when retrieving the bundle data concerning advices */
	public final static String BUNDLE_STRING_ADVICES_IDENTIFIER_KEY = "Advices";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		moreContentFooter = true;
		bundleExtraKeyName = BUNDLE_STRING_ADVICES_IDENTIFIER_KEY;
		bundleExtraContentKeyName = BUNDLE_STRING_ADVICE_ARRAY_IDENTIFIER_KEY;
		noContentMsg = getString(R.string.recipe_no_advice);
		moreContentTextIdentifier = R.string.loading_new_advice;
		hasPaginationSystem = true;
		super.onCreate(savedInstanceState);
		getListView().setDividerHeight(0);
	}


	@Override
	protected RequestTask getRequest() {
		// Stays null when canRequest is false or when nextElementWaveURL is not a valid URL.
		CommentListTask task = null;
		if(canRequest){
			try {
				task = new CommentListTask(this, this, new URL(nextElementWaveURL));
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
		}
		return task;
	}


	@Override
	protected ContentListAdapter2<Advice> getArrayListAdapter(
			ArrayList<Advice> elements) {
		return new AdviceListAdapter(this, R.layout.advice_cell, elements, false);
	}


	@Override
	protected void addElementToAdapter(ArrayList<Advice> _elements) {
		// Appends each advice in the order received, after the ones already shown.
		Iterator<Advice> itAdviceB = _elements.iterator();
		while(itAdviceB.hasNext()){
			listAdapter.add(itAdviceB.next());
		}
	}


	@Override
	protected void getExtraContent(Bundle b) {
		String recipeIdentifier = b.getString(BUNDLE_STRING_RECIPE_IDENTIFIER_KEY);
		// With no recipe id in the bundle, pattern is left unchanged.
		if(recipeIdentifier != null){
			// The page size comes from elementPerWave, converted to text for the URL.
			URL url = MConfig.getInstance(this).getURLForLastCommentsForRecipe(recipeIdentifier, Integer.toString(elementPerWave));
			pattern = url.toString();
		}		
	}

}
