/*
 * Drives the login screen through Device. Tapping login with an empty user id, then with an empty
 * password, each raises its own toast. The same mobile number then fails under a wrong area code
 * and succeeds under the right one, so only the code picked through pickAreaCode differs between
 * the failure and the success. Success is checked on MainActivity, the service's user name and the
 * XMPP connection's user.
 */
package com.dorvito.main;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.model.AreaCode;
import com.dorvito.host.Device;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.Utils;
import com.dorvito.xmpp.XmppConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login screen asks for each empty field, and takes a mobile number under the area code picked from its list. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Device device;

	@Test
	public void emptyFieldsAreAskedForAndTheMobileNumberLogsInUnderItsAreaCode() throws Exception {
		StandIn.start();
		device = new Device();
		device.launch();
		LoginActivity login = device.waitForScreen(LoginActivity.class);
		EditText name = login.findViewById(R.id.nameText);
		EditText password = login.findViewById(R.id.pwdText);

		device.click(R.id.loginBtn);
		assertEquals(Utils.getAppString("toast_input_userid"), ShadowToast.getTextOfLatestToast());
		name.setText("13800000001");
		device.click(R.id.loginBtn);
		assertEquals(Utils.getAppString("toast_input_password"), ShadowToast.getTextOfLatestToast());

		// Alice's number is kept under +86: under +852 it names no account.
		password.setText("alice123");
		pickAreaCode("+852");
		device.click(R.id.loginBtn);
		String failed = Utils.getAppString("toast_login_failed");
		// The refusal comes back asynchronously, so the toast is polled for rather than asserted
		// right after the click.
		device.waitFor("the failure toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));

		pickAreaCode("+86");
		device.click(R.id.loginBtn);
		device.waitForScreen(MainActivity.class);
		// MainActivity can be on top before the session is up, so isOnline is polled before
		// USER_NAME and the connection's user are read.
		device.waitFor("the session", () -> DorvitoService.isOnline);
		assertEquals("alice", DorvitoService.USER_NAME);
		assertEquals("alice", XmppConnection.getUsername(XmppConnection.connection.getUser()));
	}

	/**
	 * Opens the zone popup and taps the row whose AreaCode.code equals code. It then checks that
	 * tv_zone shows that code, so "+852" is on the label before the next login tap uses it.
	 */
	private void pickAreaCode(String code) {
		device.click(R.id.tv_zone);
		Screens.tapRow(device, (ListView) Screens.popup(), o -> code.equals(((AreaCode) o).code));
		assertEquals(code, ((TextView) device.top().findViewById(R.id.tv_zone)).getText().toString());
	}
}
