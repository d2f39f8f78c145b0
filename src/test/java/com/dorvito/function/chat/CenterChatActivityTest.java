package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tab5;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tab 5 → center chat opens the user's center room; a text sent there reaches the server, which acknowledges it. */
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
		device.waitFor("the message on screen", () -> {
			ListAdapter shown = list.getAdapter();
			for (int i = 0; i < shown.getCount(); i++) {
				if (shown.getItem(i) instanceof ChatItem && "hello center".equals(((ChatItem) shown.getItem(i)).msg)) {
					return true;
				}
			}
			return false;
		});
	}
}
