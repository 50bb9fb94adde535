/*
 * Holds decoded bitmaps keyed by URL and evicts the least recently used once their summed sizes
 * pass the budget set in the constructor.
 */
package com.telsario.chatreader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存: bitmaps by URL, up to an eighth of the VM's memory.
 */
public class ImageDownLoader {

	private LruCache<String, Bitmap> mMemoryCache;

	public ImageDownLoader(Context context) {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are in bytes, the same unit as the budget, so a 64 MB maximum heap gives
				// an 8 MB cache.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry for the key is kept, so a second add with a new bitmap does not
		// replace it; null bitmaps are skipped.
		if (showCacheBitmap(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap showCacheBitmap(String url) {
		return mMemoryCache.get(url);
	}
}
