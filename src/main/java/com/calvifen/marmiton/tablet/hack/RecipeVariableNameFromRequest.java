/*
 * Maps a request URL to the JSON field names used to read recipes from that request's answer. The
 * URL is matched against a fixed list of request names, and the index of the first name it
 * contains picks one hard-coded array of eleven names. A second method returns a fixed array for
 * associated or similar recipes, in the same field order.
 */
package com.calvifen.marmiton.tablet.hack;

/**
 * Static class for extracting variables names from a request URL.
 */
public class RecipeVariableNameFromRequest {

	/** The Constant requestName. */
	private static final String requestName[] = { "getHomeBeautifulPictures",
			"GetCookbookByUserLogin", "GetRecipeById", "ReturnRecipeSearch",
			"GetNewPhotosRecipeList",
			"ReturnRecipeListBySelectionIdAndRecipeType?SiteId=1&SelectionId=21" };

	/**
	 * Gets the variables from a request.
	 *
	 * @param target the target
	 * @return the variables name from
	 */
	public static String[] getVariablesNameFrom(String target) {
		// Stays null unless some request name is found in the target.
		String tmp[] = null;

		// A null or empty target skips the search and falls through to return null.
		if (target != null && target.length() > 0)
			for (int i = 0; i < requestName.length; i++)
				if (target.contains(requestName[i])) {
					// The index into requestName picks the array, so that list's order matters.
					// For example, ".../GetRecipeById?x=5" first matches entry 2 and gets the
					// "Rec_Id" set.
					switch (i) {
					case 0:
						// Arrays are positional: id, guid, title, dish type, average mark, mark
						// count, link, full picture, small picture, cost, difficulty.
						tmp = new String[] { "RecipeId", "RecipeGuid",
								"RecipeTitle", "RecipeDishType",
								"RecipeAverageMark", "RecipeMarkNumber",
								"RecipeLink", "PreviewFullUrl",
								"Preview110Url", "RecipeCost",
								"RecipeDifficulty" };
						break;
					case 1:
						tmp = new String[] { "Id", "Guid", "Title", "DishTypeLabel", "AverageMark", "MarkNumber",
								"Url", "PreviewFullUrl", "VignetteUrl110", "Cost", "Difficulty" };
						break;
					case 2:
						tmp = new String[] { "Rec_Id", "GUID",
								"Rec_Titre", "DishTypeLabel", "Rec_Notes_Moyenne",
								"Rec_Notes_Nombre", "FullUrl",
								"PhotoNormal", "PhotoSized110", "Cost",
								"Difficulty" };
						break;
					case 3:
						tmp = new String[] { "Id", "Guid", "Title",
                                "DishTypeLabel", "AverageMark", "Avis", "Url",
                                "PhotoUrl", "VignetteUrl60", "Cost",
                                "Difficulty" };
						break;
					case 4:
                        tmp = new String[] { "Id", "Guid", "Title",
                                "DishTypeLabel", "AverageMark", "Avis", "Url",
                                "PhotoUrl", "VignetteUrl60", "Cost",
                                "Difficulty" };
                        break;
                    case 5:
                            tmp = new String[] { "Rec_Id", "GUID",
                                    "Rec_Titre", "DishTypeLabel", "Rec_Notes_Moyenne",
                                    "Rec_Notes_Nombre", "Url",
                                    "PhotoNormal", "PictureUrl60", "cc",
                                    "dd" };
                            break;
                    case 6:
                            tmp = new String[] { "id", "guid", "title", 
                                         "DishTypeLabel", "Rec_Notes_Moyenne", "Rec_Notes_Nombre", 
                                         "FullUrl", "PhotoNormal", "PhotoSized110", 
                                        "Cost", "Difficulty" };
                            break;
					default:
						tmp = new String[0];
						break;
					}
					// Returns on the first match, so later request names are never tested.
					return tmp;
				}
		// No request name was found in the target.
		return null;
	}

	/**
	 * Retourne la liste des labels associés aux recettes associées ou similaires.
	 * 
	 * @return Le tableau.
	 */
	public static String[] getVariablesNameForAssociedOrSimilarRecipe() {
		// Matches case 1 except for the two picture fields, PhotoUrl and VignetteUrl60.
		return new String[] { "Id", "Guid", "Title", "DishTypeLabel",
				"AverageMark", "MarkNumber", "Url", "PhotoUrl",
				"VignetteUrl60", "Cost", "Difficulty" };
	}
	

}
