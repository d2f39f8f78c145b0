/*
 * Vertical LinearLayout for one call participant: a 100x100 default avatar, a white nickname
 * placeholder, and a black status line that starts with the app string
 * vchat_wait_for_accept_invitation. Its child views are public fields, so callers can change the
 * avatar, name and state after it is built.
 */
package com.dorvito.function.chat.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.util.Utils;

@SuppressLint("ViewConstructor")
public class CallUserUI extends LinearLayout {
	public String username;
	public ImageView iv_head;
	public TextView tv_nickname;
	public TextView tv_state;

	public boolean isShowTime = false;
	@SuppressWarnings("deprecation")
	public CallUserUI(Context context,String username) {
		super(context);

		this.username = username;

		// Zero width with weight 1 makes sibling participant views in a horizontal row share the
		// width equally.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
		p.gravity = Gravity.CENTER;
		this.setLayoutParams(p);
		this.setOrientation(LinearLayout.VERTICAL);

		//头像
		LayoutParams lp_iv = new LayoutParams(100, 100);
		lp_iv.gravity = Gravity.CENTER;
		iv_head = new ImageView(context);
		iv_head.setImageResource(R.drawable.default_avatar);
		this.addView(iv_head, lp_iv);
		
		
		LayoutParams lp_tv_name = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp_tv_name.gravity = Gravity.CENTER;
		lp_tv_name.topMargin = 20;
		tv_nickname = new TextView(context);
		tv_nickname.setTextColor(Color.WHITE);
		tv_nickname.setTextSize(15);
		tv_nickname.setText("nickname");
		this.addView(tv_nickname, lp_tv_name);
		
		
		LayoutParams lp_tv_state = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp_tv_state.gravity = Gravity.CENTER;
		tv_state = new TextView(context);
		tv_state.setTextColor(Color.BLACK);
		tv_state.setTextSize(12);
		tv_state.setText(Utils.getAppString("vchat_wait_for_accept_invitation"));
		this.addView(tv_state, lp_tv_state);
	}
}
