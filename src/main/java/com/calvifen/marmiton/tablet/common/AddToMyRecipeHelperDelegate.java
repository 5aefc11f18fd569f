/*
 * Lets the host screen supply the recipe id and title, and receive the add-result callbacks.
 */
package com.calvifen.marmiton.tablet.common;

public interface AddToMyRecipeHelperDelegate {
	public void recipesAdded (AddToMyRecipeHelper aH);
	public void recipesNotAdded (AddToMyRecipeHelper aH);
	public String getRecipeId();
	public String getRecipeTitle();
}
