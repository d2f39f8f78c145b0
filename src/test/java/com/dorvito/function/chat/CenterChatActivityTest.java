package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tab5;
import com.dorvito.util.Utils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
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
		ConnectionConfiguration config = new ConnectionConfiguration("app.chatservice.example", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection bobsPhone = new XMPPConnection(config);
		bobsPhone.connect();
		bobsPhone.login("bob", "bob123", "phone");
		MultiUserChat center = new MultiUserChat(bobsPhone, "center1@bolaawcenter.localhost");
		center.join("bob");
		Message hi = center.createMessage();
		hi.setBody("hi alice");
		hi.setProperty("msgType", 1);
		center.sendMessage(hi);
		TextView count = (TextView) chat.findViewById(R.id.newMsgCount);
		device.waitFor("the new-message count", () -> count.isShown() && "1".equals(count.getText().toString()));
		bobsPhone.disconnect();
	}
}
