/*
 * Builds the request addresses the app sends to its web services. Most public methods prepend a
 * fixed service root to a service name and GET query through generateUrlForService, then append
 * the app version and the running version name with addAppVersion and addVersionNumber. Text typed
 * by the user, such as pseudo, password, search words and comments, is percent-encoded as UTF-8
 * before it is concatenated. Exceptions are printed and turned into a null return, so callers must
 * check for null. A few methods return plain strings for other hosts instead of URL objects.
 */
package com.calvifen.marmiton.tablet.utils;

import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class UrlGenerator {
	
	/**
	 * Every address built by generateUrlForService and addHost starts with this root, which ends
	 * in a slash so the service name can follow directly.
	 */
	protected static final String urlRoot = "http://m.recipes.example/webservices/json.svc/";

	/**
	 * Appends the provided service call to the root URL.
	 * <br/>Generates the URL : {@link #urlRoot}{@code service}
	 * @param service The service to call with its GET parameters (ex: GetAuthentication?SiteId=1)
	 * @return A URL for this service, or null if it is malformed
	 */
	private static URL generateUrlForService(String service) {
		String generatedUrl = urlRoot;

		// Plain concatenation with no separator added, so a service string that starts with a
		// slash would produce a double slash after json.svc.
		generatedUrl += service;
		URL url = null;
		try {
			url = new URL(generatedUrl);
		} catch (MalformedURLException e) {
			// A MalformedURLException is printed and swallowed, leaving url null; each caller
			// hands that null back unchanged.
			e.printStackTrace();
		}
		return url;
	}
	
	public static URL getUserRecipesURL(String pseudo) {
		URL url = null;
		try {
			// The pseudo is encoded so characters like spaces or ampersands cannot split the
			// query; for example "a b&c" becomes a+b%26c.
			url = generateUrlForService("GetRecipeListByPseudo?SiteId=1&Pseudo="+URLEncoder.encode(pseudo,"UTF-8")+addAppVersion()+addVersionNumber());
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run; if it
			// did, the method would return null.
			e.printStackTrace();
		}
		return url;
	}
	
	public static String getAppSettings(){
		// Same address as getAppSettingsUrl, but returned as a string, so no URL syntax check
		// happens here.
		return "http://www.portal.example/world/mobile/appsettings.asp?appversion="+getAppVersion()+"&av="+MarmitonTabApplication.getInstance().getVersionName();

	}
	
	public static URL getAppSettingsUrl(){
		URL url = null;
		try {
			url = new URL( "http://www.portal.example/world/mobile/appsettings.asp?appversion="+getAppVersion()+"&av="+MarmitonTabApplication.getInstance().getVersionName());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public static String getMarmitonSite(){
		return "http://m.recipes.example" ;
	}
	
	public static String getMoreApp(){
		return "http://m.portal.example/applications/";
	}
	
	private static String addAppVersion() {
		// Begins with an ampersand because it is only ever appended after an existing query
		// parameter such as SiteId=1.
		return "&appversion="+getAppVersion();
	}
	
	public static String getAppVersion(){
		return "mmtantfrsas";
	}

	public static String addVersionNumber() {
		// Reads the version name from the application instance on every call, so that instance
		// must exist before any builder using this runs.
		return "&VersionNumber="+MarmitonTabApplication.getInstance().getVersionName();
	}

	public static URL getPhotosRecipes() {
		return generateUrlForService("GetNewPicturesRecipeList?SiteId=1"+addAppVersion()+addVersionNumber());
	}

	public static URL getLastRecipes() {
		return generateUrlForService("GetNewRecipeList?SiteId=1"+addAppVersion()+addVersionNumber());
	}

	public static URL getDailyRecipesURL() {
		return generateUrlForService("GetDailyRecipeHistory?SiteId=1"+addAppVersion()+addVersionNumber());
	}

	
	public static URL getTopRecipes() {
		return generateUrlForService("GetTopInternautes?SiteId=1&TypeTop=all"+addAppVersion()+addVersionNumber());
	}

	public static URL getSignIn(String pseudo, String password) {
		URL url = null;
		try {
			url = generateUrlForService("GetAuthentication?SiteId=1&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password,"UTF-8")+addAppVersion()+addVersionNumber());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static URL getUser(long idFacebook) {
		// The numeric id is written as a decimal number and needs no encoding; here the app
		// version sits before the id rather than at the end.
		return generateUrlForService("GetUser?SiteId=1"+addAppVersion()+"&FacebookId="+idFacebook+addVersionNumber());
	}
	
	public static URL getUser(String pseudo, String password) {
		URL url = null;
		try {
			url = generateUrlForService("GetUser?SiteId=1"+addAppVersion()+"&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password,"UTF-8")+addVersionNumber());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Creates a URL to get recipes based on search
	 * @param search The searched text
	 * @return Can return null!! the URL to use
	 */
	public static URL getQuickSearchRecipes(String search) {
		// A null or empty search returns null without building anything. Otherwise only KeyWord
		// varies, and the other filters (Cost=0, Difficulty=0, Dishtype=0, SearchType=5,
		// Vegetarian=false, WithPhoto=false) are sent unchanged on every search.
		if(search!=null && !search.isEmpty()){
			try {
				return generateUrlForService("GetRecipeSearch?SiteId=1&Cost=0&Difficulty=0&Dishtype=0&KeyWord="+URLEncoder.encode(search,"UTF-8")+"&SearchType=5&Vegetarian=false&WithPhoto=false"+addAppVersion()+addVersionNumber());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Reached both for a blank search and after the encoding exception is printed.
		return null;
	}

	public static URL getPicturesForRecipe(int recipeId) {
		return generateUrlForService("GetRecipePicturesByRecipeId?SiteId=1&RecipeId="+recipeId+addAppVersion()+addVersionNumber());
	}

	public static URL getGreatClassics(boolean loadAll) {
		// loadAll selects 1000 items per page instead of 10, always starting at index 1; for
		// example, false gives ItemsPerPage=10&StartIndex=1.
		return generateUrlForService("GetMustRecipeList?SiteId=1&ItemsPerPage="+(loadAll?1000:10)+"&StartIndex=1&random=true&withPicture=true"+addAppVersion()+addVersionNumber());
	}
	
	public static URL getGreatClassicDetail(Integer greatClassicId) {
		return generateUrlForService("GetMustRecipeDetails?SiteId=1"+addAppVersion()+"&mustId="+greatClassicId+addVersionNumber());
	} 


	public static URL getReportPicture(String pictureGuid) {
		// The picture id is appended as given, without encoding.
		return generateUrlForService("ReportRecipePicture?SiteId=1&PictureGuid="+pictureGuid+addAppVersion()+addVersionNumber());
	}

	public static URL getCookbookURL(String pseudo, String password) {
		// Returns null when either credential is missing, instead of letting URLEncoder.encode
		// throw a NullPointerException on a null value.
		if(pseudo != null && password != null){
			try {
				return generateUrlForService("GetCookbookByUserLogin?SiteId=1&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password,"UTF-8")+addAppVersion()+addVersionNumber());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		return null;
	}

	public static URL addIndexURL(String urlWithoutIndex, int startindex, int itemsperpage) {
		// A null base gives null. Otherwise the paging parameters are added with an ampersand, so
		// the base must already carry a query. For example, a base ending in
		// GetNewRecipeList?SiteId=1 with startindex 11 and itemsperpage 10 ends in
		// &startindex=11&itemsperpage=10.
		if(urlWithoutIndex != null){
			try {
				return new URL(urlWithoutIndex+"&startindex="+startindex+"&itemsperpage="+itemsperpage);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Générate URL to get the recipe with recipeID and optionnal credentials. If pseudo or password is null, no credentials will be send with url.
	 * @param recipeId the id of the recipe
	 * @param pseudo the pseudo of the user
	 * @param password the password of the user
	 * @return the generated URL
	 */
	public static URL getRecipeURL(int recipeId, String pseudo, String password) {
		String baseUrl = "GetRecipeById?SiteId=1"+addAppVersion()+addVersionNumber()+"&RecipeId="+recipeId+"&Random=false";
		// Credentials are added only when both are present; with one of them null, the request is
		// built without any login.
		if(pseudo != null && password != null) {
			try {
				baseUrl+="&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Returns null here instead of a URL without credentials, so a caller never
				// silently gets an anonymous request after an encoding failure.
				return null;
			}
		}
		return generateUrlForService(baseUrl);
	}

	public static URL getRandomRecipe() {
		// Same service as getRecipeURL, but sends Random=true and no RecipeId.
		return generateUrlForService("GetRecipeById?SiteId=1"+addAppVersion()+addVersionNumber()+"&Random=true");
	}

	public static URL getRemoveRecipe(String pseudo, String password, String guidRecipe) {
		URL url = null;
		try {
			// The recipe guid is appended as given, while pseudo and password are encoded.
			url = generateUrlForService("RemoveRecipeFromCookbook?SiteId=1&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password,"UTF-8")+"&RecipeGuid="+guidRecipe+addAppVersion()+addVersionNumber());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static URL getAddIngredients(String pseudo, String password, int recipeId) {
		URL url = null;
		try {
			url = generateUrlForService("AddIngredientsRecipeToShoppingList?SiteId=1&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password,"UTF-8")+"&RecipeId="+recipeId+addAppVersion()+addVersionNumber());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static URL getShoppingList(String pseudo, String password) {
		URL url = null;
		try {
			url = generateUrlForService("GetShoppingList?SiteId=1&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password,"UTF-8")+addAppVersion()+addVersionNumber());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static URL getUnlinkAccountToFacebook(String guid) {
		return generateUrlForService("UnlinkAccountToFb?SiteId=1&UserId="+guid+addAppVersion()+addVersionNumber());
	}

	public static URL getRemoveAllIngredients(String pseudo, String password) {
		URL url = null;
		try {
			url = generateUrlForService("RemoveAllIngredientsFromShoppingList?SiteId=1&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password,"UTF-8")+addAppVersion()+addVersionNumber());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static URL getAddRecipePicture(String pseudo, String password, int recipeId, String fileName) {
		URL url = null;
		try {
			url = generateUrlForService("AddRecipePicture?SiteId=1&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password,"UTF-8")+"&RecipeId="+recipeId+"&FileName="+URLEncoder.encode(fileName, "UTF-8")+addAppVersion()+addVersionNumber());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static URL getAddRecipeToCookbook(String pseudo, String password, String comment, boolean tested, int recipeId, String selectedDishType) {
		URL url = null;
		try {
			url = generateUrlForService("AddRecipeToCookbook?SiteId=1&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password,"UTF-8")+"&IsTested="+tested+"&RecipeId="+recipeId+"&CategoryGuid="+selectedDishType+"&Comment="+URLEncoder.encode(comment, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static URL getSetUserRecipeReview(String pseudo, String password, int recipeId, int rate, String review) {
		URL url = null;
		try {
			url = generateUrlForService("SetUserRecipeReview?SiteId=1&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password,"UTF-8")+"&RecipeId="+recipeId+"&CRate="+rate+"&Review="+URLEncoder.encode(review, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	} 

	/**
	 * Overload taking the recipe id as a string, which is appended as given. When the string holds
	 * only digits, it yields the same query as the int version.
	 */
	public static URL getSetUserRecipeReview(String pseudo, String password, String recipeId, int rate, String review) {
		URL url = null;
		try {
			url = generateUrlForService("SetUserRecipeReview?SiteId=1&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password,"UTF-8")+"&RecipeId="+recipeId+"&CRate="+rate+"&Review="+URLEncoder.encode(review, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}


	public static String getLostPassword(String userEmail) {
		String url = null;
		try {
			// Only the email is encoded. addHost then adds the root and both version parameters,
			// and the result stays a string.
			url = addHost("GetUserPassword?SiteId=1&UserEmail="+URLEncoder.encode(userEmail,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public static String addHost(String url) {
		// Builds a string, not a URL, so no syntax check is made. For example,
		// GetUserPassword?SiteId=1&UserEmail=x becomes the root, then that text, then &appversion=
		// and &VersionNumber= with their values.
		return urlRoot+url+UrlGenerator.addAppVersion()+UrlGenerator.addVersionNumber();
	}

	public static String getDealsHome(){
		// The home listing is page 1 of getDeals.
		return getDeals(1);
	}
	
	public static String getDeals(int page){
		return "http://m.portal.example/reloaded/api/deal/mmtansfrsas?page="+page;
	}
	
	public static String getStoreRedirect(){
		// addVersionNumber supplies its own leading ampersand, so it follows the appversion value
		// directly.
		return "http://m.portal.example/world/mobile/urlredirect.asp?appversion="+getAppVersion()+addVersionNumber();
	}
	
	public static String getDealSearch(int dealId){
		return "http://m.portal.example/reloaded/api/dealsearch/mmtansfrsas?dealID="+dealId;
	}
	
}
