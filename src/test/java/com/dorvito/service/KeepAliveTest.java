/*
 * Logs alice in and checks that BootService and WhiteService run beside DorvitoService. It stops
 * DorvitoService and waits for it to return with a new, authenticated XMPP connection, then kills
 * it three times, each followed by one of three broadcasts that must start it again.
 */
package com.dorvito.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dorvito.host.Device;
import com.dorvito.host.DeviceServices;
import com.dorvito.host.LogIn;
import com.dorvito.host.StandIn;
import com.dorvito.util.Utils;
import com.dorvito.xmpp.XmppConnection;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DorvitoService stopped by the system starts itself again and signs the user back in; killed with its
 * process, the minute tick, the boot and the unlock broadcasts start it again.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
	@Test
	public void theServiceComesBackAfterItIsStoppedOrKilled() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		Application app = device.app();
		assertTrue(Utils.isServiceRunning(app, BootService.class.getName()));
		assertTrue(Utils.isServiceRunning(app, WhiteService.class.getName()));

		// Kept to tell a reconnection from the old connection staying in place.
		XMPPConnection before = XmppConnection.connection;
		app.stopService(new Intent(app, DorvitoService.class));
		// Allows 30 s, because the service must restart and sign in again.
		device.waitFor("the service back and alice signed in again", () -> Utils.isServiceRunning(app, DorvitoService.class.getName())
				&& XmppConnection.connection != null && XmppConnection.connection != before
				&& XmppConnection.connection.isAuthenticated(), 30000);

		// Each action gets its own kill first, so every restart is owed to that one broadcast.
		for (String action : new String[] { Intent.ACTION_TIME_TICK, Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT }) {
			DeviceServices.kill(DorvitoService.class);
			// Confirms the kill took effect before the broadcast is sent.
			assertFalse(Utils.isServiceRunning(app, DorvitoService.class.getName()));
			app.sendBroadcast(new Intent(action));
			device.waitFor(action + " to start the service", () -> Utils.isServiceRunning(app, DorvitoService.class.getName()));
		}
	}
}
