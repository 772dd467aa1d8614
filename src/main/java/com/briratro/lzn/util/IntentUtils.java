/*
 * Asks the PackageManager whether an intent would open any activity, so callers can skip starting
 * one that nothing handles.
 */
package com.briratro.lzn.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IntentUtils {

	/**
	 * True when some activity can handle the intent.
	 */
	public static boolean canResolve(Context context, Intent intent) {
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Same check as canResolve, under another name.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		return canResolve(context, intent);
	}
}
