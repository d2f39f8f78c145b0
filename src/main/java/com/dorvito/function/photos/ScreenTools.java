package com.dorvito.function.photos;

import android.content.Context;

import com.dorvito.util.DensityUtils;

/**
 * Screen size and dp conversion for sizing photo views. One instance holds the application context.
 */
public class ScreenTools {

	private static volatile ScreenTools mInstance;
	private Context context;

	private ScreenTools(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ScreenTools instance(Context context) {
		if (mInstance == null) {
			synchronized (ScreenTools.class) {
				if (mInstance == null) {
					mInstance = new ScreenTools(context);
				}
			}
		}
		return mInstance;
	}

	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int dip2px(float dp) {
		return DensityUtils.dip2px(context, dp);
	}
}
