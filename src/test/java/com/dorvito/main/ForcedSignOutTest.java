package com.dorvito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Sessions;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user is put out to the login screen when the account signs in on another device (the OtherLogin push) or is
 * locked (the reply to the profile fetch); an account the app is not allowed for is refused at login, and signed out
 * by the server's push when the app is taken from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedSignOutTest {
	private Device device;

	@Test
	public void otherDeviceLockAndNotAllowedSignTheUserOut() throws Exception {
		device = new Device();
		Sessions.startSignedIn(device, "alice", "alice123");
		Peer other = new Peer("alice", "alice123");
		LoginActivity login = device.waitForScreen(LoginActivity.class);
		signedOut();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertTrue(texts(notice).contains(Utils.getAppString("account_other_login")));
		notice.dismiss();
		other.close();

		LogIn.type(device, login, "alice", "alice123");
		device.waitForScreen(MainActivity.class);
		device.waitFor("the session", () -> DorvitoService.isOnline);
		// The administrator locks the account; the profile tab fetches it and finds it locked.
		HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user", "type=set&jsonStr={username§:alice§§locked§:1}");
		device.click(R.id.tab4);
		login = device.waitForScreen(LoginActivity.class);
		assertEquals(Utils.getAppString("account_locked"), ShadowToast.getTextOfLatestToast());
		signedOut();

		// An account of the management app only.
		StandIn.data("user\tusername=dave\tpassword=dave123\tname=Dave\tapps=Management");
		LogIn.type(device, login, "dave", "dave123");
		String unallowed = Utils.getAppString("account_unallow");
		device.waitFor("the refusal", () -> unallowed.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(device.top() instanceof LoginActivity);
		assertFalse(PreferenceUtils.getPrefBoolean(device.app(), "isLogin", false));

		// Carol on tab 1 (tab 4 never opened) is taken off the app by the operator: the push signs her out.
		LogIn.type(device, login, "carol", "carol123");
		LogIn.signedIn(device);
		ShadowToast.reset();
		StandIn.data("user\tusername=carol\tpassword=carol123\tname=Carol\tapps=Management");
		device.waitFor("the push's sign-out", () -> device.top() instanceof LoginActivity);
		assertEquals(unallowed, ShadowToast.getTextOfLatestToast());
		signedOut();
		// One login screen is left: back leaves the app.
		device.back();
		assertNull(device.top());
	}

	private void signedOut() {
		assertNull(DorvitoService.USER_NAME);
		assertFalse(PreferenceUtils.getPrefBoolean(device.app(), "isLogin", true));
		assertTrue(device.top() instanceof LoginActivity);
	}

	private static String texts(Dialog dialog) {
		StringBuilder all = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), all);
		return all.toString();
	}

	private static void collect(android.view.View view, StringBuilder all) {
		if (view instanceof TextView) {
			all.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), all);
			}
		}
	}
}
