package com.briratro.lzn.util;

import android.util.Log;

import com.briratro.lzn.log.Logger;

/**
 * Static wrappers over android.util.Log. They honour the shared threshold Logger.level, so one
 * setting silences both loggers.
 */
public class LogUtils {

	/**
	 * Debug level.
	 */
	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (Logger.level <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (Logger.level <= Log.INFO) {
			Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void error(String tag, String msg) {
		if (Logger.level <= Log.ERROR) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}
}
