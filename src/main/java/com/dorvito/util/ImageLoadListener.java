/*
 * Adapter for Universal Image Loader's ImageLoadingListener that gives empty started and cancelled
 * callbacks, so subclasses implement only the remaining callbacks.
 */
package com.dorvito.util;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public abstract class ImageLoadListener implements ImageLoadingListener {

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

}
