package com.briratro.lzn.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briratro.lzn.util.LogUtils;

/**
 * Provide default listeners for use with Volley Request methods.
 * 
 */
public class DefaultListeners {
	/**
	 * Empty listener for requests that need no actual success handler.
	 */
	private static Response.Listener successListener = new EmptyListener();
	/**
	 * Single shared instances. Raw types let them fit requests of any result type.
	 */
	private static Response.ErrorListener errorListener = new ErrorLogListener();

	/**
	 * Provide a default no-op Success Listener.
	 * 
	 * @return a Listener that does nothing.
	 */
	public static Response.Listener getSuccessListener() {
		return successListener;
	}

	/**
	 * Provide a simple error log listener.
	 * 
	 * @return an ErrorListener that logs the VolleyError.
	 */
	public static Response.ErrorListener getErrorListener() {
		return errorListener;
	}

	public static class ErrorLogListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A null error logs an empty message instead of throwing.
			LogUtils.e(
					"SimpleErrorListener",
					"volley error: "
							+ ((error == null) ? "" : error.toString()));
		}
	}

	/**
	 * Raw Listener that ignores every response, so it can be passed to any request.
	 */
	public static class EmptyListener implements Response.Listener {
		@Override
		public void onResponse(Object o) {
		}
	}

}
