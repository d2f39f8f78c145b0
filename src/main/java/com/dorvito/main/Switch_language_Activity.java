/*
 * Lets the user pick English or Chinese. On entry it applies the stored language, or Chinese when
 * none is saved, and fills its labels through Utils.getAppString. Each choice applies and saves
 * the new language, then opens LoginActivity and closes this screen.
 */
package com.dorvito.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.util.MyAndroidUtil;
import com.dorvito.util.Utils;

import java.util.Locale;

public class Switch_language_Activity extends BaseActivity {

	private TextView english,chinese;
	private Context mContext;
	@SuppressWarnings("unused")
	private Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null value means no choice is saved yet; the "zh" default is then also saved by
		// switchLanguage.
		if (BolaawApplication.sharedPreferences.getString("language",null) == null) {
			switchLanguage("zh");
		} else {
			switchLanguage(BolaawApplication.sharedPreferences.getString("language",null));
		}
		setContentView(R.layout.dialog_select_lanuage);
		mContext=this;

		TextView tv_switch_language=(TextView)findViewById(R.id.tv_switch_language);
		// Labels are set in code after the locale switch, so they use the language just applied.
		tv_switch_language.setText(Utils.getAppString("switch_language"));
		english=(TextView)findViewById(R.id.select_english);
		english.setText(Utils.getAppString("english"));
		chinese=(TextView)findViewById(R.id.select_chinese);
		chinese.setText(Utils.getAppString("chinese"));
		english.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchLanguage("en");
				Intent it = new Intent(Switch_language_Activity.this,	LoginActivity.class);
				startActivity(it);
				finish();
			} 
		});
		
		chinese.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchLanguage("zh");
				Intent it = new Intent(Switch_language_Activity.this,	LoginActivity.class);
				startActivity(it);
				finish();
			}
		});
	}

	protected void switchLanguage(String language) {
		// 设置应用语言类型
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Only "zh" maps to Chinese and every other code becomes English, but the code passed in
		// is what gets saved.
		if (language.equals("zh")) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else {
			config.locale = Locale.ENGLISH;
		}

		resources.updateConfiguration(config, dm);
		// The code is stored under "language", the key that this screen and SpalashActivity read
		// on start.
		MyAndroidUtil.editXmlByString("language", language);
	}

}
