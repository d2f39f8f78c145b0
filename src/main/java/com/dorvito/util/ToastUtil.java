/*
 * Shows short or long toasts. toast() keeps one static Toast with a view borrowed from a makeText
 * toast and updates and re-shows that same object on each call, while the other two methods build
 * a new Toast every time.
 */
package com.dorvito.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtil {
	private static Toast toast;
	private static View view;

	public static void toast(String content) {
		
		if (toast == null) {
			toast = new Toast(Utils.getContext());
			view = Toast.makeText(Utils.getContext(), "", Toast.LENGTH_SHORT).getView();
		}
		toast.setView(view);
		toast.setText(content);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showShortToast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
}
