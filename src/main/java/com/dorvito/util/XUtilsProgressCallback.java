package com.dorvito.util;

import org.xutils.common.Callback;

import java.io.File;

/**
 * A file download callback for x.http() that keeps the downloaded file. Subclasses override the
 * steps they care about.
 */
public class XUtilsProgressCallback implements Callback.ProgressCallback<File> {

	private File file;

	/** The downloaded file once onSuccess has run; null before that or after a failure. */
	public File getFile() {
		return file;
	}

	@Override
	public void onSuccess(File result) {
		file = result;
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
	}

	@Override
	public void onCancelled(CancelledException cex) {
	}

	@Override
	public void onFinished() {
	}

	@Override
	public void onWaiting() {
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onLoading(long total, long current, boolean isDownloading) {
	}
}
