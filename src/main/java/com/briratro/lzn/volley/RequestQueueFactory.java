/*
 * Creates started Volley queues backed by a 50 MB disk cache in a volley folder under the app
 * cache directory. With no stack given the network uses HurlStack, otherwise it uses the caller's
 * stack.
 */
package com.briratro.lzn.volley;

import android.content.Context;
import android.os.Build;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestQueueFactory {

	public static RequestQueue newRequestQueue(Context context) {
		return newRequestQueue(context, null);
	}

	private static RequestQueue createQueue(Context context, Network network) {
		File cacheDir = new File(context.getCacheDir(), "volley");
		Cache cache = new DiskBasedCache(cacheDir, 50 * 1024 * 1024);
		RequestQueue queue = new RequestQueue(cache, network);
		// Started here, so returned queues already run their dispatchers and need no start call.
		queue.start();
		return queue;
	}

	public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack) {
		Network network;
		if (stack == null) {
			network = android.os.Build.VERSION.SDK_INT >= 9 ? new BasicNetwork(new HurlStack()) : new BasicNetwork(new HurlStack());
		} else {
			network = new BasicNetwork(stack);
		}
		return createQueue(context, network);
	}
}
