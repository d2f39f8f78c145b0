/*
 * Logs in as admin, then adds the account erin through StandIn.data. On the messages tab,
 * changeUser opens a popup whose add button leads to a two-field dialog. A wrong password there is
 * refused with the login-failed toast, and the right one switches the whole session. switched
 * checks the switch in the service, the profile tab and the messages header. The saved-accounts
 * list in the same popup then switches back to admin.
 */
package com.dorvito.main;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.dao.ChangeUserDao;
import com.dorvito.basic.model.ChangeUser;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.main.fragment.MsgListFragment;
import com.dorvito.host.StandIn;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.Utils;
import com.dorvito.view.InfoItemView;
import com.dorvito.xmpp.XmppConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An account allowed to switch adds another on the messages tab (a wrong password is refused), the tabs then show the
 * other account, and the saved list switches back.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {
	private Device device;

	@Test
	public void addedAccountIsSwitchedToAndBack() throws Exception {
		device = new Device();
		StandIn.start();
		LogIn.as(device, "admin", "admin888");
		// The data record is tab-separated: a record kind, then key=value fields for the new user.
		StandIn.data("user\tusername=erin\tpassword=erin123\tname=Erin\tcenterid=2\tapps=HappyHome,Management");
		// admin must be in ChangeUserDao's saved accounts before the popup at the end can list it
		// for the switch back.
		device.waitFor("the account among the saved ones", () -> ChangeUserDao.getInstance().checkUser("admin"));
		device.click(R.id.tab4);
		assertEquals("管理员", nickname());
		device.click(R.id.tab2);

		addUser("erin", "erin000");
		String failed = Utils.getAppString("toast_login_failed");
		device.waitFor("the refusal", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		addUser("erin", "erin123");
		switched("erin", "Erin");

		// The switch back starts only once the service reports that its rooms are joined for the
		// new session.
		device.waitFor("the rooms joined", () -> DorvitoService.isJoinRoom);
		tap(R.id.changeUser);
		Screens.tapRow(device, Screens.popup().findViewById(R.id.pop_listview), o -> "admin".equals(((ChangeUser) o).username));
		switched("admin", "管理员");
	}

	/**
	 * Opens the popup's add button, fills the dialog's user and password fields, and confirms with
	 * the button labelled with the login string.
	 */
	private void addUser(String user, String password) {
		tap(R.id.changeUser);
		Screens.tapInPopup(device, R.id.btn_add);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtText1)).setText(user);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtText2)).setText(password);
		Screens.tapInDialog(device, Utils.getAppString("login_login_btn_text"));
	}

	/** The session, the profile tab and the messages tab's header are the other account's. */
	private void switched(String user, String name) {
		device.waitFor("the switch to " + user, () -> user.equals(DorvitoService.USER_NAME) && DorvitoService.isOnline
				&& user.equals(XmppConnection.getUsername(XmppConnection.connection.getUser())));
		// Each view updates on its own schedule after the session changes, so the profile name and
		// the header are polled rather than asserted.
		device.waitFor("the profile of " + user, () -> name.equals(nickname()));
		device.waitFor("the header of " + user, () -> name.equals(((TextView) tab2(R.id.tv_name)).getText().toString()));
	}

	/** A view of the messages tab (the center chat has views with the same ids). */
	private View tab2(int id) {
		// Looks through the fragments of the MainActivity on top for the MsgListFragment and finds
		// the id only inside its view; the test fails if no such fragment is attached.
		for (Fragment fragment : ((MainActivity) device.top()).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MsgListFragment) {
				return fragment.getView().findViewById(id);
			}
		}
		throw new AssertionError("no messages tab");
	}

	/**
	 * Clicks the messages-tab view directly, then idles the device so whatever the click opens is
	 * showing before the next step.
	 */
	private void tap(int id) {
		tab2(id).performClick();
		device.idle();
	}

	private String nickname() {
		return ((InfoItemView) device.top().findViewById(R.id.iiv_nickname)).getValue();
	}
}
