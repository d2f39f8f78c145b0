/*
 * Reads the device's network state through the system ConnectivityManager, with every check going
 * through activeNetwork, and sorts mobile subtypes into coarse speed classes. getNowTime only
 * queues a server request on the long-running pool and returns at once.
 */
package com.dorvito.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dorvito.main.UserManager;
import com.dorvito.thread.ThreadManager;

/**
 * Network state of the device, read through Utils.getContext().
 */
public class NetUtil {

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) Utils.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When the service lookup gives null, every check below reports no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetConned() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * "WIFI", "2G", "3G" or "4G" (the fastest mobile class, 5G included) for the connected
	 * network; "" when there is none or it is another kind.
	 */
	public static String getNetworkType() {
		NetworkInfo info = activeNetwork();
		// A network that is present but not yet connected also yields "", the same as having none.
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "";
		}
		// The subtype is only checked once the type is known to be mobile, so Wi-Fi never reaches
		// this switch.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
		case TelephonyManager.NETWORK_TYPE_NR:
			return "4G";
		// Any subtype not listed, such as NETWORK_TYPE_UNKNOWN, falls here and yields "".
		default:
			return "";
		}
	}

	/** Refreshes the offset to the server clock (Const.setNowTime) on a worker thread, as DorvitoService.getNowTime does. */
	public static void getNowTime() {
		// The caller gets no result or completion signal, because the work runs later on a pool
		// thread.
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				// A failed request is only printed, so the exception never reaches the pool thread
				// and the old offset stays as it was.
				try {
					UserManager.getInstance().getNowTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
