/*
 * Static helpers converting dp to whole pixels and whole seconds to zero-padded clock strings; the
 * last formatter always produces three fields, hours:minutes:seconds.
 */
package com.calvifen.android.world.converter;

import android.content.Context;

public class AufConverter2 {

	/**
	 * 
	 * @param ctx
	 * @param dp
	 * @return Returns in pixel equivalent of given dip
	 */
	public static int dpToPx(Context ctx, float dp) {
	    
		int toReturn = 0;
		
		// A null context yields 0 instead of reaching getResources.
		if (ctx == null)
			toReturn = 0;
		else{
			float scale = ctx.getResources().getDisplayMetrics().density;
			// Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
			toReturn = (int) ((dp * scale) + 0.5f);
		}
		
		return toReturn;
	}
	
	public static String formatSecMinHourIntToStringDigit(int inInteger) {
		String toReturn = "";

		// Pads 0 to 9 with a leading zero, so 7 becomes "07".
		if (inInteger < 10)
			toReturn = "0" + ((Integer) inInteger).toString();
		else
			toReturn = ((Integer) inInteger).toString();
		return toReturn;
	}
	
public static String formatTimeInSecToString(int inTime) {

	String toReturn = "";
	int hourTime = 0;
	int minTime = 0;
	int secTime = 0;

	if (inTime == 0) {
		// Below an hour no hour field appears; sub-minute values keep a single-digit 0 minute,
		// e.g. 45 gives "0:45".
		toReturn = "0:00";
	} else if (inTime < 60) {
		toReturn = "0:" + formatSecMinHourIntToStringDigit(inTime);
	} else {
		hourTime = inTime/3600;
		minTime = ((inTime%3600)/60);
		secTime = ((inTime%3600)%60);
		
		if (hourTime == 0)
			toReturn = formatSecMinHourIntToStringDigit(minTime) + ":" + formatSecMinHourIntToStringDigit(secTime);
		else
			toReturn = formatSecMinHourIntToStringDigit(hourTime) + ":" + formatSecMinHourIntToStringDigit(minTime) + ":" + formatSecMinHourIntToStringDigit(secTime);
	}
	
	return toReturn;
}

public static String formatTimeInSecToStringBis(int inTime) {

	String toReturn = "";
	int hourTime = 0;
	int minTime = 0;
	int secTime = 0;

	if (inTime == 0) {
		toReturn = "00:00:00";
	} else if (inTime < 60) {
		// Sub-minute values get zero hour and minute fields: 45 gives "00:00:45".
		toReturn = "00:00:" + formatSecMinHourIntToStringDigit(inTime);
	} else {
		hourTime = inTime/3600;
		minTime = ((inTime%3600)/60);
		secTime = ((inTime%3600)%60);
		// Hours are printed even when zero: 125 gives "00:02:05", 3725 gives "01:02:05".
		toReturn = formatSecMinHourIntToStringDigit(hourTime) + ":" + formatSecMinHourIntToStringDigit(minTime) + ":" + formatSecMinHourIntToStringDigit(secTime);	
	}
	
	return toReturn;
}

}
