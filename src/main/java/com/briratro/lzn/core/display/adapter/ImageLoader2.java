package com.briratro.lzn.core.display.adapter;

/**
 * The loader of the full-screen previews (ImgSelectActivity's pager, ImgPreviewActivity). It works
 * as ImageLoader does, with its own threads and cache, so large preview bitmaps don't push the
 * picker's thumbnails out of the cache.
 */
public class ImageLoader2 extends ImageLoader {

	private static ImageLoader2 instance;

	private ImageLoader2(int threadCount, Type type) {
		super(threadCount, type);
	}

	/**
	 * The first call fixes the thread count and order; later calls return the same loader.
	 */
	public static synchronized ImageLoader2 getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new ImageLoader2(threadCount, type);
		}
		return instance;
	}
}
