/*
 * Sets up process-wide services when the app process starts and hands them out through static
 * accessors. onCreate registers a time and screen receiver, starts DorvitoService, initialises
 * xUtils, runs a one-time area-code purge, restores the saved user name into DorvitoService and
 * DBHelper, registers the IWXAPI client, trims old video cache files, configures ImageLoader,
 * installs itself as the default uncaught-exception handler and starts CrashReport. The static
 * fields instance, mContext, api and sharedPreferences stay null until onCreate assigns them, so
 * their readers depend on running after it. A crash writes a stack-trace log to external storage
 * and schedules a restart one second later. A family of static factories builds
 * DisplayImageOptions that differ mainly in placeholder drawables.
 */
package com.dorvito.constant;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.dorvito.R;
import com.dorvito.function.videocache.HttpProxyCacheServer;
import com.dorvito.function.videocache.StorageUtils;
import com.dorvito.helper.DBHelper;
import com.dorvito.main.SpalashActivity;
import com.dorvito.service.DorvitoBroadcastReceiver;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.util.FileUtil;
import com.dorvito.util.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.xutils.x;

/**
 * Lint's SdCardPath check is suppressed because onCreate builds the area-code file from a
 * hard-coded "data/data/..." path.
 */
@SuppressLint("SdCardPath")
public class BolaawApplication extends Application implements Thread.UncaughtExceptionHandler {

	/**
	 * The same identifier goes to both createWXAPI and registerApp in regToWx.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Assigned only by regToWx during onCreate, so getIWXAPI returns null before that point.
	 */
	private static IWXAPI api;
	/**
	 * Null until onCreate reaches the assignment; getInstance returns whatever is stored at the
	 * moment of the call.
	 */
	private static BolaawApplication instance = null;
	/**
	 * Holds getApplicationContext(), set in onCreate; getContext and uncaughtException both read
	 * it.
	 */
	private static Context mContext;
	/**
	 * Public mutable statics that any class may overwrite; these are only their starting values.
	 */
	public static double lat = 23.117055306224895;
	public static double lon = 113.2759952545166;
	/**
	 * A single monitor shared by every DisplayImageOptions factory below, so those builders never
	 * run at the same time.
	 */
	private static Object lock = new Object();
	public static Intent mService = null;
	public Vibrator mVibrator;
	/**
	 * Built on first use by getProxy and kept on the application instance so later calls reuse the
	 * same server.
	 */
	private HttpProxyCacheServer proxy;
	private SharedPreferences sp;

	/**
	 * Creates the client with APP_ID and registers the same ID, storing the client in the static
	 * api field for getIWXAPI.
	 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}

	public static BolaawApplication getInstance() {
		return instance;
	}

	public static IWXAPI getIWXAPI() {
		return api;
	}

	/**
	 * The order of steps matters: the user name must be restored before CrashReport.setUserId
	 * reads it, and ImageLoader must be initialised before any image is shown.
	 */
	public void onCreate() {
		super.onCreate();
		// 监听屏幕关闭和打开
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		DorvitoBroadcastReceiver mBroadcast = new DorvitoBroadcastReceiver();
		// ACTION_TIME_TICK and screen on/off broadcasts reach only receivers registered at
		// runtime, so this registration is what lets DorvitoBroadcastReceiver see them. It is not
		// unregistered here, so it lasts for the whole process.
		registerReceiver(mBroadcast, intentFilter);

		// 启动后台服务
		startDorvitoService();

		x.Ext.init(this);
		x.Ext.setDebug(false); // 是否输出debug日志
		instance = this;
		mContext = getApplicationContext();
		// The stored version defaults to 0, so a fresh install reads 0.
		int BolaawAreaVersion = PreferenceUtils.getPrefInt(mContext,
				"BolaawAreaVersion", 0);
		File file = new File("data/data/com.dorvito/files/", "areaCode");
		// The purge runs once: with version 0 and the file present, the file is deleted and the
		// version is set to 1, so later launches skip it. If the file is absent, the version stays
		// 0 and the check repeats on each launch.
		if (file.exists() && BolaawAreaVersion < 1) {
			file.delete();
			PreferenceUtils.setPrefInt(mContext, "BolaawAreaVersion", 1);
		}
		// An empty stored name leaves DorvitoService.USER_NAME and the database name unchanged.
		String username = PreferenceUtils.getPrefString(Utils.getContext(),
				"username", "");
		// DBHelper receives the same name just copied into DorvitoService.USER_NAME, so the
		// database name follows the restored account.
		if (!TextUtils.isEmpty(username)) {
			DorvitoService.USER_NAME = username;
			DBHelper.setDBName(DorvitoService.USER_NAME);
		}
		
		// 注册微信
		regToWx();

		// 删除15天前的视频缓存文件
		long keepBeforeAfter = FileUtil.beforeAfterDateMillis(-15);
		// Only plain files directly inside the cache directory are tested; subdirectories are left
		// alone. Because the test is strictly less-than, a file modified exactly at the 15-day
		// cutoff is kept.
		File video_caches = StorageUtils.getIndividualCacheDirectory(getContext());
		if (video_caches.isDirectory()) {
			File[] files = video_caches.listFiles();
			for (File file2 : files) {
				if (file2.isFile() && file2.lastModified() < keepBeforeAfter) {
					file2.delete();
				}
			}
		}
		
		// Assigns the public static field declared at the end of the class. It stays null for any
		// code that reads it before this line.
		sharedPreferences = getSharedPreferences(Const.SHARED_PREFERENCES,
				MODE_PRIVATE);
		File cacheDir_usr = com.nostra13.universalimageloader.utils.StorageUtils
				.getOwnCacheDirectory(getApplicationContext(), "/"
						+ Utils.getPackegeName() + "/images/head");

		// UnlimitedDiskCache never evicts by size, and Md5FileNameGenerator stores each image
		// under the MD5 hash of its URI inside cacheDir_usr.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).diskCache(new UnlimitedDiskCache(cacheDir_usr))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();
		// ImageLoader must be initialised before any display call, which is why this runs during
		// application start-up.
		ImageLoader.getInstance().init(config);

		// Silences Universal Image Loader's own log output.
		L.disableLogging();

		// 未捕获的异常交给本类处理
		Thread.setDefaultUncaughtExceptionHandler(this);

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",
				true);

		// 此处设置用户名
		if (!TextUtils.isEmpty(DorvitoService.USER_NAME)) {
			// Runs after the preference restore above, so a saved user name is attached to crash
			// reports from the first launch.
			CrashReport.setUserId(DorvitoService.USER_NAME);
		}

		// Fetched last, so mVibrator is null for any code that reads it earlier in onCreate.
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);

	}

	// 启动后台服务
	private void startDorvitoService() {
		// An explicit intent naming DorvitoService; startService keeps the service running
		// independently of any activity.
		Intent service = new Intent();
		service.setClass(this, DorvitoService.class);
		startService(service);
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Casts the application context to BolaawApplication, so any Context from this process works.
	 * The first call creates the server through newProxy and stores it in proxy; later calls
	 * return that same instance.
	 */
	public static HttpProxyCacheServer getProxy(Context context) {
		BolaawApplication app = (BolaawApplication) context
				.getApplicationContext();
		return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
	}

	private HttpProxyCacheServer newProxy() {
		return new HttpProxyCacheServer(this);
	}

	/**
	 * Each call tests a local variable that starts as null, so it always builds a new options
	 * object under lock. default_avatar is used for an empty URI and for a failed load, with no
	 * placeholder while loading. RGB_565 decodes at 2 bytes per pixel with no alpha channel.
	 */
	public static DisplayImageOptions initOptions() {
		DisplayImageOptions persistentHeadImageOptions = null;
		if (persistentHeadImageOptions == null) {
			synchronized (lock) {
				if (persistentHeadImageOptions == null) {
					persistentHeadImageOptions = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(
									R.drawable.default_avatar)
							.showImageOnFail(
									R.drawable.default_avatar)
							.cacheInMemory(true).cacheOnDisk(true)
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // Scale type of image decoding process
							.bitmapConfig(Bitmap.Config.RGB_565).build();
				}
			}
		}
		return persistentHeadImageOptions;
	}

	/**
	 * Same as initOptions, except img_no_head also serves as the loading placeholder, as well as
	 * for an empty URI and a failure.
	 */
	public static DisplayImageOptions ChatImgOptions() {
		DisplayImageOptions persistentHeadImageOptions = null;
		if (persistentHeadImageOptions == null) {
			synchronized (lock) {
				if (persistentHeadImageOptions == null) {
					persistentHeadImageOptions = new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.img_no_head)
							.showImageForEmptyUri(
									R.drawable.img_no_head)
							.showImageOnFail(
									R.drawable.img_no_head)
							.cacheInMemory(true).cacheOnDisk(true)
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // Scale type of image decoding process
							.bitmapConfig(Bitmap.Config.RGB_565).build();
				}
			}
		}
		return persistentHeadImageOptions;
	}
	
	/**
	 * This factory and the five after it have the same structure and differ only in the one
	 * drawable used while loading, for an empty URI and on failure.
	 */
	public static DisplayImageOptions SportImgOptions() {
		DisplayImageOptions persistentHeadImageOptions = null;
		if (persistentHeadImageOptions == null) {
			synchronized (lock) {
				if (persistentHeadImageOptions == null) {
					persistentHeadImageOptions = new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.share_sport)
							.showImageForEmptyUri(
									R.drawable.share_sport)
							.showImageOnFail(
									R.drawable.share_sport)
							.cacheInMemory(true).cacheOnDisk(true)
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // Scale type of image decoding process
							.bitmapConfig(Bitmap.Config.RGB_565).build();
				}
			}
		}
		return persistentHeadImageOptions;
	}

	/**
	 * Uses share_family in all three placeholder slots.
	 */
	public static DisplayImageOptions FamilyImgOptions() {
		DisplayImageOptions persistentHeadImageOptions = null;
		if (persistentHeadImageOptions == null) {
			synchronized (lock) {
				if (persistentHeadImageOptions == null) {
					persistentHeadImageOptions = new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.share_family)
							.showImageForEmptyUri(
									R.drawable.share_family)
							.showImageOnFail(
									R.drawable.share_family)
							.cacheInMemory(true).cacheOnDisk(true)
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // Scale type of image decoding process
							.bitmapConfig(Bitmap.Config.RGB_565).build();
				}
			}
		}
		return persistentHeadImageOptions;
	}

	/**
	 * Uses share_water in all three placeholder slots.
	 */
	public static DisplayImageOptions WaterImgOptions() {
		DisplayImageOptions persistentHeadImageOptions = null;
		if (persistentHeadImageOptions == null) {
			synchronized (lock) {
				if (persistentHeadImageOptions == null) {
					persistentHeadImageOptions = new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.share_water)
							.showImageForEmptyUri(
									R.drawable.share_water)
							.showImageOnFail(
									R.drawable.share_water)
							.cacheInMemory(true).cacheOnDisk(true)
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // Scale type of image decoding process
							.bitmapConfig(Bitmap.Config.RGB_565).build();
				}
			}
		}
		return persistentHeadImageOptions;
	}

	public static DisplayImageOptions EarthImgOptions() {
		DisplayImageOptions persistentHeadImageOptions = null;
		if (persistentHeadImageOptions == null) {
			synchronized (lock) {
				if (persistentHeadImageOptions == null) {
					persistentHeadImageOptions = new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.share_earth)
							.showImageForEmptyUri(
									R.drawable.share_earth)
							.showImageOnFail(
									R.drawable.share_earth)
							.cacheInMemory(true).cacheOnDisk(true)
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // Scale type of image decoding process
							.bitmapConfig(Bitmap.Config.RGB_565).build();
				}
			}
		}
		return persistentHeadImageOptions;
	}

	public static DisplayImageOptions SapceImgOptions() {
		DisplayImageOptions persistentHeadImageOptions = null;
		if (persistentHeadImageOptions == null) {
			synchronized (lock) {
				if (persistentHeadImageOptions == null) {
					persistentHeadImageOptions = new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.share_space)
							.showImageForEmptyUri(
									R.drawable.share_space)
							.showImageOnFail(
									R.drawable.share_space)
							.cacheInMemory(true).cacheOnDisk(true)
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // Scale type of image decoding process
							.bitmapConfig(Bitmap.Config.RGB_565).build();
				}
			}
		}
		return persistentHeadImageOptions;
	}

	public static DisplayImageOptions LearnImgOptions() {
		DisplayImageOptions persistentHeadImageOptions = null;
		if (persistentHeadImageOptions == null) {
			synchronized (lock) {
				if (persistentHeadImageOptions == null) {
					persistentHeadImageOptions = new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.share_learn)
							.showImageForEmptyUri(
									R.drawable.share_learn)
							.showImageOnFail(
									R.drawable.share_learn)
							.cacheInMemory(true).cacheOnDisk(true)
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // Scale type of image decoding process
							.bitmapConfig(Bitmap.Config.RGB_565).build();
				}
			}
		}
		return persistentHeadImageOptions;
	}

	/**
	 * Shows img_no_head while loading and default_avatar for an empty URI, but sets no failure
	 * image.
	 */
	public static DisplayImageOptions ChatImgTextOptions() {
		DisplayImageOptions persistentHeadImageOptions = null;
		if (persistentHeadImageOptions == null) {
			synchronized (lock) {
				if (persistentHeadImageOptions == null) {
					persistentHeadImageOptions = new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.img_no_head)
							.showImageForEmptyUri(
									R.drawable.default_avatar)
							.cacheInMemory(true).cacheOnDisk(true)
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // Scale type of image decoding process
							.bitmapConfig(Bitmap.Config.RGB_565).build();
				}
			}
		}
		return persistentHeadImageOptions;
	}

	/**
	 * Builds exactly the same options as ChatImgTextOptions.
	 */
	public static DisplayImageOptions MediaImgOptions() {
		DisplayImageOptions persistentHeadImageOptions = null;
		if (persistentHeadImageOptions == null) {
			synchronized (lock) {
				if (persistentHeadImageOptions == null) {
					persistentHeadImageOptions = new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.img_no_head)
							.showImageForEmptyUri(
									R.drawable.default_avatar)
							.cacheInMemory(true).cacheOnDisk(true)
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // Scale type of image decoding process
							.bitmapConfig(Bitmap.Config.RGB_565).build();
				}
			}
		}
		return persistentHeadImageOptions;
	}

	// 崩溃后一秒重启应用
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
        // Replaces the default handler set in onCreate, so every uncaught exception on any thread
        // comes here.
        Log.e("崩溃重启", "崩溃重启");
        // 崩溃日志，下次启动时由 CrashLogUploadThread 上传
        StringWriter crashLog = new StringWriter();
        // The full stack trace is captured as text before the process is killed, because nothing
        // after System.exit can run.
        ex.printStackTrace(new PrintWriter(crashLog));
        // For a crash at millisecond time T, the log is written to <external storage>/<package
        // name>/crash/T.log.
        FileUtil.writeFile(new File(Environment.getExternalStorageDirectory() + "/" + Utils.getPackegeName() + "/crash/",
                System.currentTimeMillis() + ".log"), crashLog.toString().getBytes());
        Intent intent = new Intent(getApplicationContext(), SpalashActivity.class);
        // Request code 0 targets SpalashActivity, so the restart opens the launch screen rather
        // than the screen that crashed.
        PendingIntent restartIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.RTC fires on wall-clock time without waking the device, so the restart
        // happens 1000 ms after the crash, or when the device next wakes.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        // Ends the process at once; the alarm is held by the system, so it still starts a fresh
        // process for SpalashActivity.
        System.exit(0);
	}

	/**
	 * Scans only the top level of external storage. A file named "12345.png" is deleted because
	 * 12345 lies strictly between 1000 and 100000, while "500.png" and "photo.png" are kept.
	 */
	private void delTmpFile() {
		File tmpFile = new File(
				Environment.getExternalStorageDirectory() + "/");
		File[] tempList = tmpFile.listFiles();
		if (null != tempList) {
			for (int i = 0; i < tempList.length; i++) {
				if (tempList[i].isFile()) {
					String fileName = tempList[i].getName();
					if (fileName.endsWith(".png") && fileName != null
							&& fileName.length() > 0) {
						int dot = fileName.lastIndexOf('.');
						if ((dot > -1) && (dot < (fileName.length()))
								&& Utils.isNumeric(fileName.substring(0, dot))) {
							// Parsing as int can only succeed for values up to 2147483647.
							int n = Integer.parseInt(fileName.substring(0, dot));
							if (n > 1000 && n < 100000) {
								if (tempList[i].exists()) {
									tempList[i].delete();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Assigned in onCreate from the preferences file named by Const.SHARED_PREFERENCES.
	 */
	public static SharedPreferences sharedPreferences;
}
