/*
 * Drives long-press menus in the one-to-one chat that bob's first message creates on tab 2. The
 * item helper reads the stored messages for a chat, so the checks see both the screen and the
 * local store. Ordering matters: "oops" is forwarded only after the server's id replaces the local
 * one, and that id is then looked for among the server's retracted records. Bob's own retract uses
 * the id returned by his first send. A story whose text is empty comes last, to check what copy
 * takes.
 */
package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.constant.Const;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/**
 * In a one-to-one chat: copy bob's text; forward her own text to the group (it stays, the preview shows the
 * text); retract it within the configured time (the server marks it retracted for bob); bob's own retract reaches her;
 * copy takes the empty text of a story he shared without one.
 */
@RunWith(RobolectricTestRunner.class)
public class LongPressTest {
	/**
	 * Rereads the local store on each call and returns the first message in chatName whose text
	 * equals msg, or null when there is none. The wait lambdas call it on every poll, so it picks
	 * up updates as they are stored.
	 */
	private static ChatItem item(String chatName, String msg) {
		for (ChatItem item : ChatMsgDAO.getInstance().getChatMsg(chatName)) {
			if (msg.equals(item.msg)) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void copyForwardAndRetract() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		bob.join("group1@bolaawgroup.localhost");
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		// send returns the id of bob's message, which is kept for the retract request later.
		String first = bob.send("alice", "first", 1);
		Screens.lockedTab(device, R.id.tab2);
		ListView chats = device.top().findViewById(R.id.aty_chat_list_listview);
		// Exactly one conversation row is expected, namely bob's, so tapping row 0 opens it.
		device.waitFor("bob's chat on tab 2", () -> chats.getAdapter().getCount() == 1);
		Screens.tapRow(device, chats, 0);
		ChatActivity chat = device.waitForScreen(ChatActivity.class);
		ListView list = chat.findViewById(R.id.listView);

		Screens.longPress(device, Screens.rowOf(device, list, o -> "first".equals(((ChatItem) o).msg)).findViewById(R.id.msgView));
		// Bob's message is not alice's, so its menu must not offer retract.
		assertNull(Screens.find(Screens.popup(), Utils.getAppString("retract")));
		Screens.tapInPopup(device, Utils.getAppString("copy"));
		assertEquals("first", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		((EditText) chat.findViewById(R.id.msgText)).setText("oops");
		device.click(R.id.sendBtn);
		// The message id stops starting with "local" once the server's receipt has replaced it.
		// That id is the one later looked for in the server's records.
		device.waitFor("the server's receipt", () -> item("bob", "oops") != null && !item("bob", "oops").message_id.startsWith("local"));
		Screens.longPress(device, Screens.rowOf(device, list, o -> "oops".equals(((ChatItem) o).msg)).findViewById(R.id.msgView));
		Screens.tapInPopup(device, Utils.getAppString("forward"));
		Screens.pickInDialog(device, "第一组");
		// The confirm dialog must preview the text being forwarded.
		assertNotNull(Screens.find(Screens.dialog(), "oops"));
		Screens.tapInDialog(device, Utils.getAppString("confirm_forward"));
		device.waitFor("bob to get the forward in the group", () -> bob.first(m -> "oops".equals(m.get("body"))
				&& ((String) m.get("from")).startsWith("group1@bolaawgroup.localhost/alice")) != null);
		// After forwarding, the original stays an ordinary text message (type 1) in the chat with
		// bob.
		assertEquals(1, item("bob", "oops").msgType);

		String oops = item("bob", "oops").message_id;
		Screens.longPress(device, Screens.rowOf(device, list, o -> "oops".equals(((ChatItem) o).msg)).findViewById(R.id.msgView));
		Screens.tapInPopup(device, Utils.getAppString("retract"));
		// The retract has worked once the text is gone from the list and the stored item's type
		// has become 0.
		device.waitFor("the retract notice", () -> Screens.shown(list, "oops") == null && item("bob", "oops").msgType == 0);
		// The request asks for bob's offline chats with begin 1, end 0 and no message ids. The
		// match needs a record whose msgType 0 is immediately followed by the retracted message's
		// id.
		String leak = "action=getOffLineChats&jsonStr=" + URLEncoder.encode("{\"username\":\"bob\",\"begin_msg_time\":1,\"end_msg_time\":0,\"msgIDs\":\"\"}", "UTF-8");
		device.waitFor("the server to keep it retracted", () -> HttpRequest.sendPost("http://app.chat-server.example:8080/ChatServlet/chat", leak)
				.matches("(?s).*\"msgType\":0,\"message_id\":\"" + oops + "\".*"));

		// Bob's retract of his first message is posted straight to the chat plugin's retractMsg
		// action, with the id returned by his send.
		HttpRequest.sendPost("http://app.chat-server.example:9090/plugins/ChatPlugin/chat", "type=retractMsg&jsonStr="
				+ URLEncoder.encode("{username§:bob§§msgType§:0§§messageID§:" + first + "}", "UTF-8"));
		device.waitFor("bob's retract in alice's chat", () -> Screens.shown(list, "first") == null);
		assertEquals(0, item("bob", "first").msgType);
		// A story bob shared without text is its picture alone: copy takes the empty text.
		String story = "/story/bob/1.jpg" + Const.MARK;
		bob.send("alice", story, 9);
		// The story row is long-pressed on its layout rather than on a msgView.
		Screens.longPress(device, Screens.rowOf(device, list, o -> story.equals(((ChatItem) o).msg)).findViewById(R.id.layout));
		Screens.tapInPopup(device, Utils.getAppString("copy"));
		assertEquals("", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		bob.close();
	}
}
