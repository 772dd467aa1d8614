package com.briratro.lzn.util;

public class StringUtils {

	/**
	 * Counts an ASCII character as 1 and any other (Chinese) as 2, so 64 means 32 Chinese
	 * characters. null counts 0.
	 */
	public static int getByteLength(String text) {
		if (text == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			length += text.charAt(i) < 0x80 ? 1 : 2;
		}
		return length;
	}
}
