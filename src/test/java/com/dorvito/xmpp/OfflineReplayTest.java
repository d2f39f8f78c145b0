package com.dorvito.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Offline replay: what bob said to alice and in their center while she was away arrives at her login, unread and with
 * its own time; the replay ends, so what he says next is kept too.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineReplayTest {
	@Test
	public void messagesFromWhileAwayThenLive() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		bob.join("center1@bolaawcenter.localhost");
		bob.send("alice", "are you there?", 1);
		bob.send("alice", "call me", 1);
		bob.send("center1@bolaawcenter.localhost", "while you were away", 1);
		Device device = new Device();
		// The room's echo of his last message: the server has kept all three.
		device.waitFor("bob's messages kept", () -> bob.withBody("while you were away") != null);
		long before = System.currentTimeMillis();

		MainActivity main = LogIn.as(device, "alice", "alice123");
		device.waitFor("the center message on tab 1", () -> Screens.shown(main.findViewById(R.id.listView), "while you were away") != null);
		Screens.lockedTab(device, R.id.tab2);
		ListView chats = main.findViewById(R.id.aty_chat_list_listview);
		device.waitFor("bob's two unread", () -> chats.getAdapter().getCount() == 1
				&& "2".contentEquals(((TextView) Screens.row(device, chats, 0).findViewById(R.id.msgCount)).getText()));
		List<ChatItem> kept = ChatMsgDAO.getInstance().getChatMsg("bob");
		assertEquals(2, kept.size());
		assertTrue(Long.parseLong(kept.get(0).sendDate) <= before); // the time he sent it, not her login's

		bob.send("alice", "I'm back", 1);
		device.waitFor("the live message kept and counted", () -> ChatMsgDAO.getInstance().getChatMsg("bob").size() == 3
				&& "3".contentEquals(((TextView) Screens.row(device, chats, 0).findViewById(R.id.msgCount)).getText()));
		bob.close();
	}
}
