package com.dorvito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorvito.R;
import com.dorvito.host.Device;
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

		((EditText) login.findViewById(R.id.nameText)).setText("alice");
		((EditText) login.findViewById(R.id.pwdText)).setText("wrong");
		device.click(R.id.loginBtn);
		String failed = Utils.getAppString("toast_login_failed");
		device.waitFor("the failure toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(device.top() instanceof LoginActivity);

		((EditText) login.findViewById(R.id.pwdText)).setText("alice123");
		device.click(R.id.loginBtn);
		MainActivity main = device.waitForScreen(MainActivity.class);
		assertEquals("alice", com.dorvito.service.DorvitoService.USER_NAME);
		assertTrue(main.findViewById(R.id.tab1).isShown());
	}
}
