package com.dorvito.function.chat;

import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;

/** Steps the chat tests share. */
final class Chats {
	private Chats() {
	}

	/** Signed in as alice: bob writes first, and she opens his chat from tab 2. */
	static ChatActivity openFromBob(Device device, Peer bob) {
		return openFromBob(device, bob, "alice");
	}

	/** Signed in as user: bob writes first, and the user opens his chat from tab 2. */
	static ChatActivity openFromBob(Device device, Peer bob, String user) {
		bob.send(user, "hi", 1);
		Screens.lockedTab(device, R.id.tab2);
		ListView chats = device.top().findViewById(R.id.aty_chat_list_listview);
		device.waitFor("bob's chat on tab 2", () -> chats.getAdapter().getCount() == 1);
		Screens.tapRow(device, chats, 0);
		return device.waitForScreen(ChatActivity.class);
	}
}
