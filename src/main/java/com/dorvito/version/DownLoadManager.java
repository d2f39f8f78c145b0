package com.dorvito.version;

import android.app.ProgressDialog;

import com.dorvito.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new release's APK.
 */
public class DownLoadManager {

	/**
	 * Saves url to "update.apk" in the app's folder on external storage, showing the bytes read on
	 * pd, and returns the file.
	 */
	public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		File dir = new File(Utils.getInstance().getExtPath() + "/" + Utils.getPackegeName());
		dir.mkdirs();
		File file = new File(dir, "update.apk");
		InputStream is = conn.getInputStream();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			pd.setMax(conn.getContentLength());
			byte[] buffer = new byte[8192];
			int total = 0;
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
			is.close();
			conn.disconnect();
		}
		return file;
	}
}
