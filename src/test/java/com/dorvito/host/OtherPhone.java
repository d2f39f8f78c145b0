package com.dorvito.host;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

/** Another user's phone: a plain Smack session on the stand-in that sends chat and room messages as the app does. */
public final class OtherPhone {
	private final XMPPConnection connection;
	private final String username;

	public OtherPhone(String username, String password) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("app.chatservice.example", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		connection = new XMPPConnection(config);
		connection.connect();
		connection.login(username, password, "other-phone");
		this.username = username;
	}

	/** A one-to-one message with the app's msgType property. */
	public void send(String to, String body, int msgType) {
		Message message = new Message(to + "@localhost", Message.Type.chat);
		message.setBody(body);
		message.setProperty("msgType", msgType);
		connection.sendPacket(message);
	}

	/** A message to a room (e.g. center1@bolaawcenter.localhost), joined first. */
	public void sendToRoom(String roomJid, String body, int msgType) throws XMPPException {
		MultiUserChat room = new MultiUserChat(connection, roomJid);
		if (!room.isJoined()) {
			DiscussionHistory none = new DiscussionHistory();
			none.setMaxStanzas(0);
			room.join(username, null, none, 5000);
		}
		Message message = room.createMessage();
		message.setBody(body);
		message.setProperty("msgType", msgType);
		room.sendMessage(message);
	}

	public XMPPConnection connection() {
		return connection;
	}

	public void close() {
		connection.disconnect();
	}
}
