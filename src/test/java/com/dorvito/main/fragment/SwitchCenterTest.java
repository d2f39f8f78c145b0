/*
 * Gives admin membership in a second center, selects it from tab 1's popup, and checks the title,
 * the stored preference and the CenterActivity member list. Two back presses and a fresh launch
 * then show that the choice survives a restart, because the center page still lists center 2's
 * members.
 */
package com.dorvito.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.center.CenterActivity;
import com.dorvito.function.chat.dao.MemberDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.main.MainActivity;
import com.dorvito.service.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An admin in two centers switches tab1 to the other center; the choice is kept (the next start too) and the center page follows. */
@RunWith(RobolectricTestRunner.class)
public class SwitchCenterTest {
	@Test
	public void adminSwitchesTheCenter() throws Exception {
		StandIn.start();
		// A second center is what makes the tv_select switch visible for admin.
		StandIn.data("member\troom=center2\tusername=admin");
		Device device = new Device();
		MainActivity main = LogIn.as(device, "admin", "admin888");
		View select = main.findViewById(R.id.tv_select);
		assertEquals(View.VISIBLE, select.getVisibility());
		device.click(R.id.tv_select);
		// Picks the popup row whose ChatItem has chatName "center2", whatever its position.
		Screens.tapRow(device, Screens.popup().findViewById(R.id.pop_listview), o -> "center2".equals(((ChatItem) o).chatName));
		assertEquals("上海中心", ((TextView) main.findViewById(R.id.titleView)).getText().toString());
		// The key is "DEFAULT_CENTER_" plus the user name, with an empty default, so a missing
		// save fails here.
		assertEquals("center2", PreferenceUtils.getPrefString(main, "DEFAULT_CENTER_admin", ""));

		// The center page lists members from MemberDAO, so it is opened only after center 2's
		// members are stored.
		device.waitFor("center 2's members", () -> MemberDAO.getInstance().getAllMembers("center2").size() > 0);
		device.click(R.id.rightBtn);
		CenterActivity page = device.waitForScreen(CenterActivity.class);
		assertEquals("上海中心", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		assertNotNull(Screens.find(page.findViewById(R.id.lv_tab1_list), "Carol"));

		// The app's screens closed and started again from the launcher: tab 1 is still on center 2.
		device.back();
		device.back();
		device.launch();
		// After the relaunch, LogIn.signedIn replaces a typed login, so tab 1 has to restore
		// center 2 from the stored choice.
		LogIn.signedIn(device);
		device.click(R.id.rightBtn);
		assertNotNull(Screens.find(device.waitForScreen(CenterActivity.class).findViewById(R.id.lv_tab1_list), "Carol"));
	}
}
