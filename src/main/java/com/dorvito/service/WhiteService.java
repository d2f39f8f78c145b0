package com.dorvito.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorvito.R;
import com.dorvito.main.MainActivity;
import com.dorvito.util.Utils;

/**
 * Keeps the app's process at foreground priority while the user is logged in, by running as a
 * foreground service with an ongoing notification. Started by MainActivity, stopped at logout.
 */
public class WhiteService extends Service {

	private static final int NOTIFICATION_ID = 1001;

	@Override
	public void onCreate() {
		super.onCreate();
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(getApplicationContext())
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(Utils.getAppString("app_name"))
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.build();
		startForeground(NOTIFICATION_ID, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
