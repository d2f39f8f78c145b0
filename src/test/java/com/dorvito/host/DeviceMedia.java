package com.dorvito.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (authority "media"): it lists the pictures (.jpg, .png) on the storage card as
 * MediaStore.Images.Media rows, numbered in path order, as a phone's media scanner would have indexed them.
 */
public class DeviceMedia extends ContentProvider {
	/** Files the system asked the store to scan (a camera's output) before they exist. */
	private static final List<File> scanned = new ArrayList<>();

	static void install() {
		scanned.clear();
		Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY);
	}

	/** The picture with this media id, as content://media/external/images/media/<id>. */
	public static Uri uri(File picture) {
		List<File> all = pictures();
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(all.indexOf(picture.getAbsoluteFile()) + 1));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		MatrixCursor cursor = new MatrixCursor(columns);
		String one = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
		List<File> all = pictures();
		for (int i = 0; i < all.size(); i++) {
			File f = all.get(i);
			String id = String.valueOf(i + 1);
			if (one != null && !one.equals(id)) {
				continue;
			}
			Object[] row = new Object[columns.length];
			for (int c = 0; c < columns.length; c++) {
				row[c] = value(columns[c], f, id);
			}
			cursor.addRow(row);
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
		for (File f : scanned) {
			if (!found.contains(f)) {
				found.add(f);
			}
		}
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

	/** MediaStore.scanFile (method scan_file, the path as arg): the file's content uri (the system turns a camera's file:// output into it). */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method) || arg == null) {
			return null;
		}
		File f = new File(arg).getAbsoluteFile();
		if (!scanned.contains(f)) {
			scanned.add(f);
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uri(f));
		return out;
	}

	/** The file behind a content://media uri. */
	public static File file(Uri uri) {
		return pictures().get(Integer.parseInt(uri.getLastPathSegment()) - 1);
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
