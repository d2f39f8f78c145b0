package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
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
		Peer bob = new Peer("bob", "bob123");
		Device device = new Device();
		MainActivity main = LogIn.as(device, "alice", "alice123");
		bob.send("alice", "ping", 1);
		TextView count = main.findViewById(R.id.tv_chat_count);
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

		Screens.longPress(device, list, Screens.row(device, list, 0));
		Screens.tapInDialog(device, Utils.getAppString("toast_delete"));
		device.waitFor("the conversation gone", () -> list.getAdapter().getCount() == 0);
		device.back();
		device.waitForScreen(MainActivity.class);
		device.waitFor("no unread count on tab 1", () -> count.getVisibility() != View.VISIBLE);
		bob.close();
	}
}
