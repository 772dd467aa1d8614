package com.briratro.lzn.gdhdown;

import com.briratro.lzn.cache.CachePaths;

/**
 * Where the update package is saved: APK_DIR + APK_NAME.
 */
public class DownloadConfig {

	public static final String APK_NAME = "update.apk";

	/** Ends with "/", so the file path is APK_DIR + APK_NAME. **/
	public static final String APK_DIR = CachePaths.getStoragePath() + "/download/";
}
