/*
 * Drives the app under Robolectric while a Peer sends one-to-one messages, then reads tab 2's chat
 * list through Screens helpers and device.waitFor polling. The first test follows one row from
 * unread, to read once ChatActivity has opened, to deleted, and then asks the server whether the
 * deletion reached bob's side; the second test only checks that a single chat still makes a row.
 */
package com.dorvito.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.chat.ChatActivity;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.MainActivity;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob's unread messages show on tab 2 with their count; opening the row reads them, a long-press deletes it. */
@RunWith(RobolectricTestRunner.class)
public class MsgListTest {
	@Test
	public void unreadMarkOpenAndDelete() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		Device device = new Device();
		MainActivity main = LogIn.as(device, "alice", "alice123");
		bob.send("alice", "one", 1);
		bob.send("alice", "two", 1);
		Screens.lockedTab(device, R.id.tab2);
		ListView list = main.findViewById(R.id.aty_chat_list_listview);
		// Both messages come from bob, so they must fold into one row whose count reads 2; the
		// wait repeats until both have arrived and been counted.
		device.waitFor("bob's row with 2 unread", () -> list.getAdapter().getCount() == 1
				&& "2".contentEquals(((TextView) Screens.row(device, list, 0).findViewById(R.id.msgCount)).getText()));

		Screens.tapRow(device, list, 0);
		ChatActivity chat = device.waitForScreen(ChatActivity.class);
		assertTrue(Screens.shown((ListView) chat.findViewById(R.id.listView), "one") != null);
		device.back();
		device.waitForScreen(MainActivity.class);
		// Coming back from the chat must hide the count with INVISIBLE, not GONE, so the view
		// keeps its place in the row layout.
		assertEquals(View.INVISIBLE, Screens.row(device, list, 0).findViewById(R.id.msgCount).getVisibility());

		Screens.longPress(device, list, Screens.row(device, list, 0));
		Screens.tapInDialog(device, Utils.getAppString("toast_delete"));
		device.waitFor("the row gone", () -> list.getAdapter().getCount() == 0);
		// Polls the server's deleted-chat answer for bob until it names alice.
		device.waitFor("the server to tell bob's side", () -> HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/chat",
				"type=getDelChat&username=bob").contains("alice"));
		bob.close();
	}

	/** A user in no center, group or team still sees the one-to-one chats on tab 2. */
	@Test
	public void singleChatWithoutRooms() throws Exception {
		StandIn.start();
		// Dan's record lists only the Comm and Contact modules, so the row must appear without any
		// center, group or team data.
		StandIn.data("user\tusername=dan\tpassword=dan123\tname=Dan\tmodules=Comm,Contact");
		Peer bob = new Peer("bob", "bob123");
		Device device = new Device();
		MainActivity main = LogIn.as(device, "dan", "dan123");
		bob.send("dan", "hello", 1);
		Screens.lockedTab(device, R.id.tab2);
		ListView list = main.findViewById(R.id.aty_chat_list_listview);
		device.waitFor("bob's row", () -> list.getAdapter().getCount() == 1);
		bob.close();
	}
}
