package com.dorvito.function.videocache;

import android.content.Context;

import java.io.File;

/**
 * Where the video cache keeps its files.
 */
public class StorageUtils {

	/**
	 * The app's cache folder "video-cache", created when missing.
	 */
	public static File getIndividualCacheDirectory(Context context) {
		File dir = new File(context.getCacheDir(), "video-cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
