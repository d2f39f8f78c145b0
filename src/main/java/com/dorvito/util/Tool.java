package com.dorvito.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Short toasts that may be asked for from any thread.
 */
public class Tool {

	/** ToastUtil.showShortToast, posted to the main thread when called from another one. */
	public static void initToast(final Context context, final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ToastUtil.showShortToast(context, text);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showShortToast(context, text);
				}
			});
		}
	}
}
