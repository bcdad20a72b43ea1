package com.brivevik.mydialogint.widget;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails of one grid, kept up to an eighth of the app's memory; safe from any thread.
 */
public class MemoryCache {

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public Bitmap get(String key) {
		return cache.get(key);
	}

	/** A null bitmap is not kept. */
	public void put(String key, Bitmap bmp) {
		if (bmp != null) {
			cache.put(key, bmp);
		}
	}
}
