/*
 * In-memory LRU cache of Bitmaps keyed by URL, with its limit measured in bytes.
 */
package com.welveto.common;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Pictures held in memory, up to a quarter of the app's memory class.
 */
public class ImageMemoryCache {
	private final LruCache<String, Bitmap> cache;

	public ImageMemoryCache(Context context) {
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The budget is in bytes. For example, a memory class of 64 gives 64*1024*1024/4 =
		// 16,777,216 bytes, and the least recently used pictures are evicted beyond that.
		cache = new LruCache<String, Bitmap>(memClass * 1024 * 1024 / 4) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts each Bitmap by its pixel bytes, so the size is in the same unit as the
				// limit. A 100x100 ARGB_8888 picture has 400 bytes per row × 100 rows = 40,000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public Bitmap getBitmapFromCache(String url) {
		return cache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		// LruCache.put throws on a null key or value.
		cache.put(url, bitmap);
	}
}
