package com.pelvidex.notify;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

/**
 * The LRU cache is static and shared by all instances; only the first construction sizes it.
 */
public class BitmapLruCache {
	public static String CLS = "BitmapLruCache";
	private static LruCache<String, Bitmap> mMemoryCache;
	
	public BitmapLruCache() {
		try {
			if (mMemoryCache == null) {
				// Get max available VM memory, exceeding this amount will throw an
				// OutOfMemory exception. Stored in kilobytes as LruCache takes an
				// int in its constructor.
				final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
				// Use 1/8th of the available memory for this memory cache.
				final int cacheSize = maxMemory / 8;					
				// Sizes are in KB. For example, 64 MB max memory gives 65536 KB, so the cache
				// holds 8192 KB. A bitmap under 1 KB counts as 0.
				mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						// The cache size will be measured in kilobytes rather than
						// number of items.
						return bitmap.getByteCount() / 1024;
					}
				};
			}
		} catch (Exception e) {
			Log.e("com.pelvidex.notify", CLS + " - " + "initializeLruCache " + "(Exception)" + " : " + e.toString());				
		}
	}	
	
	public static BitmapLruCache init() {
		return new BitmapLruCache();
	}	
	
	public final void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		try {
			if (mMemoryCache != null) {
				// An existing entry is never replaced; the first bitmap stored under a key stays.
				if (getBitmapFromMemCache(key) == null) {
					mMemoryCache.put(key, bitmap);
				}
			}
		} catch (Exception e) {
			Log.e("com.pelvidex.notify", CLS + " - " + "addBitmapToMemoryCache " + "(Exception)" + " : " + e.toString());				
		}
	}

	public final Bitmap getBitmapFromMemCache(String key) {
		Bitmap b = null;
		try {
			if (mMemoryCache != null)
				b = mMemoryCache.get(key);
		} catch (Exception e) {
			Log.e("com.pelvidex.notify", CLS + " - " + "getBitmapFromMemCache " + "(Exception)" + " : " + e.toString());				
		}
        return b;
	}	
	
	/**
	 * Example: a 2000x1500 image with a 500x375 request gives halves of 1000x750. Doubling stops
	 * at 2 once 500 > 500 fails, so the image decodes at 1000x750. When neither dimension exceeds
	 * the request, the result is 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
		 int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		if (height > reqHeight || width > reqWidth) {
			try {
				final int halfHeight = height / 2;
				final int halfWidth = width / 2;
		
				// Calculate the largest inSampleSize value that is a power of 2 and keeps both
				// height and width larger than the requested height and width.
				while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
					inSampleSize *= 2;
				}
			} catch (Exception e) {
				Log.e("com.pelvidex.notify", CLS + " - " + "calculateInSampleSize " + "(Exception)" + " : " + e.toString());				
			}
		}
		return inSampleSize;
	}	
	
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
	 // First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;			 
		} catch (Exception e) {
			Log.e("com.pelvidex.notify", CLS + " - " + "decodeSampledBitmapFromResource " + "(Exception)" + " : " + e.toString());					
		}
		// This decode still runs if the steps above threw, using whatever options were already
		// set.
		return BitmapFactory.decodeResource(res, resId, options);
	}	
}
