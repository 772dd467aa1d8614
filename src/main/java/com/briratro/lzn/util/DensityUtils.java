package com.briratro.lzn.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp to px with the DisplayMetrics density, and the screen size. The dp variants round to the
 * nearest pixel, except dipToPxAlt, which drops the fraction.
 */
public class DensityUtils {

	public static int dp2px(Resources resources, float dp) {
		return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		return dp2px(context.getResources(), dp);
	}

	public static int dip2px(Context context, float dp) {
		return dp2px(context.getResources(), dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dp2px(context.getResources(), dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dp2px(context.getResources(), dp);
	}

	public static int dipToPxAlt(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * In pixels.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * In pixels.
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The screen width in dp; a 1080 px screen at density 3 gives 360.
	 */
	public static int getScreenWidthDp(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dm.widthPixels / dm.density);
	}

	public static int getWidthDp(Context context) {
		return getScreenWidthDp(context);
	}

	/**
	 * The side of the square post image in the post list: the screen width.
	 */
	public static int getImageSize(Context context) {
		return getScreenWidth(context);
	}
}
