package com.briratro.lzn.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

	/**
	 * The versionName of the installed package, or "" if the package can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
