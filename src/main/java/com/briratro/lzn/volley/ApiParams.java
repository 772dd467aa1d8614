/*
 * Builds request parameters as a string map through chained calls; each with stores a value under
 * its key, turning ints into decimal text and overwriting an earlier value.
 */
package com.briratro.lzn.volley;

import java.util.HashMap;

public class ApiParams extends HashMap<String, String> {

	private static final long serialVersionUID = 8112047472727256876L;

	public static ApiParams create(String key, String value) {
		return new ApiParams().with(key, value);
	}

	public ApiParams add() {
		return this;
	}

	public ApiParams with(String key, int value) {
		this.put(key, String.valueOf(value));
		return this;
	}

	public ApiParams with(String key, String value) {
		this.put(key, value);
		return this;
	}
}
