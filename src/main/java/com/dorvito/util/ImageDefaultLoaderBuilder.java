package com.dorvito.util;

import com.dorvito.constant.BolaawApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Hands out the app's image loader, set up once in BolaawApplication.onCreate, and its default
 * display options.
 */
public class ImageDefaultLoaderBuilder {

	public ImageLoader builder() {
		return ImageLoader.getInstance();
	}

	/** The avatar options: default_avatar for an empty or failed load, memory and disk cache. */
	public static DisplayImageOptions getDefaultOptions() {
		return BolaawApplication.initOptions();
	}
}
