package com.dorvito.function.chat;

import com.dorvito.R;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.util.Utils;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the group chat: bob's text forwarded to the center and to her other group reaches both rooms. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
	@Test
	public void forwardToACenterAndToAGroup() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		bob.join("group1@bolaawgroup.localhost");
		bob.join("group2@bolaawgroup.localhost");
		bob.join("center1@bolaawcenter.localhost");
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		device.click(R.id.layout_group);
		GroupChatActivity group = device.waitForScreen(GroupChatActivity.class);
		ListView list = group.findViewById(R.id.listView);
		bob.send("group1@bolaawgroup.localhost", "news", 1);
		// forward finds its row by the text "news", so the row must already be shown before the
		// first forward starts.
		device.waitFor("bob's text in the group", () -> Screens.shown(list, "news") != null);

		forward(device, list, "北京中心");
		// The dialog label picked just above has to be center1's, since only a message from
		// center1 ends this wait.
		device.waitFor("the forward in the center", () -> bob.first(m -> "news".equals(m.get("body"))
				&& ((String) m.get("from")).startsWith("center1@bolaawcenter.localhost/alice")) != null);
		forward(device, list, "同站二组");
		device.waitFor("the forward in the other group", () -> bob.first(m -> "news".equals(m.get("body"))
				&& ((String) m.get("from")).startsWith("group2@bolaawgroup.localhost/alice")) != null);
		bob.close();
	}

	/**
	 * Every call starts again from the list row and the long-press menu, so the second forward
	 * reuses the same message. The room is picked by the label shown in the dialog, not by its
	 * JID.
	 */
	private static void forward(Device device, ListView list, String room) {
		Screens.longPress(device, Screens.rowOf(device, list, o -> "news".equals(((ChatItem) o).msg)).findViewById(R.id.msgView));
		Screens.tapInPopup(device, Utils.getAppString("forward"));
		Screens.pickInDialog(device, room);
		Screens.tapInDialog(device, Utils.getAppString("confirm_forward"));
	}
}
