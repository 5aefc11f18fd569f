/*
 * Builds web-service URLs for recipe, picture, search and cookbook calls by appending a service
 * name and query string to urlRoot. A subclass must override getSiteId and getAppVersion: the base
 * versions throw, and the builders that add a site id or app version call them. Builders return
 * null instead of throwing when the URL is malformed, a required argument is missing, or encoding
 * fails.
 */
package com.calvifen.cooking_common.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class RecipeUrlGenerator {
	/**
	 * This field is protected so a subclass can point every service builder at another root.
	 * getAppSettings and getMoreApp do not use it.
	 */
	protected String urlRoot = "http://m.recipesite.example/webservices/json.svc/";

	protected String getSiteId() {
		throw new UnsupportedOperationException(
				"Required method getSiteId was not overridden");
	}

	protected String getAppVersion() {
		throw new UnsupportedOperationException(
				"Required method getSiteId was not overridden");
	}

	/**
	 * This is plain concatenation with no separator, so service must start with the method name.
	 * For example, getHome gives urlRoot + "GetHome?SiteId=" + site id + "&appversion=" + version.
	 */
	protected URL generateUrlForService(String service) {
		URL url = null;
		String generatedUrl = urlRoot;
		generatedUrl += service;

		try {
			url = new URL(generatedUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	public String getMoreApp() {
		return "http://m.portal.example/applications/";
	}

	public URL getDailyRecipes() {
		return generateUrlForService("GetDailyRecipeHistory?SiteId="
				+ getSiteId() + addAppVersion());
	}

	public URL getRandomRecipe() {
		return generateUrlForService("GetRecipeById?SiteId=" + getSiteId()
				+ addAppVersion() + "&Random=true");
	}

	protected String addAppVersion() {
		return "&appversion=" + getAppVersion();
	}

	public URL getHome() {
		return generateUrlForService("GetHome?SiteId=" + this.getSiteId()
				+ addAppVersion());
	}

	public URL getPicturesForRecipe(int recipeId) {
		return generateUrlForService("GetRecipePicturesByRecipeId?SiteId="
				+ getSiteId() + "&RecipeId=" + recipeId + addAppVersion());
	}

	public URL getRecipe(int recipeId) {
		return getRecipe(recipeId, null, null);
	}

	/**
	 * Credentials are added only when both are non-null, and they are URL-encoded, so a space
	 * becomes '+'. With either one null, the URL is built without login parameters.
	 */
	public URL getRecipe(int recipeId, String pseudo, String password) {
		String baseUrl = "GetRecipeById?SiteId=" + getSiteId()
				+ addAppVersion() + "&RecipeId=" + recipeId + "&Random=false";
		if (pseudo != null && password != null) {
			try {
				baseUrl += "&UserLogin=" + URLEncoder.encode(pseudo, "UTF-8")
						+ "&UserPassword="
						+ URLEncoder.encode(password, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		return generateUrlForService(baseUrl);
	}

	/**
	 * Unlike getRecipe, this returns null unless both credentials are given.
	 */
	public URL getCookbook(String pseudo, String password) {
		if (pseudo != null && password != null) {
			try {
				return generateUrlForService("GetCookbookByUserLogin?SiteId="
						+ getSiteId() + "&UserLogin="
						+ URLEncoder.encode(pseudo, "UTF-8") + "&UserPassword="
						+ URLEncoder.encode(password, "UTF-8")
						+ addAppVersion());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Parameters are appended with '&', so the input must already carry a query string. For
	 * example, addIndex(u, 0, 20) gives u + "&startindex=0&itemsperpage=20".
	 */
	public URL addIndex(String urlWithoutIndex, int startindex, int itemsperpage) {
		if (urlWithoutIndex != null) {
			try {
				URL url = new URL(urlWithoutIndex + "&startindex=" + startindex
						+ "&itemsperpage=" + itemsperpage);
				return url;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public URL getPhotosRecipes() {
		return generateUrlForService("GetNewPicturesRecipeList?SiteId="
				+ getSiteId() + addAppVersion());
	}

	public URL getLastRecipes() {
		return generateUrlForService("GetNewRecipeList?SiteId=" + getSiteId()
				+ addAppVersion());
	}

	/**
	 * A null or empty search returns null. The other filters are fixed, so only the keyword varies
	 * between calls.
	 */
	public URL getQuickSearchRecipes(String search) {
		if (search != null && !search.isEmpty()) {
			try {
				return generateUrlForService("GetRecipeSearch?SiteId="
						+ getSiteId()
						+ "&Cost=0&Difficulty=0&Dishtype=0&KeyWord="
						+ URLEncoder.encode(search, "UTF-8")
						+ "&SearchType=5&Vegetarian=false&WithPhoto=false"
						+ addAppVersion());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public URL getAppSettings(String appVersionCode) {
		URL url = null;
		try {
			url = new URL(
					"http://www.portal.example/world/mobile/appsettings.asp?appversion="
							+ getAppVersion() + "&av=" + appVersionCode);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}
}
