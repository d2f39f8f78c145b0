package com.dorvito.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dorvito.util.XFileUpload;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** What users do on several screens: tap a text in a popup, a dialog or a list, put up a photo. */
public final class UserActions {
	private UserActions() {
	}

	/** Another user puts up a profile photo (an upload to the server at filePath /avatar/..., as the app does). */
	public static void uploadPhoto(Device device, String username, String serverPath) throws IOException {
		File photo = new File(device.app().getExternalCacheDir(), username + ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AtomicBoolean uploaded = new AtomicBoolean();
		XFileUpload.uploadFile(new XFileUpload.XFileCallback() {
			@Override
			public void onSuccess(String result) {
				uploaded.set(true);
			}
		}, photo.getPath(), "username", username, "filePath", serverPath);
		device.waitFor(username + "'s photo on the server", uploaded::get);
	}

	/** The user's pace between two taps (some screens drop a second tap within half a second). */
	public static void pause(Device device) {
		long start = System.currentTimeMillis();
		device.waitFor("a moment", () -> System.currentTimeMillis() - start > 600);
	}

	/**
	 * Like device.waitFor, with the main thread's clock moving, so the app's delayed posts on the main thread (a
	 * notification posted 550 ms after its message, say) run. It moves at half the real pace: work done on the main
	 * thread while it idles takes real time the clock does not see, and a delay must never end sooner than on a phone
	 * (the notification checks the real time passed since the last message).
	 */
	public static void waitInRealTime(Device device, String what, BooleanSupplier condition) {
		long[] last = { System.currentTimeMillis() };
		device.waitFor(what, () -> {
			long now = System.currentTimeMillis();
			ShadowLooper.idleMainLooper((now - last[0]) / 2, TimeUnit.MILLISECONDS);
			last[0] = now;
			return condition.getAsBoolean();
		});
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The content of the dialog shown last. */
	public static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The shown view under root whose text is this, or null. */
	public static TextView find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.getVisibility() == View.VISIBLE) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row (or cell) of a list or grid that shows this text, scrolled into view. */
	public static View row(AbsListView list, String text) {
		ShadowLooper.idleMainLooper();
		View view = find(list, text);
		for (int i = 0; view == null && i < list.getCount(); i++) {
			list.setSelection(i);
			ShadowLooper.idleMainLooper();
			view = find(list, text);
		}
		if (view == null) {
			fail("No row shows \"" + text + "\"");
		}
		while (view.getParent() != list) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Taps the row (or cell) of a list or grid that shows this text. */
	public static void tapRow(Device device, AbsListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		device.idle();
	}

	/** Taps the view showing this text under root. */
	public static void tap(Device device, View root, String text) {
		TextView view = find(root, text);
		if (view == null) {
			fail("Nothing shows \"" + text + "\"");
		}
		view.performClick();
		device.idle();
	}
}
