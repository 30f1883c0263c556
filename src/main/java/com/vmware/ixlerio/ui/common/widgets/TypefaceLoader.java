/*
 * Loads font files from the app's assets and caches each Typeface by file name, so repeated
 * requests for the same file reuse one instance. getTypeface maps a Typeface style constant to a
 * file, loads it through that cache, and returns null if loading fails.
 */
package com.vmware.ixlerio.ui.common.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceLoader{
	/**
	 * Shared by all callers; locking it around the check and the put means each file is created at
	 * most once.
	 */
	private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

	public static Typeface loadTypeface(Context context, String file){
		synchronized (typefaceCache) {
			if(!typefaceCache.containsKey(file)){
				// If this throws, nothing is cached and the exception leaves loadTypeface.
				Typeface typeface = Typeface.createFromAsset(context.getAssets(), file);
				typefaceCache.put(file, typeface);
			}
			return typefaceCache.get(file);
		}
	}

	public static Typeface getTypeface(Context context, int style){
		Typeface myTypeface = null;
		
		// Maps the style constant to a bundled Roboto asset
		String fileName;
		switch (style){
		case Typeface.BOLD:
			fileName = "Roboto-Bold.ttf";
			break;
		case Typeface.NORMAL:
			fileName = "Roboto-Regular.ttf";
			break;
		case Typeface.ITALIC:
			fileName = "Roboto-Light.ttf";
			break;
		case Typeface.BOLD_ITALIC:
			fileName = "Roboto-Medium.ttf";
			break;
		default:
			fileName = "Roboto-Regular.ttf";
		}
		
		try{
			// On failure the error is logged and null is returned; no cache entry is made, so a
			// later call tries again.
			myTypeface = loadTypeface(context, fileName);
		} catch (Exception e){
			Log.e("V4Dashboard", "Could not get typeface: " + e.getMessage());
		}

		return myTypeface;
	}
}
