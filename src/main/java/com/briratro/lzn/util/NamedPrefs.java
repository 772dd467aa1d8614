/*
 * Opens one SharedPreferences file whose Context and name are set once by init; create opens that
 * file again on each call. init must run before any create, or the constructor dereferences a null
 * Context.
 */
package com.briratro.lzn.util;

import android.content.Context;
import android.content.SharedPreferences;

public class NamedPrefs
{
	private static Context appContext;
	private static String prefsName;

	private SharedPreferences prefs;

	private NamedPrefs(String name)
	{
		prefs = appContext.getSharedPreferences(name, 0);
	}

	public static NamedPrefs create()
	{
		return new NamedPrefs(prefsName);
	}

	public static void init(Context context, String prefs)
	{
		appContext = context;
		prefsName = prefs;
	}

	public boolean getBoolean(String key, boolean value)
	{
		return prefs.getBoolean(key, value);
	}

	public void putBoolean(String key, boolean value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// apply writes to disk asynchronously, whereas PrefsHelper commits synchronously.
		editor.apply();
	}
}
