package com.dorvito.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Files travel to and from the server as Base64 text on one line (the "fileString"
 * of the file requests).
 */
public class FileUtil {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** Now moved by days (negative for the past), in epoch milliseconds. */
	public static long beforeAfterDateMillis(int days) {
		return System.currentTimeMillis() + days * DAY_MILLIS;
	}

	public static String bytestoString(ByteArrayOutputStream baos) {
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	/** The bitmap as JPEG at that quality, in Base64. */
	public static String bitmaptoString(Bitmap bitmap, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return bytestoString(baos);
	}

	/** The file's bytes in Base64; "" when it cannot be read. */
	public static String getBase64StringFromFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				baos.write(buffer, 0, n);
			}
			return bytestoString(baos);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(in);
		}
	}

	/** Decodes base64 into the file at path, making its folders; false when that fails. */
	public static boolean saveFileByBase64(String base64, String path) {
		if (base64 == null || path == null) {
			return false;
		}
		try {
			return writeFile(new File(path), Base64.decode(base64, Base64.DEFAULT));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Writes bytes to file, making its folders and replacing an older file; false when that fails. */
	public static boolean writeFile(File file, byte[] bytes) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(bytes);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/** The image held in base64; null when it is not one. */
	public static Bitmap stringtoBitmap(String base64) {
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException | NullPointerException e) {
			return null;
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
