package com.pelvidex.notify;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;

/**
 * Separate static cache from BitmapLruCache; each is sized to 1/8 of max memory.
 */
public class DrawableLruCache {
	public static String CLS = "DrawableLruCache";
	private static LruCache<String, Drawable> mMemoryCache;
	
	public DrawableLruCache() {
		try {
			if (mMemoryCache == null) {
				// Get max available VM memory, exceeding this amount will throw an
				// OutOfMemory exception. Stored in kilobytes as LruCache takes an
				// int in its constructor.
				final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
				// Use 1/8th of the available memory for this memory cache.
				final int cacheSize = maxMemory / 8;					
				mMemoryCache = new LruCache<String, Drawable>(cacheSize) {
					@Override
					protected int sizeOf(String key, Drawable drawable) {
						// The cache size will be measured in kilobytes rather than
						// number of items.
						if (drawable instanceof BitmapDrawable) {
							return ((BitmapDrawable)drawable).getBitmap().getByteCount() / 1024;
						}
						else {
							// LruCache's default sizeOf returns 1, so each non-bitmap drawable
							// counts as 1 KB against the limit.
							return super.sizeOf(key, drawable);
						}
					}
				};
			}
		} catch (Exception e) {
			Log.e("com.pelvidex.notify", CLS + " - " + "initializeLruCache " + "(Exception)" + " : " + e.toString());				
		}
	}	
	
	public static DrawableLruCache init() {
		return new DrawableLruCache();
	}	
	
	public final void addDrawableToMemoryCache(String key, Drawable drawable) {
		try {
			if (mMemoryCache != null) {
				// An existing entry is never replaced; the first drawable stored under a key
				// stays.
				if (getDrawableFromMemCache(key) == null) {
					mMemoryCache.put(key, drawable);
				}
			}
		} catch (Exception e) {
			Log.e("com.pelvidex.notify", CLS + " - " + "addDrawableToMemoryCache " + "(Exception)" + " : " + e.toString());				
		}
	}

	public final Drawable getDrawableFromMemCache(String key) {
		Drawable d = null;
		try {
			if (mMemoryCache != null)
				d = mMemoryCache.get(key);
		} catch (Exception e) {
			Log.e("com.pelvidex.notify", CLS + " - " + "getDrawableFromMemCache " + "(Exception)" + " : " + e.toString());				
		}
        return d;
	}	
}
