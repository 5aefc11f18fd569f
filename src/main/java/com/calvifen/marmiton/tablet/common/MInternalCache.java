/*
 * A process-wide cache of drawables keyed by URL, held through soft references so the garbage
 * collector can reclaim them. The map is created on the first add. A lookup that finds a reclaimed
 * entry removes it, so a later add can store it again.
 */
package com.calvifen.marmiton.tablet.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MInternalCache {
	private static HashMap<String, SoftReference<Drawable>> home_pictures = null;

	
	/**
	 * Ignores null drawables and never overwrites a key, so the first drawable stored for a URL
	 * wins.
	 */
	public synchronized static void addHomePictures(String url, Drawable draw){
		if(draw != null){
			if(home_pictures == null){
				home_pictures = new HashMap<String, SoftReference<Drawable>>();
			}
			if(!home_pictures.containsKey(url)){
				home_pictures.put(url, new SoftReference<Drawable>(draw));
			}
		}
	}

	public synchronized static Drawable getHomePictures(Context ctx, String url){
		Drawable d = null;
		if(home_pictures != null){
			SoftReference<Drawable> sr = home_pictures.get(url);
			if(sr != null){
				d = sr.get();
			}
			if(d == null){
				if(sr != null){
					home_pictures.remove(url);
				}
				d = null;
			}
		}
		return d;
	}

	/**
	 * True only means the key is present; its drawable may already be reclaimed, so
	 * getHomePictures can still return null.
	 */
	public synchronized static boolean containsHomePictures(String url ){
		return home_pictures != null ? home_pictures.containsKey(url) : false;
	}

	public static void clearCaches(){
		if (home_pictures != null) {
			home_pictures.clear();
		}
		
		home_pictures = null;
	}

}
