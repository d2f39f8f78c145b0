package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tab5;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tab 5 → center chat opens the user's center room; a text sent there reaches the server, which acknowledges it; a
 * member's message that comes while the user reads older ones is counted.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterChatActivityTest {
	@Test
	public void textSentInTheCenterIsAcknowledgedByTheServer() throws Exception {
		StandIn.start();
		Device device = new Device();
		Tab5.open(device, "alice", "alice123");
		device.click(R.id.tv_other_center_chat);
		CenterChatActivity chat = device.waitForScreen(CenterChatActivity.class);
		assertEquals(Utils.getAppString("title_activity_match"), ((TextView) chat.findViewById(R.id.titleView)).getText().toString());

		((EditText) chat.findViewById(R.id.msgText)).setText("hello center");
		device.click(R.id.sendBtn);
		device.waitFor("the server's receipt", () -> {
			for (ChatItem item : ChatMsgDAO.getInstance().getChatMsg("center1")) {
				if (item.msg.equals("hello center") && !item.message_id.startsWith("local")) {
					return true;
				}
			}
			return false;
		});
		ListView list = (ListView) chat.findViewById(R.id.listView);
		device.waitFor("the message on screen", () -> Screens.has(list, o -> o instanceof ChatItem && "hello center".equals(((ChatItem) o).msg)));

		// alice has scrolled up the list; bob's message in the center then shows as a count to tap
		ReflectionHelpers.setField(chat, "isLastItemVisible", false);
		Peer bob = new Peer("bob", "bob123");
		bob.join("center1@bolaawcenter.localhost");
		bob.send("center1@bolaawcenter.localhost", "hi alice", 1);
		TextView count = (TextView) chat.findViewById(R.id.newMsgCount);
		device.waitFor("the new-message count", () -> count.isShown() && "1".equals(count.getText().toString()));
		bob.close();
	}
}
