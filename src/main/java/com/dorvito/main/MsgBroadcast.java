/*
 * Handles the app's broadcasts: the network-error action shows a short toast near the top of the
 * screen, and any other action becomes a MainActivity intent flagged for single or group chat,
 * started only when the activity stack is empty.
 */
package com.dorvito.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.dorvito.constant.AppManager;
import com.dorvito.util.Utils;

public class MsgBroadcast extends BroadcastReceiver {
	public static final String ACTION_NET_ERROR = "com.dorvito.neterror";

	// 监听广播事件
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ACTION_NET_ERROR)) {
			Toast toast = Toast.makeText(Utils.getContext(), "与服务器断开连接",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 30);
			toast.show();
		} else {
			Intent newIntent = new Intent(Utils.getContext(), MainActivity.class);
			// com.dorvito.notifyMsg sets isServiceOpen; every other action sets
			// isServiceOpenGroup.
			if (action.equals("com.dorvito.notifyMsg"))
				newIntent.putExtra("isServiceOpen", true);
			else
				newIntent.putExtra("isServiceOpenGroup", true);// 开启群聊
			// 如果程序未启动就跳转主页
			if (AppManager.getAppManager().getStackSize() <= 0) {
				// NEW_TASK is required to start an activity from a non-activity context such as
				// the application context.
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utils.getContext().startActivity(newIntent);
			}
		}
	}
}
