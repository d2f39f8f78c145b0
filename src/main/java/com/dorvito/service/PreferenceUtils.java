/*
 * Stores and reads string, boolean and int values in one private preferences file; every accessor
 * opens it through prefs, and each getter returns the caller's default when the key is absent.
 */
package com.dorvito.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the preferences file "config" (login state, account, resource, drafts), which
 * XmppLoadThread also opens by that name.
 */
public class PreferenceUtils {

	public static final String FILE_NAME = "config";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String getPrefString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// later get sees the new value immediately.
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * Reading a key with a getter of the wrong type throws ClassCastException.
	 */
	public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static int getPrefInt(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}
}
