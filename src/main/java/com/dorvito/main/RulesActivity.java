/*
 * Rules screen that fills sixteen text views with localized rule strings and gates registration
 * behind a checkbox. The confirm button is shown only while the box is checked. Confirming opens
 * RegActivity and closes this screen, while cancel just closes it. The activity hands itself to
 * AppManager when created.
 */
package com.dorvito.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.util.Utils;

public class RulesActivity extends Activity implements View.OnClickListener {

	private Button btnConfirm, btnCancle;
	private CheckBox cb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化规则页面
	 */
	public void initView() {
		// The layout must be set first, because every findViewById below looks up views in it.
		setContentView(R.layout.activity_bolaaw_rules);
		TextView tv_rule_0 = (TextView) findViewById(R.id.tv_rule_0);
		// Each rule text comes from Utils.getAppString by key, rule_0 to rule_15, one key per text
		// view.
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

		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		btnCancle = (Button) findViewById(R.id.btn_cancle);
		btnCancle.setOnClickListener(this);
		cb = (CheckBox) findViewById(R.id.cb);
		// Hides the confirm button with GONE when the box is unchecked, so it takes no space, and
		// shows it again when checked. Its state before the first change comes from the layout.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					btnConfirm.setVisibility(View.VISIBLE);
				} else {
					btnConfirm.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			System.out.println("*********确认***********");
			// Starts registration and finishes this screen, so Back from registration does not
			// return to the rules.
			Intent intent = new Intent(this, RegActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.btn_cancle:
			this.finish();
			break;
		default:
			break;
		}
	}
}
