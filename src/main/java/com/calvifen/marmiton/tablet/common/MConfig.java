/*
 * Builds and hands out the URLs the app uses for its JSON recipe web service and a few other HTTP
 * endpoints, and holds shared constants such as cache sizes and file names. One lazily created
 * instance, obtained through getInstance, builds each service base URL once in its constructor. It
 * does so from a fixed root, a site id and shared version parameters. Each getter copies a base
 * and appends request-specific query parameters, returning a new URL, or null when parsing fails
 * and, for some getters, when credentials are null. One method also sends a callback POST on a
 * background thread.
 */
package com.calvifen.marmiton.tablet.common;

import android.content.Context;

import com.calvifen.android.world.encoder.Base64Encoder;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.utils.AnalyticsTracker;
import com.calvifen.marmiton.tablet.utils.UrlGenerator;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class MConfig {
	/**
	 * Created by the first getInstance call and cleared by freeInstance, so the next call rebuilds
	 * every URL.
	 */
	private static MConfig instance = null;

	public static final int RECIPE_MAX_PRICE = 3;
	public static final int RECIPE_MAX_RATE = 5;
	public static final int RECIPE_MAX_DIFFICULTY = 4;
	/**
	 * A fixed query fragment appended to every service base URL; it starts with "&" because each
	 * service string already opens its query with "?" and a site id.
	 */
	private static String appVersion() {
		return "&appversion=mmtantfrsas";
	}

	public static final String MY_INGREDIENTS_FILENAME = new String(
	"myIngredients.txt");

	public static final String MY_RECIPES_CATEGORIES_FILENAME = new String(
	"myRecipesCategories.txt");
	public static final String HOME_RECIPES_FILENAME = new String(
	"homeRecipes.txt");

	public static final String NEW_PHOTOS_HOME_RECIPES_FILENAME = new String(
	"newPhotosRecipes.txt");

	public static final int RECIPE_LIST_THUMBNAIL_PICTURE_SQUARE_DIM = 130;

	public static final int NB_MAX_VIDEO_THUMBNAIL_IN_CACHE = 5;
	public static final int NB_MAX_RECIPE_THUMBNAIL_IN_CACHE = 5;
	public static final int NB_MAX_HOME_THUMBNAIL_IN_CACHE = 10;
	//Max number pictures in memory
	public static final int NB_MAX_FULLSCREEN_SIZE_CACHE = 50;
	public static final int NB_MAX_THUMBNAIL_CACHE = 25;
	public static final int NB_MAX_VIDEO_HD_THUMBNAIL_CACHE = 10;
	public static final int NB_MAX_VIDEO_SD_THUMBNAIL_CACHE = 25;
	public static final int NB_MAX_POSTER_THUMBNAIL = 5;

	public static final int NB_HOME_RECIPE_TO_PRELOAD = 7;

	/**
	 * The common prefix of every URL built by getJSONRequestForService; it ends with a slash so
	 * the service path can be appended directly.
	 */
	private String urlRoot = null;
	private URL homeRecipeURL = null;
	private URL loginURL = null;
	private URL myRecipesURL = null;
	private URL myIngredientsURL = null;
	private URL recipeURL = null;
	private URL commentsURL = null;
	private URL quickSearchRecipeURL = null;
	private URL photosRecipeURL = null;
	private URL kidsPhotosRecipeURL = null;
	private URL facebookLastDinnerIdURL = null;
	private URL facebookLastDinnerURL = null;
	private URL facebookLastDinnerURLTakeALookAtDinnerWithId = null;
	private URL addRecipeToMyCookbookURL = null;
	private URL removeRecipeURL = null;
	
	public static final String LAST_RETRIEVAL_OF_HOME_RECIPES = new String(
	"lastRetrievalOfHomeRecipes");
	public static final String LAST_RETRIEVAL_OF_NEW_PHOTO_RECIPES = new String(
	"lastRetrievalOfPhotosRecipes");

	public static final String KIDS_RECIPES_FILENAME = new String(
	"kidsRecipes.txt");
	public static final String  LAST_RETRIEVAL_OF_NEW_KIDS_RECIPES = new String(
	"lastRetrievalOfKidssRecipes");

	public static final String VIDEO_FORMAT = new String(
	"videoFormat");

	/**
	 * Reads the country index from string resources, so the Context given to the first getInstance
	 * call fixes it until freeInstance. Each base is root + service path + query; e.g. recipeURL
	 * is the root, then "GetRecipeById?SiteId=<index>", the app version fragment and
	 * UrlGenerator's version number.
	 */
	private MConfig(Context ctx){

		urlRoot = new String("http://m.cooking-site.example/webservices/json.svc/");
		loginURL = getJSONRequestForService("GetUser?SiteId="+ctx.getString(R.string.country_index)
				+appVersion()+
				UrlGenerator.addVersionNumber());

		homeRecipeURL = getJSONRequestForService("GetHomeBeautifulPictures?SiteId="+ctx.getString(R.string.country_index)
				+appVersion()+
				UrlGenerator.addVersionNumber());

		myRecipesURL = getJSONRequestForService("GetCookbookByUserLogin?SiteID="+ctx.getString(R.string.country_index)
				+appVersion()
				+UrlGenerator.addVersionNumber());

		myIngredientsURL = getJSONRequestForService("ReturnShoppingList?SiteId="+ctx.getString(R.string.country_index)
				+appVersion()
				+UrlGenerator.addVersionNumber());

		recipeURL = getJSONRequestForService("GetRecipeById?SiteId="+ctx.getString(R.string.country_index)
				+appVersion()
				+UrlGenerator.addVersionNumber());

		// The comments and kids endpoints use a literal site id of 1 instead of the resource
		// value.
		commentsURL = getJSONRequestForService("GetLastRecipeReviews?SiteId=1"
				+appVersion()+
				UrlGenerator.addVersionNumber());

		quickSearchRecipeURL = getJSONRequestForService("GetRecipeSearch?SiteId="+ctx.getString(R.string.country_index)
				+appVersion()						
				+UrlGenerator.addVersionNumber());

		photosRecipeURL = getJSONRequestForService("GetNewPhotosRecipeList?SiteID="+ctx.getString(R.string.country_index)
				+appVersion()+
				UrlGenerator.addVersionNumber()+"deb=1");
		
		
		kidsPhotosRecipeURL = getJSONRequestForService("GetRecipeListBySelectionIdAndRecipeType?SiteId=1&SelectionId=21"
				+appVersion()+
				UrlGenerator.addVersionNumber());
		
		// Holds positional format slots (%1$s login, %2$s password, %3$s recipe guid) that
		// getRemoveRecipeURL fills with String.format.
		removeRecipeURL = getJSONRequestForService("RemoveRecipeFromCookbook?SiteId=1&UserLogin=%1$s&UserPassword=%2$s&RecipeGuid=%3$s"
				+appVersion()
				+UrlGenerator.addVersionNumber());

		// The dinner endpoints are on another host, so they are built with new URL rather than
		// from urlRoot. A parse failure leaves the field null, and the matching getters check for
		// that and return null.
		try {
			facebookLastDinnerIdURL = new URL("http://clients.partner-stats.example/recipes/webservice.php?method=getDinerID&idOrganisateur=");
		} catch (MalformedURLException e) {
			facebookLastDinnerIdURL = null;
		}
		try {
			facebookLastDinnerURL = new URL("http://clients.partner-stats.example/recipes/webservice.php?method=getInfosOfDiner&idDiner=");
		} catch (MalformedURLException e) {
			facebookLastDinnerURL = null;
		}
		try {
			facebookLastDinnerURLTakeALookAtDinnerWithId = new URL("http://clients.partner-stats.example/recipes/?enc=");
		} catch (MalformedURLException e) {
			facebookLastDinnerURLTakeALookAtDinnerWithId = null;
		}
		
		
		addRecipeToMyCookbookURL = getJSONRequestForService("AddRecipeToCookbook?SiteId="+ctx.getString(R.string.country_index)
				+appVersion()+
				UrlGenerator.addVersionNumber());
	}

	/**
	 * Concatenates urlRoot and the service string and parses the result. On MalformedURLException
	 * it prints the trace and returns null. The getters call toString on these fields without a
	 * check, so they rely on every base here having parsed.
	 */
	private URL getJSONRequestForService(String service){

		String fullURLString = new String(urlRoot);
		fullURLString += service;
		URL url = null;
		try {
			url = new URL(fullURLString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Synchronized so that concurrent first calls construct only one instance.
	 */
	public static synchronized MConfig getInstance(Context ctx) {
		if (instance == null) {
			instance = new MConfig(ctx);
		}

		return instance;
	}


	/**
	 * Always requests the first page of 20 items by appending "&StartIndex=1&ItemsPerPage=20".
	 */
	public URL getHomeRecipeURL(){
		URL url = null;
		try {
			url = new URL(homeRecipeURL.toString()+"&StartIndex="+1+"&ItemsPerPage="+ 20);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * The id is appended without URL encoding, so it should be a plain token; e.g. "42" adds
	 * "&RecipeId=42".
	 */
	public URL urlToRecipeWithId(String recipeId){
		URL url = null;
		try {
			url = new URL(recipeURL.toString()+"&RecipeId="+recipeId);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;	}

	/**
	 * Parses the stored base into a new URL object with no parameters added, so callers never
	 * receive the field itself.
	 */
	public URL getForTheKidPhotoRecipeURL(){
		URL url = null;
		try {
			url = new URL(kidsPhotosRecipeURL.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	
	
	public URL getPhotoRecipeURL(){
		URL url = null;
		try {
			url = new URL(photosRecipeURL.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Login and password are URL-encoded as UTF-8 so reserved characters stay inside their
	 * parameter; e.g. "a&b c" is sent as "a%26b+c". Returns null if encoding or parsing fails.
	 */
	public URL getLoginURL(String pseudo, String password){
		String url = loginURL.toString();
		URL ret = null;
		try {
			url+="&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password, "UTF-8");
			ret = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void finalize(){
		urlRoot = null;
		homeRecipeURL = null;
		loginURL = null;
	}

	public static void freeInstance(){
		instance = null;
	}

	/**
	 * Returns null without building anything when either credential is null; otherwise both are
	 * encoded onto the cookbook base.
	 */
	public URL getUrlToMyRecipesWithLoginAndPassworld(String pseudo, String password){
		URL url = null;
		if(pseudo != null && password != null){
			String myRecipesURLString = myRecipesURL.toString();
			try {
				myRecipesURLString+="&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password,"UTF-8");
				url = new URL(myRecipesURLString);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Same rule as the cookbook URL: null when either credential is null, else both are encoded
	 * onto the shopping-list base.
	 */
	public URL getUrlToMyIngredientsWithLoginAndPassword(String pseudo, String password){
		URL url = null;
		if(pseudo != null && password != null){
			String myIng = myIngredientsURL.toString();
			try {
				myIng+="&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password, "UTF-8");
				url = new URL(myIng);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Both values go in unencoded; e.g. recipe "12" and nb "5" add "&RecipeId=12&ItemsPerPage=5".
	 */
	public URL getURLForLastCommentsForRecipe(String recipe, String nb){
		String commentsURLString = commentsURL.toString();
		URL url = null;
		try {
			commentsURLString += "&RecipeId="+recipe+"&ItemsPerPage="+nb;
			url = new URL(commentsURLString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Returns null unless both credentials are non-null. Only login and password are encoded.
	 * Title, isTested, recipe and cook are appended as given, so callers must pass values already
	 * fit for a query string.
	 */
	public URL getUrlToAddRecipeToMyCookbook(String pseudo, String password, String title, String isTested, String recipe, String cook){
		URL url = null;
		if(pseudo != null && password != null){
			String myRecipeUrl = addRecipeToMyCookbookURL.toString();
			try {
				myRecipeUrl+="&UserLogin="+URLEncoder.encode(pseudo,"UTF-8")+"&UserPassword="+URLEncoder.encode(password, "UTF-8");
				myRecipeUrl+="&Comment="+title+"&IsTested="+isTested+"&RecipeId="+recipe+"&CategoryGuid="+cook;
				url = new URL(myRecipeUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Only dishType and ingredient are URL-encoded; cost, difficulty, vegeta and withPhoto are
	 * appended as given. SearchType is fixed at 5, as in getSearchSimpleURL.
	 */
	public URL getAdvancedSearchRecipeURL(String cost, String difficulty,
			String dishType, String ingredient, String vegeta, String withPhoto ){

		URL url = null;
		String quickSearchURLString = quickSearchRecipeURL.toString();
		try {
			quickSearchURLString+="&Cost="+cost+"&Difficulty="+difficulty+"&DishType="+URLEncoder.encode(dishType,"UTF-8")+
			"&KeyWord="+URLEncoder.encode(ingredient,"UTF-8")+"&SearchType=5&Vegeterian="+vegeta+"&WithPhoto="+withPhoto;			

			url = new URL(quickSearchURLString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return url;

	}

	/**
	 * Uses the same search endpoint with every filter at 0 or false, so only the encoded keyword
	 * varies between calls.
	 */
	public URL getSearchSimpleURL(String ingredient){
		URL url = null;
		String quickSearchURLString = quickSearchRecipeURL.toString();
		try {
			quickSearchURLString+="&Cost=0&Difficulty=0&DishType=0&KeyWord="+URLEncoder.encode(ingredient,"UTF-8")+"&SearchType=5&Vegeterian=false&WithPhoto=false";
			
			url = new URL(quickSearchURLString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * The stored base ends with "=", so the id becomes that parameter's value, unencoded. Returns
	 * null when the base failed to parse in the constructor.
	 */
	public URL getFacebookLastDinnerIdURL(String lastDinnerId){
		URL url = null;
		if(facebookLastDinnerIdURL != null){
			String string = facebookLastDinnerIdURL.toString();
			try {
				string+=lastDinnerId;
				url = new URL(string);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Follows the same pattern as the dinner id lookup, with dinnerID as the value of the last
	 * parameter.
	 */
	public URL getFacebookLastDinnerURL(String dinnerID){
		URL url = null;
		if(facebookLastDinnerURL != null){
			String string = facebookLastDinnerURL.toString();
			try {
				string+=dinnerID;
				url = new URL(string);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Appends whatever Base64Encoder.encode returns for info, with no further URL encoding;
	 * returns null when the base is missing.
	 */
	public URL getFacebookTakeALookAtDinnerWithInfo(String info){
		URL url = null;
		if(facebookLastDinnerURLTakeALookAtDinnerWithId != null){
			String string = facebookLastDinnerURLTakeALookAtDinnerWithId.toString();
			try {
				string+=Base64Encoder.encode(info);
				url = new URL(string);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	
	
	/**
	 * Builds the whole registration URL here rather than from a stored base. For example,
	 * countryID "1", isOnNews true and appState false make o
	 * "matdaily1:0,matnews1:1,matdeals1:0,matddeal1:0". Device model and OS release are encoded.
	 * The u parameter is added only for a non-null, non-empty userName.
	 */
	public URL getNotificationURL(String countryID, String appId, String accessToken, String userName, String appVersion, boolean isOnParlonsCuisine, boolean isOnFindger, boolean isOnNews, boolean appState){
		URL url = null;
		String fullString = "";
		try{
			fullString = "http://www.women-portal.example/world/mobile/pushnotif/pushnotif_save.asp?d="+appId+"&t="+accessToken+"&o=matdaily"+countryID+":"+"0"+",matnews"+countryID+":"+(isOnNews?"1":"0")+",matdeals"+countryID+":"+0+",matddeal"+countryID+":"+(appState?"1":"0")+"&a=0&b=0&s=0&m="+URLEncoder.encode(android.os.Build.MODEL, "UTF-8")+"&v="+URLEncoder.encode("android-" + android.os.Build.VERSION.RELEASE, "UTF-8")+"&p=GCM"+((userName != null && !userName.equalsIgnoreCase(""))?("&u="+URLEncoder.encode(userName, "UTF-8")):"")+"&av="+appVersion;
			url = new URL(fullString);
		} catch(UnsupportedEncodingException ex){
			ex.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}	
		return url;
	}
	
	/**
	 * String.format puts the encoded login, the encoded password and the raw guid into slots 1, 2
	 * and 3 in that order.
	 */
	public URL getRemoveRecipeURL(String guidId, String pseudo, String password){
		URL url = null;
		String whole = removeRecipeURL.toString();
		try {
			whole = String.format(whole, URLEncoder.encode(pseudo, "UTF-8"), URLEncoder.encode(password, "UTF-8"), guidId);
			url = new URL(whole);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;	
	}
	
	/**
	 * Starts a thread and never joins it, so this returns at once and the caller learns nothing of
	 * the outcome.
	 */
	public void sendCallBackNotificationURL(final String messageID){
		Thread t = new Thread(){
			@Override
			public void run (){
				//This part is done in a separate thread
				if(messageID!=null && !(messageID != null && messageID.equalsIgnoreCase(""))){
					String messageURL = "http://www.women-portal.example/world/mobile/pushnotif/pushnotif_callback.asp?id="+messageID;
					HttpPost httppost = new HttpPost(messageURL);
					HttpClient httpclient = new DefaultHttpClient();
				
					// The analytics dimension is sent before the POST, so it is recorded even when
					// the request then fails.
					AnalyticsTracker.sendCustomDimension(MarmitonTabApplication.getInstance(), "notification",2, messageID);
					
					try {
						httpclient.execute(httppost);
					} catch (Exception e1) {
					}
					
				}
				
			}
		};
		t.start();
	
	}
}
