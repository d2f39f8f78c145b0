package com.dorvito.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvito.service.DorvitoService;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.xmpp.XmppConnection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.Socket;

/** The session side of the account tests: a login left by an earlier run, another device's session, the network, dialogs. */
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

	/** Another device's session of the account: a plain Smack login with its own resource, sending no presence. */
	public static XMPPConnection otherDevice(String user, String password, String resource) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(DorvitoService.SERVER_HOST, DorvitoService.SERVER_PORT,
				DorvitoService.SERVER_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		config.setSendPresence(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(user, password, resource);
		return connection;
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
