package com.briratro.lzn.util;

import android.content.pm.PackageManager;

import com.briratro.lzn.base.AppInitializer;

/**
 * Whether an app is installed, asked of the application's PackageManager.
 */
public class PackageUtils {

	public static boolean isAppInstalled(String packageName) {
		try {
			AppInitializer.appContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isNotInstalled(String packageName) {
		return !isAppInstalled(packageName);
	}

	/**
	 * True when the package is missing, as the share bridges read it before their "not
	 * installed" toast.
	 */
	public static boolean checkPackage(String packageName) {
		return !isAppInstalled(packageName);
	}
}
