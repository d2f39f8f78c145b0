/*
 * From a fresh launch the first screen is LoginActivity. A wrong password raises the login-failed
 * toast and leaves that screen on top. The right one reaches MainActivity with the service's
 * USER_NAME set and the first tab shown.
 */
package com.dorvito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.StandIn;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A new install starts on the login screen; a wrong password keeps it there, the right one opens the tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void newInstallLogsInThroughTheLoginScreen() throws Exception {
		StandIn.start();
		Device device = new Device();
		device.launch();
		LoginActivity login = device.waitForScreen(LoginActivity.class);

		LogIn.type(device, login, "alice", "wrong");
		String failed = Utils.getAppString("toast_login_failed");
		device.waitFor("the failure toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// The same LoginActivity instance is typed into again below, which holds only because the
		// failure kept it on top.
		assertTrue(device.top() instanceof LoginActivity);

		LogIn.type(device, login, "alice", "alice123");
		MainActivity main = device.waitForScreen(MainActivity.class);
		assertEquals("alice", com.dorvito.service.DorvitoService.USER_NAME);
		assertTrue(main.findViewById(R.id.tab1).isShown());
	}
}
