package com.dorvito.service;

import android.util.Log;

/**
 * Log shortcuts: the tag is the class's simple name, or "dorvito" when none is given.
 */
public class L {

	private static final String TAG = "dorvito";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(Class<?> tag, String msg) {
		Log.i(tag.getSimpleName(), String.valueOf(msg));
	}

	public static void e(Class<?> tag, String msg) {
		Log.e(tag.getSimpleName(), String.valueOf(msg));
	}
}
