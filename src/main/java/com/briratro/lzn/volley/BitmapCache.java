package com.briratro.lzn.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for Volley's ImageLoader. maxSize is in bytes; each bitmap is weighed by its pixel
 * data, so the least recently used bitmaps are dropped once the total passes maxSize.
 */
public class BitmapCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> cache;

	public BitmapCache(int maxSize) {
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
