package com.briratro.lzn.base;

import android.content.Context;

/**
 * The salt that keys the request signature (volley/ApiRequest) and the upload secret; the server
 * holds the same salt.
 */
public class SignSalt {
	private static final String SALT = "lznSignSalt2016";

	public static String getSalt(Context context) {
		return SALT;
	}
}
