package com.dorvito.util;

import com.dorvito.constant.BolaawApplication;

/**
 * Writes to the app's settings file (BolaawApplication.sharedPreferences, Const.SHARED_PREFERENCES),
 * where "check", "account", "pwd" and "language" are read.
 */
public class MyAndroidUtil {

	public static void editXml(String key, boolean value) {
		BolaawApplication.sharedPreferences.edit().putBoolean(key, value).apply();
	}

	public static void editXmlByString(String key, String value) {
		BolaawApplication.sharedPreferences.edit().putString(key, value).apply();
	}

	public static void removeXml(String key) {
		BolaawApplication.sharedPreferences.edit().remove(key).apply();
	}
}
