/*
 * Starts with del_chat=0 in the StandIn permission data, logs alice in, and has bob message her so
 * that a conversation row exists on tab 2. A long press on bob's row must then return false and
 * show no dialog. After del_chat is set to 1 and SingePermissionDao holds it, the same long press
 * returns true. Tapping its delete option then removes both the row and the chat record.
 */
package com.dorvito.main.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.permission.SingePermissionDao;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Deleting a conversation needs the server's del_chat permission. Without it a long press on the row does
 * nothing; once the server grants it (its ChatMsgType push), the long press offers the delete and it removes the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDeletePermissionTest {
	/**
	 * Matches the conversation row whose ChatItem has chatName bob; rows of any other type never
	 * match.
	 */
	private static final java.util.function.Predicate<Object> BOB = o -> o instanceof ChatItem && "bob".equals(((ChatItem) o).chatName);

	@Test
	public void deletingAChatWaitsForThePermission() throws Exception {
		StandIn.start();
		StandIn.data("perm\tscope=chat\tusername=alice\tdel_chat=0");
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		Peer bob = new Peer("bob", "bob123");
		bob.send("alice", "你好", 1);

		Screens.lockedTab(device, R.id.tab2);
		ListView chats = (ListView) device.top().findViewById(R.id.aty_chat_list_listview);
		device.waitFor("bob's conversation", () -> Screens.has(chats, BOB));
		assertFalse(Screens.longPress(device, chats, Screens.rowOf(device, chats, BOB)));
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		StandIn.data("perm\tscope=chat\tusername=alice\tdel_chat=1");
		// The wait reads the permission from the local DAO, so the long press below runs only
		// after the push has been stored.
		device.waitFor("the permission pushed", () -> SingePermissionDao.getInstance().getMsgPermission().del_chat == 1);
		assertTrue(Screens.longPress(device, chats, Screens.rowOf(device, chats, BOB)));
		Screens.tapInDialog(device, Utils.getAppString("toast_delete"));
		device.waitFor("the conversation gone", () -> !Screens.has(chats, BOB));
		// The conversation must be gone from ChatMsgDAO too, not only from the list.
		assertFalse(ChatMsgDAO.getInstance().isInMSG("bob"));
	}
}
