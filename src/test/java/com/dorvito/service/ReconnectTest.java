package com.dorvito.service;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dorvito.R;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Sessions;
import com.dorvito.host.StandIn;
import com.dorvito.xmpp.XmppConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Messages written while the phone has no network wait in the queue and go out, in order, once the service is back. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
	private Device device;

	@Test
	public void queuedMessagesAreSentAfterReconnecting() throws Exception {
		device = new Device();
		StandIn.start();
		LogIn.as(device, "alice", "alice123");
		Peer bob = new Peer("bob", "bob123");
		bob.join("center1@bolaawcenter.localhost");

		Sessions.networkDown();
		device.waitFor("the session to drop", () -> XmppConnection.connection == null);
		write("first while offline");
		write("second while offline");
		device.waitFor("both queued", () -> states().equals(List.of(1, 1)));
		assertEquals(List.of(), bob.received());

		Sessions.networkUp();
		device.waitFor("both at bob", () -> bob.received().size() >= 2, 40000);
		assertEquals(List.of("first while offline", "second while offline"), List.of(bob.received().get(0).get("body"), bob.received().get(1).get("body")));
		device.waitFor("both marked sent", () -> !states().contains(1));
		bob.close();
	}

	/** Types on the center chat of the first tab and taps send. */
	private void write(String text) {
		((EditText) device.top().findViewById(R.id.msgText)).setText(text);
		device.click(R.id.sendBtn);
	}

	/** The send states of the user's own messages in the center chat. */
	private static List<Integer> states() {
		List<Integer> states = new ArrayList<>();
		for (ChatItem item : ChatMsgDAO.getInstance().getChatMsg("center1")) {
			if (item.msg.endsWith("while offline")) {
				states.add(item.sendState);
			}
		}
		return states;
	}
}
