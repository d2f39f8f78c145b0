package com.dorvito.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DorvitoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts DorvitoService for any action, without checking whether it already runs.
		Intent i = new Intent(context, DorvitoService.class);
		context.startService(i);
	}
}
