package com.dorvito.host;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store, as far as the framework asks it on its own: for an app that targets an SDK before 30, starting
 * the camera with a file:// EXTRA_OUTPUT makes the framework scan that file through the media provider first
 * (MediaStore.scanFile). This one answers the scan with the file's own uri.
 * It also lists the pictures (.jpg, .png) on the storage card as MediaStore.Images.Media rows, numbered in path order, as
 * the phone's media scanner has indexed them (the app's own album screens read them).
 */
public class DeviceMedia extends DeviceProvider {
	/** Puts the media provider on the device (before a screen opens the camera). */
	public static void install() {
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	/** The picture's row in the store, as content://media/external/images/media/<id> (what a picture picker hands back). */
	public static Uri uri(File picture) {
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				String.valueOf(pictures().indexOf(picture.getAbsoluteFile()) + 1));
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		MatrixCursor cursor = new MatrixCursor(columns);
		String one = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
		List<File> all = pictures();
		for (int i = 0; i < all.size(); i++) {
			String id = String.valueOf(i + 1);
			if (one == null || one.equals(id)) {
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					row[c] = value(columns[c], all.get(i), id);
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	private static Object value(String column, File f, String id) {
		switch (column) {
		case MediaStore.Images.Media._ID:
			return id;
		case MediaStore.Images.Media.DATA:
			return f.getAbsolutePath();
		case MediaStore.Images.Media.DISPLAY_NAME:
			return f.getName();
		case MediaStore.Images.Media.BUCKET_ID:
			return String.valueOf(f.getParentFile().getAbsolutePath().hashCode());
		case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
			return f.getParentFile().getName();
		case MediaStore.Images.Media.DATE_TAKEN:
			return String.valueOf(f.lastModified());
		default:
			return null;
		}
	}

	private static List<File> pictures() {
		List<File> found = new ArrayList<>();
		walk(Environment.getExternalStorageDirectory().getAbsoluteFile(), found);
		found.sort(null);
		return found;
	}

	private static void walk(File dir, List<File> found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				walk(f, found);
			} else if (name.endsWith(".jpg") || name.endsWith(".png")) {
				found.add(f);
			}
		}
	}
}
