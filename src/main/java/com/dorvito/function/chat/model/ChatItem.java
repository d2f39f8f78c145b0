package com.dorvito.function.chat.model;

/**
 * One chat message, as kept in the per-user table tb_msg (sendState is stored in its i_filed
 * column).
 */
public class ChatItem {
	/** tb_msg row id. */
	public int id;
	/** 0 one-to-one, 4 group room, 5 center room. */
	public int chatType;
	/** The peer's user name or the room's name. */
	public String chatName;
	/** The sender. */
	public String username;
	public String nickname;
	public String head;
	/** The text, or the path or description of the file sent. */
	public String msg;
	/** Milliseconds since the epoch, as text. */
	public String sendDate;
	/** 0 sent by this user, 1 received. */
	public int inOrOut;
	/** The user whose database holds the message. */
	public String whos;
	public int flag;
	/** One of MsgType's codes. */
	public int msgType;
	/** The server's id of the message. */
	public String message_id;
	/** 0 sent, 1 failed (sent again later), 2 being sent. */
	public int sendState;
	/** When true, ChatManager raises no notification for this received message. */
	public boolean leak;
	/** The address (JID) of a chat in the share plugin's list (DorvitoManager.list). */
	public String jid;

	public ChatItem() {
	}

	public ChatItem(int chatType, String chatName, String username, String nickname, String head, String msg,
			String sendDate, int inOrOut, int msgType) {
		this.chatType = chatType;
		this.chatName = chatName;
		this.username = username;
		this.nickname = nickname;
		this.head = head;
		this.msg = msg;
		this.sendDate = sendDate;
		this.inOrOut = inOrOut;
		this.msgType = msgType;
	}

	public ChatItem(int chatType, String chatName, String username, String nickname, String head, String msg,
			String sendDate, int inOrOut, int msgType, String message_id, int sendState) {
		this(chatType, chatName, username, nickname, head, msg, sendDate, inOrOut, msgType);
		this.message_id = message_id;
		this.sendState = sendState;
	}
}
