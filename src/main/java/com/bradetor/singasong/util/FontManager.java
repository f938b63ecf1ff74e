/*
 * Caches one Typeface per asset path, so each font file is loaded from assets only once.
 */
package com.bradetor.singasong.util;

import android.graphics.Typeface;

import com.bradetor.singasong.MyApplication;

import java.util.HashMap;

/**
 * Typefaces from the font files in assets, each created once.
 */
public class FontManager {
	private static HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	/**
	 * Synchronized so that two threads asking for the same new path do not both load it.
	 */
	public static synchronized Typeface getTypeFaceByAddress(String address) {
		Typeface typeface = typefaces.get(address);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), address);
			typefaces.put(address, typeface);
		}
		return typeface;
	}
}
