/*
 * Shows a screen with a title bar, setting its title from the app string resources, and closes the
 * activity when the back icon in that bar is tapped.
 */
package com.dorvito.function.card;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvito.R;
import com.dorvito.util.Utils;
import com.dorvito.view.BlActivity;
import com.dorvito.view.TitleView;

public class BlCardActivity extends BlActivity implements View.OnClickListener{
	
	private ImageView mIvBack;
	private TitleView mTvTitle;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first in onCreate, since it calls setContentView and every later
		// findViewById depends on that layout.
		initView();
		setGallery();
	}
	
	private void setGallery() {
	}

	private void initView() {
		setContentView(R.layout.activity_bl_card);
		mTvTitle = (TitleView) findViewById(R.id.titleview_gallery_browser);
		mTvTitle.setTile(Utils.getAppString("bolaaw_card"));
		mIvBack = (ImageView) findViewById(R.id.iv_left);
		mIvBack.setOnClickListener(this);
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the back icon registers this listener, so other ids reach default and do nothing.
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}
	
}
