package com.dorvito.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dorvito.util.Utils;

/**
 * Started at boot; keeps DorvitoService alive by starting it whenever this service is created,
 * started or destroyed.
 */
public class BootService extends Service {
    private String TAG = getClass().getName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //将启动CalawaService服务的代码放在了这里
        startDorvitoService();
        // If the process is killed, the system recreates this service and redelivers the last
        // intent, which runs the check again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "服务创建了");
        startDorvitoService();
    }

    /**
     * 当服务销毁的时候
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "服务销毁了");
        startDorvitoService();
    }

    /**
     * 调用startDorvitoService()方法启动CalawaService服务
     */
    private void startDorvitoService() {
        // DorvitoService starts only when Utils reports it is not already running, so repeated
        // calls do not start it again.
        boolean isServiceRunning = Utils.isServiceRunning(BootService.this, DorvitoService.class.getName());
        //判断服务是否已经启动
        if (!isServiceRunning) {
            Intent service = new Intent(BootService.this, DorvitoService.class);
            startService(service);
        }
    }
}
