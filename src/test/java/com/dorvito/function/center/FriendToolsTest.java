/*
 * Shows what alice may use on bob's profile menu once the friend rows grant it. A plan is stored
 * for bob on the server, the test waits for bob's friend row with see_plan set, and it then checks
 * the popup's entries one by one. Opening the plans entry shows bob's plan without the exit
 * control, and back returns to the same profile screen.
 */
package com.dorvito.function.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.chat.dao.FriendDAO;
import com.dorvito.function.planning.PlanActivity;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tools;
import com.dorvito.http.HttpRequest;
import com.dorvito.service.DorvitoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Bob lets Alice see his tools and IC notes, not his inside notes: his profile's menu offers what he allows, and his plans open read-only above it. */
@RunWith(RobolectricTestRunner.class)
public class FriendToolsTest {
	@Test
	public void aFriendsMenuOffersWhatHeAllows() throws Exception {
		StandIn.start();
		HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/plan", "type=set&jsonStr={username§:bob§§content§:fix the bike§§token§:5}");
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		// The menu is only opened after bob's friend row has arrived with see_plan at 1, so the
		// visibility checks run against the synced permissions.
		device.waitFor("the friends", () -> FriendDAO.getInstance().getFriendItem(DorvitoService.USER_NAME, "bob").see_plan == 1);
		CenterUserInfoActivity profile = Tools.profileMenu(device, "bob");

		View menu = Screens.popup();
		// These seven entries must be visible, while the inside note below must be GONE and not
		// just hidden.
		int[] shown = { R.id.lv_target, R.id.lv_happytest, R.id.lv_todo, R.id.lv_ABO, R.id.lv_result, R.id.lv_Sentiment, R.id.lv_ic_note };
		for (int id : shown) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, menu.findViewById(R.id.lv_inside_note).getVisibility());

		Screens.tapInPopup(device, R.id.bt_todo);
		PlanActivity plans = device.waitForScreen(PlanActivity.class);
		ListView list = plans.findViewById(R.id.listView);
		device.waitFor("bob's plans", () -> Screens.texts(list, R.id.tv_content).equals(Arrays.asList("fix the bike")));
		assertEquals(View.GONE, plans.findViewById(R.id.exit).getVisibility());
		// The profile must stay alive under the plans screen, so that back lands on that same
		// instance.
		assertFalse(profile.isFinishing());
		device.back();
		assertEquals(profile, device.top());
	}
}
