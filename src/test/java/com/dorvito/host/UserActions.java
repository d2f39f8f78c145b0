package com.dorvito.host;

import android.graphics.Bitmap;

import com.dorvito.util.XFileUpload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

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
}
