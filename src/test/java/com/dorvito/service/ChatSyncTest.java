/*
 * Logs carol in and waits for the service to fill FriendDAO, RoomDAO and the single-chat message
 * permission from the server, all checked in one polled condition. A Peer alice then sends one
 * message, and a server-side delete of their chat has to remove carol's stored copy and then
 * report on the server as handled.
 */
package com.dorvito.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvito.blcomm.BlJSON;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.dao.FriendDAO;
import com.dorvito.function.chat.dao.RoomDAO;
import com.dorvito.function.permission.CheckUserPermission;
import com.dorvito.function.permission.SingePermissionDao;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After carol logs in the service brings her friends, rooms and message permissions from the server (she may
 * not send files in single chats); when alice deletes their chat, carol's copy goes too.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSyncTest {
	@Test
	public void theServiceKeepsChatsInStepWithTheServer() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "carol", "carol123");
		// The three syncs can finish in any order, so one condition waits for all of them.
		device.waitFor("carol's friends, rooms and permissions", () -> FriendDAO.getInstance().getFriends("carol").contains("alice")
				&& "group3@bolaawgroup.localhost".equals(RoomDAO.getInstance().getRoomForRoomName("group3").roomJid)
				&& SingePermissionDao.getInstance().getMsgPermission().text == 1);
		// center2 is not waited for, so it must be stored by the time group3 is.
		assertEquals("center2@bolaawcenter.localhost", RoomDAO.getInstance().getRoomForRoomName("center2").roomJid);
		// Same user and chat type, two permission codes with opposite answers.
		assertFalse(CheckUserPermission.checkPermission("alice", 0, 23));
		assertTrue(CheckUserPermission.checkPermission("alice", 0, 1));

		Peer alice = new Peer("alice", "alice123");
		alice.send("carol", "hello carol", 1);
		// Exactly one stored message, so the delete below clears a known state.
		device.waitFor("alice's message", () -> ChatMsgDAO.getInstance().getChatMsg("alice").size() == 1);
		BlJSON delete = new BlJSON();
		delete.addAttribute("receiver", "carol");
		delete.addAttribute("sender", "alice");
		// The BlJSON is appended through its string form as the jsonStr value.
		HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/chat", "type=setDelChat&jsonStr=" + delete);
		device.waitFor("the chat deleted", () -> ChatMsgDAO.getInstance().getChatMsg("alice").isEmpty());
		// Polls until carol's deleted-chat answer on the server contains the false result.
		device.waitFor("the deletion done on the server", () -> HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/chat",
				"type=getDelChat&username=carol").contains("result§:false"));
		alice.close();
	}
}
