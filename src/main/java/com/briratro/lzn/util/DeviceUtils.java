package com.briratro.lzn.util;

import android.content.res.Configuration;

import com.briratro.lzn.base.AppInitializer;

public class DeviceUtils {

	/**
	 * True for a large or xlarge screen, read from the application's configuration.
	 */
	public static boolean isTablet() {
		int size = AppInitializer.appContext.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
