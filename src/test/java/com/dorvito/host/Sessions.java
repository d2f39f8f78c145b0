package com.dorvito.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvito.service.PreferenceUtils;
import com.dorvito.xmpp.XmppConnection;

import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.Socket;

/** The session side of the account tests: a login left by an earlier run, and the network. */
public final class Sessions {
	private static NetworkInfo network;

	private Sessions() {
	}

	/** The login an earlier session left on the phone (what the login screen stores), so the next start signs in alone. */
	public static void storedLogin(String user, String password) {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefBoolean(app, "isLogin", true);
		PreferenceUtils.setPrefString(app, "username", user);
		PreferenceUtils.setPrefString(app, "password", password);
	}

	/** Launches the app with a stored login and waits for the tabs, signed in. */
	public static void startSignedIn(Device device, String user, String password) throws Exception {
		StandIn.start();
		storedLogin(user, password);
		device.launch();
		LogIn.signedIn(device);
	}

	/** The phone loses its network: none is reported any more, and the app's open socket breaks. */
	public static void networkDown() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		XMPPConnection connection = XmppConnection.connection;
		if (connection != null) {
			Field socket = XMPPConnection.class.getDeclaredField("socket");
			socket.setAccessible(true);
			((Socket) socket.get(connection)).close();
		}
	}

	/** The network is back. */
	public static void networkUp() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network);
	}
}
