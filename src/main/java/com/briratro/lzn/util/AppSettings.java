/*
 * Static helpers that keep app-level switches and timestamps as named keys, through PrefsHelper.
 * Nearly all of them use the "userConfig" preferences file. The start-page keys work together:
 * updateStartVersion resets the view count when a new version is recorded, incrementStartPageTimes
 * adds to it, and shouldShowStartPage stops returning true once the count passes 3. The show-time
 * pairs store epoch seconds that the expiry checks compare with the current time.
 */
package com.briratro.lzn.util;

import android.content.Context;

public class AppSettings {
	
	/**
	 * Needs both the stored switch and a count of at most 3; with counts 0 through 3 it returns
	 * true, and from 4 on it returns false.
	 */
	public static boolean shouldShowStartPage(Context context) {
		return PrefsHelper.getBoolean(context, "shouldShowStartPage") && getStartPageTimes(context) <= 3;
	}

	public static int incrementStartPageTimes(Context context) {
		int t = getStartPageTimes(context) + 1;
		setStartPageTimes(context, t);
		return t;
	}
	
	public static void setShouldShowStartPage(Context context, boolean value) {
		PrefsHelper.putBoolean(context, "shouldShowStartPage", value);
	}
	
	public static boolean shouldShowGuide(Context context) {
		return !PrefsHelper.getBoolean(context, "hasShowGuide5.3");
	}
	
	/**
	 * Returns true only when the given version differs from the stored one, which also resets the
	 * start-page count to 0. An unset key reads as 0, so passing 0 the first time returns false
	 * and resets nothing.
	 */
	public static boolean updateStartVersion(Context context, int version) {
		if (version != PrefsHelper.getInt(context, "start_version")) {
			PrefsHelper.putInt(context, "start_version", version);
			AppSettings.setStartPageTimes(context, 0);
			return true;
		}
		return false;
	}
	public static void setGuideShown(Context context) {
		PrefsHelper.putBoolean(context, "hasShowGuide5.3", true);
	}
	
	public static int getStartPageTimes(Context context) {
		return PrefsHelper.getInt(context, "showStartPageTimes");
	}
	
	public static void setStartPageTimes(Context context, int times) {
		PrefsHelper.putInt(context, "showStartPageTimes", times);
	}
	
	public static String getLoginType(Context context) {
		return PrefsHelper.getString(context, "loginType");	
	}
	
	public static void setLoginType(Context context, String type) {
		PrefsHelper.putString(context, "loginType", type);
	}
	
	public static long getNotificationSettingTime(Context context) {
		return PrefsHelper.getLongIn(context, "notificationSettingTime", 0, "userConfig");
	}
	
	public static void setNotificationSettingTime(Context context, long i) {
		PrefsHelper.putLongIn(context, "notificationSettingTime", i, "userConfig");
	}
	

	
	/**
	 * The stored value is epoch seconds; an unset key reads as 0, which gives a span of many
	 * years, so it counts as expired. A time in the future gives an empty span and counts as not
	 * expired.
	 */
	public static boolean isLastShowTimeExpired(Context context) {
		long t = PrefsHelper.getLongIn(context, "lastShowTime", 0 , "userConfig");
		TimeFormatter.TimeSpan span = TimeFormatter.spanSince(t);
		return span.days  >= 5;
	}
	
	public static void setLastShowTime(Context context,long i) {
		PrefsHelper.putLongIn(context, "lastShowTime", i, "userConfig");
	}
	
	public static boolean isLastShowTimeWebExpired(Context context) {
		long t = PrefsHelper.getLongIn(context, "lastShowTimeWeb", 0 , "userConfig");
		TimeFormatter.TimeSpan span = TimeFormatter.spanSince(t);
		return span.days  >= 5;
	}
	
	public static void setLastShowTimeWeb(Context context,long i) {
		PrefsHelper.putLongIn(context, "lastShowTimeWeb", i, "userConfig");
	}
	
	/**
	 * Reads from "userConfig" with an empty-string default, the same file the setter below writes
	 * to.
	 */
	public static String getLastClipboard(Context context) {
		return PrefsHelper.getStringOr(context, "lastClipboard", "");
	}
	
	public static void setLastClipboard(Context context,String s) {
		PrefsHelper.putStringIn(context, "lastClipboard", s, "userConfig");
	}
	
	public static String getLastShowRedDotTime(Context context) {
		return PrefsHelper.getStringOr(context, "lastShowRedDotTime", "");
	}
	
	public static void setLastShowRedDotTime(Context context,String s) {
		PrefsHelper.putStringIn(context, "lastShowRedDotTime", s, "userConfig");
	}
	
	/**
	 * Unlike most flags here, an unset value reads as true.
	 */
	public static boolean isOnline(Context context) {
		return PrefsHelper.getBooleanOr(context, "isOnline", true);
	}
	
	public static void setOnline(Context context, boolean value) {
		PrefsHelper.putBoolean(context, "isOnline", value);
	}
}
