/*
 * Shows one avatar image full screen. onCreate registers the activity with AppManager, reads the
 * "avatar" extra and builds an image loader. initView then sets the layout, the title and the back
 * button, and only after that does setAvatar hand the URL to the loader, because the target
 * ImageView must already exist.
 */
package com.dorvito.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.util.ImageDefaultLoaderBuilder;
import com.dorvito.util.Utils;
import com.dorvito.view.BlActivity;
import com.dorvito.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 头像大图预览
 */
public class AvatarBrowserActivity extends BlActivity {

	private ImageView mIvBack;
	private ImageView mIvAvatar;
	private String mAvatarStr;
	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mAvatarStr = getIntent().getStringExtra("avatar");
		loader = new ImageDefaultLoaderBuilder().builder();
		initView();
		setAvatar();
	}

	private void setAvatar() {
		// The extra is appended straight after the fixed base URL with no separator added, so its
		// text becomes the rest of the URL; a missing extra becomes the text null.
		loader.displayImage("http://app.avatar-host.example/images" + mAvatarStr, mIvAvatar);
	}

	private void initView() {
		setContentView(R.layout.activity_avatar_browser);
		TitleView tv_avatar_browser = (TitleView) findViewById(R.id.tv_avatar_browser);
		tv_avatar_browser.setTile(Utils.getAppString("avatar_preview"));
		mIvAvatar = (ImageView) findViewById(R.id.iv_avatar_browser);
		mIvBack = (ImageView) findViewById(R.id.iv_left);
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loader = null;
	}
}
