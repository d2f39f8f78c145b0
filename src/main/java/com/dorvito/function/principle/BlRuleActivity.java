/*
 * Shows a static rules screen: it inflates the layout, sets the title, and fills sixteen text
 * views with app strings keyed "rule_0" through "rule_15". Tapping the left back icon closes the
 * screen. There is no other state or input.
 */
package com.dorvito.function.principle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.util.Utils;
import com.dorvito.view.BlActivity;
import com.dorvito.view.TitleView;

/**
 * 原理
 */
public class BlRuleActivity extends BlActivity implements View.OnClickListener {
	
	private ImageView mIvBack;
	private TitleView mTvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the shared AppManager before any views are built.
		AppManager.getAppManager().addActivity(this);
		initView();
		setGallery();
	}
	
	private void setGallery() {
	}
	
	private void initView() {
		// The layout must be set before any findViewById call, or every lookup below returns null
		// and the setText calls throw.
		setContentView(R.layout.activity_bl_rule);
		
		mTvTitle = (TitleView) findViewById(R.id.titleview_gallery_browser);
		// The title text comes from the "bolaaw_rules" app string, read through the same
		// Utils.getAppString lookup used for the rule lines.
		mTvTitle.setTile(Utils.getAppString("bolaaw_rules"));
		
		mIvBack = (ImageView) findViewById(R.id.iv_left);
		mIvBack.setOnClickListener(this);
		
		// Each TextView id suffix matches its string key suffix, from 0 to 15. Adding a rule
		// therefore needs both a new view in activity_bl_rule and a matching "rule_N" string.
		TextView tv_rule_0 = (TextView) findViewById(R.id.tv_rule_0);
		tv_rule_0.setText(Utils.getAppString("rule_0"));
		TextView tv_rule_1 = (TextView) findViewById(R.id.tv_rule_1);
		tv_rule_1.setText(Utils.getAppString("rule_1"));
		TextView tv_rule_2 = (TextView) findViewById(R.id.tv_rule_2);
		tv_rule_2.setText(Utils.getAppString("rule_2"));
		TextView tv_rule_3 = (TextView) findViewById(R.id.tv_rule_3);
		tv_rule_3.setText(Utils.getAppString("rule_3"));
		TextView tv_rule_4 = (TextView) findViewById(R.id.tv_rule_4);
		tv_rule_4.setText(Utils.getAppString("rule_4"));
		TextView tv_rule_5 = (TextView) findViewById(R.id.tv_rule_5);
		tv_rule_5.setText(Utils.getAppString("rule_5"));
		TextView tv_rule_6 = (TextView) findViewById(R.id.tv_rule_6);
		tv_rule_6.setText(Utils.getAppString("rule_6"));
		TextView tv_rule_7 = (TextView) findViewById(R.id.tv_rule_7);
		tv_rule_7.setText(Utils.getAppString("rule_7"));
		TextView tv_rule_8 = (TextView) findViewById(R.id.tv_rule_8);
		tv_rule_8.setText(Utils.getAppString("rule_8"));
		TextView tv_rule_9 = (TextView) findViewById(R.id.tv_rule_9);
		tv_rule_9.setText(Utils.getAppString("rule_9"));
		TextView tv_rule_10 = (TextView) findViewById(R.id.tv_rule_10);
		tv_rule_10.setText(Utils.getAppString("rule_10"));
		TextView tv_rule_11 = (TextView) findViewById(R.id.tv_rule_11);
		tv_rule_11.setText(Utils.getAppString("rule_11"));
		TextView tv_rule_12 = (TextView) findViewById(R.id.tv_rule_12);
		tv_rule_12.setText(Utils.getAppString("rule_12"));
		TextView tv_rule_13 = (TextView) findViewById(R.id.tv_rule_13);
		tv_rule_13.setText(Utils.getAppString("rule_13"));
		TextView tv_rule_14 = (TextView) findViewById(R.id.tv_rule_14);
		tv_rule_14.setText(Utils.getAppString("rule_14"));
		TextView tv_rule_15 = (TextView) findViewById(R.id.tv_rule_15);
		tv_rule_15.setText(Utils.getAppString("rule_15"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the back icon has this activity as its click listener, so iv_left is the one id
		// handled here.
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		}
		
	}
}
