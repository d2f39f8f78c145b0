package com.dorvito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvito.R;
import com.dorvito.function.chat.model.Room;
import com.dorvito.host.Device;
import com.dorvito.host.Sessions;
import com.dorvito.host.StandIn;
import com.dorvito.service.DorvitoService;
import com.dorvito.xmpp.XmppConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored login opens the tabs at once, even before the phone has a network; once it has one, the service signs in
 * behind the tabs and they get the user's rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
	@Test
	public void storedLoginOpensTheTabsAndSignsIn() throws Exception {
		StandIn.start();
		Sessions.storedLogin("alice", "alice123");
		Sessions.networkDown();
		Device device = new Device();
		assertTrue("the splash opens the tabs, not the login screen", device.launch() instanceof MainActivity);
		assertTrue(device.top().findViewById(R.id.tab1).isSelected());
		assertFalse(DorvitoService.isOnline);

		Sessions.networkUp();
		device.waitFor("the session", () -> DorvitoService.isOnline);
		assertEquals("alice", XmppConnection.getUsername(XmppConnection.connection.getUser()));
		// The forward dialogs and the group switcher read these lists; they fill once the rooms are joined.
		device.waitFor("the rooms on the tabs", () -> MainActivity.allCenter.size() == 1 && MainActivity.allGroup.size() == 2);
		assertEquals("center1", MainActivity.allCenter.get(0).roomName);
		List<String> groups = new ArrayList<>();
		for (Room room : MainActivity.allGroup) {
			groups.add(room.roomName);
		}
		assertTrue(groups.contains("group1") && groups.contains("group2"));
	}
}
