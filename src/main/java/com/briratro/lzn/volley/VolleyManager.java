/*
 * Holds one shared request queue and image loader. init must run before getImageLoader, addRequest
 * or cancelRequests, and a second call replaces both.
 */
package com.briratro.lzn.volley;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class VolleyManager {
	private static ImageLoader imageLoader;
	private static RequestQueue requestQueue;

	public static ImageLoader getImageLoader() {
		if (imageLoader == null) {
			throw new IllegalStateException("ImageLoader not initialized");
		}
		return imageLoader;
	}

	public static void init(Context context) {
		requestQueue = RequestQueueFactory.newRequestQueue(context);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The memory class is in megabytes and is converted to bytes; e.g. 128 MB gives an 8 MB
		// bitmap cache after the division by 16.
		int memClass = am.getMemoryClass() * 1024 * 1024;
		// 图片缓存使用可用内存的1/16
		imageLoader = new ImageLoader(requestQueue, new BitmapCache(memClass / 16));
	}
	public static void addRequest(Request<?> request, Object tag) {
		// A null tag leaves the request's existing tag unchanged.
		if (tag != null) {
			request.setTag(tag);
		}
		// 10 second initial timeout and up to two retries. With multiplier 1.0, Volley adds the
		// current timeout to itself on each retry, giving 20 then 40 seconds.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
		requestQueue.add(request);
	}
	public static void cancelRequests(Object tag) {
		requestQueue.cancelAll(tag);
	}
}
