/*
 * Restarts DorvitoService from system broadcasts whenever it is found not running. Boot
 * completion, connectivity change, minute tick, screen on and screen off each run the same
 * check-then-start step. Whichever of these arrives first after the service stops brings it back.
 * The static mListeners list and the EventHandler interface hold network change callbacks
 * alongside this receiver.
 */
package com.dorvito.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvito.constant.BolaawApplication;
import com.dorvito.util.Utils;

import java.util.ArrayList;

/**
 * DorvitoService服务的广播接收器
 *
 */
public class DorvitoBroadcastReceiver extends BroadcastReceiver {

	public static final String BOOT_COMPLETED_ACTION = "com.dorvito.action.BOOT_COMPLETED";
	/**
	 * Static, so one list is shared by every receiver instance and lives as long as the process.
	 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();
	private boolean isServiceRunning = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Boot completion and connectivity changes start DorvitoService only if it is not running.
		// The running check uses the application context; the start uses the receiver's context.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)
				|| action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			//启动服务
			isServiceRunning = Utils.isServiceRunning(BolaawApplication.getContext(), DorvitoService.class.getName());
			if(!isServiceRunning){
				Intent i = new Intent(context, DorvitoService.class);
				context.startService(i);
			}
		}

		// 监听分钟的广播
		if (action.equals(Intent.ACTION_TIME_TICK)) {
			isServiceRunning = Utils.isServiceRunning(BolaawApplication.getContext(), DorvitoService.class.getName());

			if(!isServiceRunning){
				Intent i = new Intent(context, DorvitoService.class);
				context.startService(i);
			}

		}

		// 监听亮屏的广播
		if (action.equals(Intent.ACTION_SCREEN_ON)) {
			isServiceRunning = Utils.isServiceRunning(BolaawApplication.getContext(), DorvitoService.class.getName());

			if(!isServiceRunning){
				Intent i = new Intent(context, DorvitoService.class);
				context.startService(i);
			}
		}

		// 监听灭屏的广播
		if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			isServiceRunning = Utils.isServiceRunning(BolaawApplication.getContext(), DorvitoService.class.getName());

			if(!isServiceRunning){
				Intent i = new Intent(context, DorvitoService.class);
				context.startService(i);
			}

		}
	}

	/**
	 * Listener type held in mListeners, with a single network change hook.
	 */
	public interface EventHandler {
		/**
		 * 网络连接发生变化
		 */
		public void onNetChange();


	}
}
