/*
 * Launch screen that prepares app-wide state and at once routes to the next screen. passPermission
 * runs in a fixed order: it loads or creates the device RESOURCE id, starts a background copy of
 * bundled data, reads the saved login flag, applies the saved language, then initData picks
 * MainActivity or LoginActivity and finishes; checkDirectory runs after finish() is requested.
 * flag must be read before initData, which branches on it.
 */
package com.dorvito.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dorvito.R;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.helper.DBHelper;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 闪屏页面
 * 
 */
public class SpalashActivity extends Activity {
	
	private Intent intent;
	/**
	 * Saved "isLogin" preference; true sends the user to MainActivity with the stored credentials
	 * restored.
	 */
	private boolean flag;
	private String TAG = "SpalashActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_spalash);
		passPermission();
	}
	
	/**
	 * 初始化资源标识、语言和登录状态，然后跳转
	 */
	private void passPermission(){
		DorvitoService.RESOURCE = PreferenceUtils.getPrefString(SpalashActivity.this, "RESOURCE", "");
		// RESOURCE is regenerated when it is empty or lacks "Android-", then stored, so later
		// launches reuse it. For example, the first launch at 1700000000000 ms saves
		// "Dorvito-Android-1700000000000".
		if(DorvitoService.RESOURCE.equals("") || !DorvitoService.RESOURCE.contains("Android-")){
			DorvitoService.RESOURCE = "Dorvito-Android-"+System.currentTimeMillis();
			PreferenceUtils.setPrefString(SpalashActivity.this, "RESOURCE", DorvitoService.RESOURCE);
		}
		// The copy runs on a pool thread so launch is not blocked, and it may still be running
		// when the next screen opens.
		copyDataAsync();
		flag = PreferenceUtils.getPrefBoolean(SpalashActivity.this, "isLogin", false);
		// The locale is applied before initData calls startActivity.
		switchLanguage(BolaawApplication.sharedPreferences.getString("language",null));
		initData();
		checkDirectory();
	}

	/**
	 * 检测目录是否存在
	 */
	private void checkDirectory() {
		File dir = new File(ImageUtils.getDownloadPath());
		if(!dir.exists())
			dir.mkdirs();
	}

	@SuppressLint("InlinedApi")
	private void initData() {
		
		if(flag){
			// USER_NAME, the password and the per-user database name are all set before
			// UserManager.uploadErrorFile is called.
			DorvitoService.USER_NAME = PreferenceUtils.getPrefString(SpalashActivity.this, "username","");
			Const.PWD =PreferenceUtils.getPrefString(SpalashActivity.this, "password","");
			DBHelper.setDBName(DorvitoService.USER_NAME);
			// 上传上次崩溃的日志
			UserManager.uploadErrorFile();
			intent = new Intent(SpalashActivity.this, MainActivity.class);
		}else{
			intent = new Intent(SpalashActivity.this, LoginActivity.class);
		}
			
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back on the next screen does not
		// return here.
		finish();
	}
	
	private void switchLanguage(String language) {
		// 设置应用语言类型
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// No saved choice (null) and "zh" both give Simplified Chinese; any other value, such as
		// "en" or "fr", gives English.
		if(language == null){
			config.locale = Locale.SIMPLIFIED_CHINESE;
		}else{
			if (language.equals("zh")) {
				config.locale = Locale.SIMPLIFIED_CHINESE;
			} else {
				config.locale = Locale.ENGLISH;
			}
		}
		resources.updateConfiguration(config, dm);
	}
	
	private void copyDataAsync(){
		ThreadManager.getLongPool().execute(new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// Exceptions from either copy are swallowed, so a failure silently ends the
					// background task.
					copyDB("areaCode");
					ImageUtils.mkdFileAndCopyAvatar(SpalashActivity.this);
				} catch (Exception e) {}
			}	
		});
	}
	
	
	private void copyDB(String name) {
		InputStream is = null;
		OutputStream os = null;
		AssetManager am = getAssets();
		File file = new File(getFilesDir(), name);
		// The copy happens only when the target file is missing, so the asset is written into
		// internal storage on first launch and later launches skip it.
		if (!file.exists()) {
			try {
				is = am.open(name);
				os = new FileOutputStream(file);

				// The asset is streamed in 1024-byte chunks until read returns -1; writing only
				// length bytes keeps the last partial chunk from being padded.
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}

			} catch (Exception e) {
				Log.e(TAG, "复制"+name+"数据库时，出现错误");
			}  finally {
				// Each stream is closed only if it was opened, since either can still be null when
				// open or creation failed.
				try {
					if (os != null)
						os.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
