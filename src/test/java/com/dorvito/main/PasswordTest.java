/*
 * Starts already signed in through Sessions, opens the profile tab and changes the password
 * through two dialogs: the first asks for the old password, and only a correct one leads to the
 * dialog for the new one. Logout is then checked in the service's user name, the XMPP connection,
 * the isLogin preference and the server's view of the session. After that the old and the new
 * passwords are each tried on the login screen.
 */
package com.dorvito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.Sessions;
import com.dorvito.http.HttpRequest;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.util.Utils;
import com.dorvito.xmpp.XmppConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * On the profile tab: the password change checks the old password and sets the new one; logging out closes the
 * session, and the next login takes the new password only.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	private Device device;

	@Test
	public void changedPasswordIsTheOneThatLogsInAfterLogout() throws Exception {
		device = new Device();
		Sessions.startSignedIn(device, "alice", "alice123");
		device.click(R.id.tab4);

		device.click(R.id.btn_changePwd);
		answer("alice000");
		// A wrong old password ends the change with this toast, so btn_changePwd must be tapped
		// again for the next attempt.
		toast("job_pasword_error");
		Screens.pause(device);
		device.click(R.id.btn_changePwd);
		answer("alice123");
		// The new-password dialog uses the same edtText1 id, so the wait checks that the latest
		// dialog is showing and holds that field before answer types into it.
		device.waitFor("the new password's dialog",
				() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.edtText1) != null);
		answer("alice456");
		toast("job_successful_modification");

		Screens.pause(device);
		device.click(R.id.btn_logout);
		device.top(LoginActivity.class);
		assertNull(DorvitoService.USER_NAME);
		assertTrue(XmppConnection.connection == null || !XmppConnection.connection.isAuthenticated());
		assertFalse(PreferenceUtils.getPrefBoolean(device.app(), "isLogin", true));
		// The server's getUserJID answer carries an empty jid once the session is gone; it is
		// polled because logout reaches the server asynchronously.
		device.waitFor("the server to see no session", () -> new BlJSON(HttpRequest.sendGet(
				"http://app.example:9090/plugins/AppPlugin/user", "type=getUserJID&username=alice")).getString("jid").isEmpty());

		LogIn.type(device, device.top(), "alice", "alice123");
		toast("toast_login_failed");
		LogIn.type(device, device.top(), "alice", "alice456");
		device.waitForScreen(MainActivity.class);
		device.waitFor("the session", () -> DorvitoService.isOnline);
		assertEquals("alice", XmppConnection.getUsername(XmppConnection.connection.getUser()));
	}

	/** Types into the dialog's field and taps its OK button. */
	private void answer(String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtText1)).setText(text);
		Screens.tapInDialog(device, Utils.getAppString("sure"));
	}

	/**
	 * Waits until the named string is the latest toast, then resets the toast record so a later
	 * wait for the same text, such as a second login failure, cannot match this old one.
	 */
	private void toast(String name) {
		String text = Utils.getAppString(name);
		device.waitFor(name, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}
}
