/*
 * Keeps a shared static chat item list and logs in to IM again with the saved account, handing the
 * work to ThreadManager's long pool.
 */
package com.dorvito.plugin;

import android.content.Intent;
import android.util.Log;

import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DorvitoManager {
	public static List<ChatItem> list = new ArrayList<ChatItem>();
	
	/** 使用已保存的账号密码登录IM */
	public static void shareLogin(){
		ThreadManager.getLongPool().execute(new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String account = PreferenceUtils.getPrefString(Utils.getContext(), "username", "");
	                String password = PreferenceUtils.getPrefString(Utils.getContext(), "password", "");
		            
		            boolean result = DorvitoConnection.getInstance().login(account, password);
		            if (result) {
		                // Friends and rooms load only while list is empty, so a repeat login with
		                // a filled list skips that step.
		                if(list.size() == 0){
		                    DorvitoConnection.getInstance().loadFriendAndJoinRoom();}
		                // The second argument is a receiver permission, so only receivers holding
		                // the permission named by getPackegeName's result get this broadcast.
		                Utils.getContext().sendBroadcast(new Intent("BLCOMM_SET_INFO"),
		                		Utils.getPackegeName());
		            }
				} catch (Exception e) {
					Log.e("DorvitoManager", "shareLogin failed", e);
				}
			}
		});
	}
}
