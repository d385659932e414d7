/*
 * Holds one Typeface per font asset name for the whole process, creating each from assets on the
 * first request. Synchronized, so concurrent callers share a single cache.
 */
package com.evtefen.evtefen;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {

    private static HashMap<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface getTypeface(AssetManager assets, String fontName) {
        Typeface typeface = cache.get(fontName);
        if(typeface == null) {
            typeface = Typeface.createFromAsset(assets, fontName);
            cache.put(fontName, typeface);
        }
        return typeface;
    }
}
