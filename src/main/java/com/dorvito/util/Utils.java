package com.dorvito.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.dorvito.basic.dao.AppStrDAO;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.service.DorvitoService;
import com.dorvito.xmpp.XmppConnection;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.jivesoftware.smack.XMPPConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app. getInstance() is only for the three path and login
 * helpers that Const and LoginActivity call on an instance.
 */
public class Utils {

	private static final String PACKAGE_NAME = "com.dorvito";
	/** Characters an XMPP user name cannot hold, plus white space. */
	private static final Pattern USER_NAME = Pattern.compile("[^\\s\"&'/:<>@]+");
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");
	private static final Pattern NUMERIC = Pattern.compile("\\d+");
	private static final Pattern SPACE = Pattern.compile("\\s");

	private static volatile Utils instance;

	private Utils() {
	}

	public static Utils getInstance() {
		if (instance == null) {
			synchronized (Utils.class) {
				if (instance == null) {
					instance = new Utils();
				}
			}
		}
		return instance;
	}

	public static String getAppString(String key) {
		return AppStrDAO.getInstance().getAppStr(key);
	}

	/** The string of that resource id; "" for 0 or an unknown id. */
	public static String getString(int resId) {
		try {
			return getContext().getString(resId);
		} catch (Resources.NotFoundException e) {
			return "";
		}
	}

	public static Context getContext() {
		return BolaawApplication.getContext();
	}

	/** The app's package name, also the name of the permission its own broadcasts carry. */
	public static String getPackegeName() {
		return PACKAGE_NAME;
	}

	public static IWXAPI getWxApi() {
		return BolaawApplication.getIWXAPI();
	}

	/** Root of external storage, without a trailing separator. */
	public String getExtPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** The app's files folder: on external storage when there is one, else the internal one. */
	public String getFilesPath(Context context) {
		Context c = context != null ? context : getContext();
		File dir = c.getExternalFilesDir(null);
		if (dir == null) {
			dir = c.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * "Mobile" when name is a phone number for that area code (an 11-digit mainland number for
	 * "+86", any run of digits elsewhere), "UserName" when it can be a user name, "" otherwise.
	 */
	public String getLoginIDType(String zone, String name) {
		if (name == null) {
			return "";
		}
		if (isNumeric(name) && (!"+86".equals(zone) || isMobileNumber(name))) {
			return "Mobile";
		}
		if (USER_NAME.matcher(name).matches()) {
			return "UserName";
		}
		return "";
	}

	/**
	 * True when this client's XMPP session is connected and authenticated as account. The answer
	 * is also stored in DorvitoService.isOnline, which gates sending.
	 */
	public static boolean isUserOnLine(String account) {
		XMPPConnection connection = XmppConnection.connection;
		boolean online = false;
		if (connection != null && account != null && connection.isConnected()
				&& connection.isAuthenticated()) {
			String user = connection.getUser();
			online = user != null && account.equalsIgnoreCase(XmppConnection.getUsername(user));
		}
		DorvitoService.isOnline = online;
		return online;
	}

	/** The ids held locally that the server's full list no longer has. */
	public static List<String> getDeletedID(List<String> localIds, String[] serverAllIds) {
		return getDeletedID(localIds, serverAllIds == null ? null : Arrays.asList(serverAllIds));
	}

	public static List<String> getDeletedID(List<String> localIds, List<String> serverAllIds) {
		List<String> deleted = new ArrayList<String>();
		if (localIds == null) {
			return deleted;
		}
		Set<String> server = new HashSet<String>();
		if (serverAllIds != null) {
			for (String id : serverAllIds) {
				if (id != null) {
					server.add(id.trim());
				}
			}
		}
		for (String id : localIds) {
			if (id != null && !server.contains(id.trim())) {
				deleted.add(id);
			}
		}
		return deleted;
	}

	/** Null, "" and the text "null" (as stored for a missing value) all count as empty. */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0 || "null".contentEquals(s);
	}

	/** Removes every white-space character; null gives "". */
	public static String removeAllSpace(String s) {
		if (s == null) {
			return "";
		}
		return SPACE.matcher(s).replaceAll("");
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service != null && info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public static int dip2px(Context context, float dp) {
		return DensityUtils.dip2px(context, dp);
	}

	public static int getScreenWight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static String dateFormat(long millis, String pattern) {
		return DateUtil.format(millis, pattern);
	}

	/** The form ChoiceDate and the date views parse back: "yyyy-MM-dd HH:mm:ss". */
	public static String longTimeToDateStr(long millis) {
		return DateUtil.format(millis, DateUtil.DATE_TIME);
	}

	/** A call length: "mm:ss", or "HH:mm:ss" from one hour on. */
	public static String secondsToTimeStr(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, minutes, secs);
		}
		return String.format("%02d:%02d", minutes, secs);
	}

	/** The number in s, or 0 when s is not one. */
	public static int StrToInt(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String UrlEncode(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** Appends item to a comma list unless the list already holds it. */
	public static String addToSQL(String csv, String item) {
		if (item == null || item.length() == 0) {
			return csv;
		}
		if (isEmpty(csv)) {
			return item;
		}
		if (Arrays.asList(csv.split(",")).contains(item)) {
			return csv;
		}
		return csv + "," + item;
	}

	/** Removes every occurrence of item from a comma list; null gives "". */
	public static String StrRemoveEle(String csv, String item) {
		if (csv == null) {
			return "";
		}
		List<String> kept = new ArrayList<String>();
		for (String s : csv.split(",")) {
			if (s.length() > 0 && !s.equals(item)) {
				kept.add(s);
			}
		}
		return ListToString(kept, ",");
	}

	public static String[] ListToArr(List<String> list) {
		if (list == null) {
			return new String[0];
		}
		return list.toArray(new String[list.size()]);
	}

	public static String ListToString(List<String> list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}

	/** Absolute paths of the files in dir whose extension is extension; empty when dir is absent. */
	public static List<String> GetFiles(String dir, String extension, boolean recursive) {
		List<String> result = new ArrayList<String>();
		collectFiles(new File(dir), extension, recursive, result);
		return result;
	}

	private static void collectFiles(File dir, String extension, boolean recursive, List<String> result) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile()) {
				if (getExtensionName(f.getName()).equalsIgnoreCase(extension)) {
					result.add(f.getAbsolutePath());
				}
			} else if (recursive && f.isDirectory()) {
				collectFiles(f, extension, true, result);
			}
		}
	}

	/** The text after the last '.' of the name, without the dot; "" when there is none. */
	public static String getExtensionName(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		int slash = path.lastIndexOf('/');
		if (dot < 0 || dot < slash || dot == path.length() - 1) {
			return "";
		}
		return path.substring(dot + 1);
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/** The app's version code, sent with each login; the same for every account. */
	public static int getDevVersion(String username) {
		Context c = getContext();
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getPhoneBrand() {
		return Build.BRAND == null ? "" : Build.BRAND;
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isMobileNumber(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	public static boolean isNumeric(String s) {
		return s != null && NUMERIC.matcher(s).matches();
	}
}
