/*
 * Static getters and putters over SharedPreferences that open the named file, "userConfig" unless
 * a file name is passed, on every call and then read or write one key. Writers use commit, so they
 * return only after the disk write has finished; its boolean result is ignored. Missing keys read
 * as 0, false, or the given default, and several readers return 0 or null when the Context is null
 * instead of opening the file.
 */
package com.briratro.lzn.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	/**
	 * Overwritten by every method before use, so it holds only the file opened last, and no method
	 * reads it from an earlier call.
	 */
	private static SharedPreferences prefs;
	
	public static int getInt(Context ctx,String key) {
		prefs = ctx.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
		return prefs.getInt(key, 0);
	}
	
	public static int getIntIn(Context ctx,String key, String configFile) {
		prefs = ctx.getSharedPreferences(configFile, Context.MODE_PRIVATE);
		return prefs.getInt(key, 0);
	}
	
	public static Boolean getBooleanIn(Context ctx,String key , String configFile,boolean defValue) {
		prefs = ctx.getSharedPreferences(configFile, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defValue);
	}
	
	public static void putInt(Context ctx,String key, int value) {
		prefs = ctx.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void putIntIn(Context ctx,String key, int value, String configFile) {
		prefs = ctx.getSharedPreferences(configFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void putLongIn(Context ctx,String key, long value, String configFile) {
		prefs = ctx.getSharedPreferences(configFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static void putStringIn(Context ctx,String key, String value,String configFile) {
		prefs = ctx.getSharedPreferences(configFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void putBoolean(Context ctx,String key, boolean value) {
		prefs = ctx.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void putBooleanIn(Context ctx,String key, boolean value,String configFile) {
		prefs = ctx.getSharedPreferences(configFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * A null Context yields 0, not defValue.
	 */
	public static long getLongIn(Context ctx,String key, long defValue, String configFile) {
		if(ctx != null) {
			prefs = ctx.getSharedPreferences(configFile,Context.MODE_PRIVATE);
			return prefs.getLong(key, defValue);
		}
		return 0;
	}
	
	/**
	 * Missing keys read as false; the result is boxed but is never null.
	 */
	public static Boolean getBoolean(Context ctx,String key) {
		prefs = ctx.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}
	
	public static Boolean getBooleanFrom(Context ctx,String key,String from) {
		prefs = ctx.getSharedPreferences(from, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}
	
	public static Boolean getBooleanOr(Context ctx,String key,boolean defValue) {
		prefs = ctx.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defValue);
	}
	
	/**
	 * With a null Context this returns null rather than defValue.
	 */
	public static String getStringIn(Context ctx, String key,String defValue,String configFile) {
		if (ctx != null) {
			prefs = ctx.getSharedPreferences(configFile, Context.MODE_PRIVATE);
			return prefs.getString(key, defValue);
		}
		return null;
	}
	
	/**
	 * A missing key reads as the empty string, while a null Context gives null, so callers can
	 * tell the two cases apart.
	 */
	public static String getString(Context ctx,String key) {
		if (ctx != null) {
			prefs = ctx.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
			return prefs.getString(key, "");
		}
		return null;
	}
	
	public static void putString(Context ctx,String key,String value) {
		prefs = ctx.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String getStringOr(Context ctx,String key,String defValue) {
		if (ctx != null) {
			prefs = ctx.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
			return prefs.getString(key, defValue);
		}
		return null;
	}
	
	/**
	 * Removes every key in the named file, not just one.
	 */
	public static void clearPrefs(Context ctx, String configFile) {
		prefs = ctx.getSharedPreferences(configFile,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
}
