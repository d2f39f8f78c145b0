/*
 * Checks the single-chat list under tab 1. Bob's message raises the unread count, the list opens
 * his conversation, and a long-press delete empties the list and clears the count. A second round
 * with three peers changes the row order while the delete dialog is open and checks that the
 * long-pressed conversation is still the one removed. Peers must be closed at the end, as each
 * holds its own connection.
 */
package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.main.MainActivity;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tab 1 counts bob's unread message; its recent single chats open his chat, and a long-press deletes it. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
	@Test
	public void recentSingleChatsFromTab1() throws Exception {
		StandIn.start();
		// Bob connects before alice logs in, while his message is only sent after her main screen
		// is up.
		Peer bob = new Peer("bob", "bob123");
		Device device = new Device();
		MainActivity main = LogIn.as(device, "alice", "alice123");
		bob.send("alice", "ping", 1);
		TextView count = main.findViewById(R.id.tv_chat_count);
		// contentEquals compares the text as a CharSequence without converting it to a String
		// first.
		device.waitFor("the single-chat count on tab 1", () -> count.isShown() && "1".contentEquals(count.getText()));

		device.click(R.id.layout_chat);
		ChatListActivity recent = device.waitForScreen(ChatListActivity.class);
		ListView list = recent.findViewById(R.id.aty_chat_list_listview);
		assertEquals(1, list.getAdapter().getCount());
		Screens.tapRow(device, list, 0);
		ChatActivity chat = device.waitForScreen(ChatActivity.class);
		assertNotNull(Screens.shown((ListView) chat.findViewById(R.id.listView), "ping"));
		device.back();
		device.waitForScreen(ChatListActivity.class);

		// The row is long-pressed through the list and not by position alone, the same way a
		// finger would hold it.
		Screens.longPress(device, list, Screens.row(device, list, 0));
		Screens.tapInDialog(device, Utils.getAppString("toast_delete"));
		device.waitFor("the conversation gone", () -> list.getAdapter().getCount() == 0);
		device.back();
		device.waitForScreen(MainActivity.class);
		// Deleting the only unread conversation must hide tab 1's count, not merely set it to
		// zero.
		device.waitFor("no unread count on tab 1", () -> count.getVisibility() != View.VISIBLE);

		// A new chat that moves the rows while the delete dialog is open leaves the long-pressed chat the one deleted.
		Peer carol = new Peer("carol", "carol123");
		Peer admin = new Peer("admin", "admin888");
		// Unlike the first round, the clock is set running before the list opens, so the peers'
		// messages arrive while it is shown.
		device.runClock();
		device.click(R.id.layout_chat);
		ListView chats = device.waitForScreen(ChatListActivity.class).findViewById(R.id.aty_chat_list_listview);
		carol.send("alice", "hey", 1);
		device.waitFor("carol's chat", () -> chats.getAdapter().getCount() == 1);
		bob.send("alice", "ping again", 1);
		// Bob's newer message takes row 0, so the list puts the most recent conversation first;
		// carol moves to row 1.
		device.waitFor("bob's chat on top", () -> chats.getAdapter().getCount() == 2 && from(chats, 0, "bob"));
		// Row 1 is carol's conversation at the time it is held.
		Screens.longPress(device, chats, Screens.row(device, chats, 1));
		admin.send("alice", "hello", 1);
		// Admin's message arrives while the dialog is open and pushes carol down to row 2, leaving
		// bob at row 1.
		device.waitFor("the administrator's chat on top", () -> chats.getAdapter().getCount() == 3 && from(chats, 0, "admin"));
		Screens.tapInDialog(device, Utils.getAppString("toast_delete"));
		// With carol deleted, bob stays at row 1 below admin; had the dialog used the row's
		// position, bob would be the one gone.
		device.waitFor("two chats left", () -> chats.getAdapter().getCount() == 2);
		assertTrue(from(chats, 1, "bob"));
		admin.close();
		carol.close();
		bob.close();
	}

	/**
	 * Matches chatName by prefix against the username.
	 */
	private static boolean from(ListView chats, int row, String user) {
		return ((ChatItem) chats.getAdapter().getItem(row)).chatName.startsWith(user);
	}
}
