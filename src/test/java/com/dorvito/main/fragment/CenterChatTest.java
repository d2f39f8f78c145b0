/*
 * Joins bob to the center1 room as a Peer and logs alice in. Text typed on tab 1 must reach bob
 * from alice's occupant address in that room. Bob's reply must then appear in tab 1's list next to
 * alice's own message.
 */
package com.dorvito.main.fragment;

import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The center chat on tab 1 sends to the center room and shows what another member says there. */
@RunWith(RobolectricTestRunner.class)
public class CenterChatTest {
	@Test
	public void aliceAndBobTalkInTheirCenter() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		bob.join("center1@bolaawcenter.localhost");
		Device device = new Device();
		MainActivity main = LogIn.as(device, "alice", "alice123");

		((EditText) main.findViewById(R.id.msgText)).setText("hello center");
		device.click(R.id.sendBtn);
		// The wait ends when bob holds a message with this body whose sender starts with alice's
		// occupant address in center1.
		device.waitFor("bob to get alice's text", () -> bob.first(m -> "hello center".equals(m.get("body"))
				&& ((String) m.get("from")).startsWith("center1@bolaawcenter.localhost/alice")) != null);

		bob.send("center1@bolaawcenter.localhost", "hi alice", 1);
		// Screens.shown searches the list's rows for the text; a non-null result means the reply
		// is on screen.
		device.waitFor("bob's text on tab 1", () -> Screens.shown((android.widget.ListView) main.findViewById(R.id.listView), "hi alice") != null);
		assertNotNull(Screens.shown((android.widget.ListView) main.findViewById(R.id.listView), "hello center"));
		bob.close();
	}
}
