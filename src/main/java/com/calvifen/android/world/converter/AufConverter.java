/*
 * Static helpers that turn density-independent units into whole pixels and whole-second counts
 * into zero-padded clock strings. Both time formatters split the count into hours, minutes and
 * seconds with integer division and remainder, then pad each part through the two-digit helper.
 */
package com.calvifen.android.world.converter;

import android.content.Context;

public class AufConverter {

	/**
	 * 
	 * @param ctx
	 * @param dp
	 * @return Returns in pixel equivalent of given dip
	 */
	public static int dpToPx(Context ctx, float dp) {
	    
		int toReturn = 0;
		
		if (ctx == null)
			toReturn = 0;
		else{
			float scale = ctx.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is
			// 4.5, plus 0.5 gives 5.
			toReturn = (int) ((dp * scale) + 0.5f);
		}
		
		return toReturn;
	}
	
	public static String formatSecMinHourIntToStringDigit(int inInteger) {
		String toReturn = "";

		// Values below 10 get a leading zero, so 7 becomes "07"; 10 and above stay as they are, so
		// 125 stays "125".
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
		// Zero and sub-minute values keep a single-digit 0 minute, e.g. 45 gives "0:45".
		toReturn = "0:00";
	} else if (inTime < 60) {
		toReturn = "0:" + formatSecMinHourIntToStringDigit(inTime);
	} else {
		// Example: 3725 leaves 125 after the hours, so 1 hour, 2 minutes, 5 seconds, giving
		// "01:02:05"; 125 alone gives "02:05".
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
		// Zero gives three fields, but 1 to 59 seconds give two, e.g. 45 gives "00:45".
		toReturn = "00:00:00";
	} else if (inTime < 60) {
		toReturn = "00:" + formatSecMinHourIntToStringDigit(inTime);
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



}
