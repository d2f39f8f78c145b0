package com.dorvito.plugin;

import com.dorvito.function.chat.dao.FriendDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Room;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.util.Utils;
import com.dorvito.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * The share plugin's view of the chat session: a front over XmppConnection. Its list names rooms
 * with chatType 1 and people with chatType 0, each with a JID.
 */
public class DorvitoConnection {

	private static DorvitoConnection mInstance;

	private DorvitoConnection() {
	}

	public static synchronized DorvitoConnection getInstance() {
		if (mInstance == null) {
			mInstance = new DorvitoConnection();
		}
		return mInstance;
	}

	public boolean login(String account, String password) {
		String resource = PreferenceUtils.getPrefString(Utils.getContext(), "RESOURCE", "");
		return XmppConnection.getInstance().login(account, password, resource);
	}

	/**
	 * Fills DorvitoManager.list with the user's visible friends and rooms, joining each room.
	 */
	public void loadFriendAndJoinRoom() {
		List<ChatItem> items = new ArrayList<ChatItem>();
		for (String friend : FriendDAO.getInstance().getFriends(DorvitoService.USER_NAME)) {
			ChatItem item = new ChatItem();
			item.chatType = 0;
			item.chatName = friend;
			item.username = friend;
			item.nickname = UserDAO.getInstance().getNickNameForUserName(friend);
			item.jid = friend + "@" + DorvitoService.SERVER_NAME;
			items.add(item);
		}
		for (Room room : XmppConnection.getInstance().getAllRooms()) {
			joinMultiUserChat(DorvitoService.USER_NAME, room.roomJid, false);
			ChatItem item = new ChatItem();
			item.chatType = 1;
			item.chatName = room.roomName;
			item.nickname = room.naturalName;
			item.head = room.roomAvatar;
			item.jid = room.roomJid;
			items.add(item);
		}
		DorvitoManager.list.clear();
		DorvitoManager.list.addAll(items);
	}

	public void joinMultiUserChat(String user, String roomJid, boolean withHistory) {
		XmppConnection.getInstance().joinRoom(roomJid, user, withHistory);
	}

	/**
	 * Sends msg as text to jid: a person for chatType 0, a room for chatType 1. Throws when not
	 * logged in.
	 */
	public void sendMsg(String jid, String msg, int chatType) {
		int type = 0;
		if (chatType != 0) {
			if (jid.contains("bolaawgroup")) {
				type = 4;
			} else if (jid.contains("bolaawcenter")) {
				type = 5;
			} else {
				type = 3;
			}
		}
		XmppConnection.getInstance().sendMsg(XmppConnection.getUsername(jid), msg, type);
	}

	public void closeConnection() {
		XmppConnection.getInstance().closeConnection();
	}
}
