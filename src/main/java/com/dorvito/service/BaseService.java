package com.dorvito.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

/**
 * Base of the app's background service.
 */
public abstract class BaseService extends Service {

	/** The ids DorvitoService posts its chat notifications under: 1 one-to-one, 2 rooms. */
	private static final int[] CHAT_NOTIFICATION_IDS = { 1, 2 };

	/**
	 * Removes the chat notifications. They are kept per kind of chat, not per contact, so the
	 * one that counts jid's messages is among them.
	 */
	public void clearNotification(String jid) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		for (int id : CHAT_NOTIFICATION_IDS) {
			manager.cancel(id);
		}
	}
}
