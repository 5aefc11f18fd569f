/*
 * Caches the display size of the first activity passed to getInstance and tests it against a
 * tablet size range. Later calls reuse that instance and ignore their argument; a null first
 * argument leaves both sizes at zero.
 */
package com.calvifen.marmiton.tablet.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenInfoManager {
	protected int screenWidth = 0;
	protected int screenHeight = 0;
	
	protected static ScreenInfoManager instance = null;
	
	
	protected ScreenInfoManager(Activity context) {
		if (context != null)
		{
			DisplayMetrics metrics = new DisplayMetrics();
		    Display display = context.getWindowManager().getDefaultDisplay();
		    display.getMetrics(metrics);

		    screenWidth = metrics.widthPixels;
		    screenHeight = metrics.heightPixels;
		}
	}
	
	public boolean is1024x600()
	{
		// Also true for any width of at least 1280 with a height of at most 736, for example
		// 1280x720.
		if ( (screenWidth == 1024 && screenHeight >= 552 && screenHeight <= 600) || (screenWidth >= 1280 && screenHeight <= 736) )
			return true;
		return false;
	}	
	
	public static ScreenInfoManager getInstance(Activity context)
	{
		if (instance == null)
			instance = new ScreenInfoManager(context);
				
		return instance;
	}
}
