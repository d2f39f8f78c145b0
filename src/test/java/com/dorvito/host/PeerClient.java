package com.dorvito.host;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Smack client behind {@link Peer}. Peer loads it with its own copy of Smack (its own class loader), so the
 * app's providers, registered in the app's Smack (its push IQs act on the app's state as they are read), never see
 * the peer's packets. Only JDK types cross over.
 */
public class PeerClient {
	private final XMPPConnection connection;
	private final List<Map<String, Object>> received = new CopyOnWriteArrayList<>();
	private final List<String[]> pushes = new CopyOnWriteArrayList<>();

	public PeerClient(String username, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("app.chatservice.example", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setCompressionEnabled(false);
		config.setReconnectionAllowed(false);
		// The server's push IQs (<push xmlns="com:bolaaw:push"><Name>BlJSON</Name></push>), kept as name and text.
		ProviderManager.getInstance().addIQProvider("push", "com:bolaaw:push", (IQProvider) parser -> {
			for (String name = null; parser.next() != XmlPullParser.END_TAG || !"push".equals(parser.getName());) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					name = parser.getName();
				} else if (parser.getEventType() == XmlPullParser.TEXT) {
					pushes.add(new String[] { name, parser.getText() });
				}
			}
			return null;
		});
		connection = new XMPPConnection(config);
		connection.connect();
		connection.addPacketListener(packet -> {
			Message m = (Message) packet;
			if (m.getBody() == null || m.getBody().isEmpty()) {
				return;
			}
			Map<String, Object> seen = new LinkedHashMap<>();
			seen.put("from", m.getFrom());
			seen.put("type", m.getType().name());
			seen.put("body", m.getBody());
			for (String name : m.getPropertyNames()) {
				seen.put(name, m.getProperty(name));
			}
			received.add(seen);
		}, new PacketTypeFilter(Message.class));
		connection.login(username, password, "peer");
	}

	/** Accepts every file sent to this client (XMPP file transfer) into dir, under the name offered. */
	public void acceptFiles(String dir) {
		new org.jivesoftware.smackx.filetransfer.FileTransferManager(connection).addFileTransferListener(request -> {
			try {
				request.accept().recieveFile(new java.io.File(dir, request.getFileName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/** Offers a file to a full JID by XMPP file transfer, with the description the app matches it by. */
	public void sendFile(String toFullJid, String path, String description) throws Exception {
		new org.jivesoftware.smackx.filetransfer.FileTransferManager(connection).createOutgoingFileTransfer(toFullJid)
				.sendFile(new java.io.File(path), description);
	}

	public void join(String roomJid) throws Exception {
		DiscussionHistory none = new DiscussionHistory();
		none.setMaxStanzas(0);
		new MultiUserChat(connection, roomJid).join(connection.getUser().split("@")[0], null, none, 5000);
	}

	public String send(String to, String body, int msgType) {
		Message message = new Message();
		message.setTo(to.contains("@") ? to : to + "@localhost");
		message.setType(to.contains("@") ? Message.Type.groupchat : Message.Type.chat);
		message.setBody(body);
		message.setProperty("msgType", msgType);
		connection.sendPacket(message);
		return message.getPacketID();
	}

	public List<Map<String, Object>> received() {
		return new ArrayList<>(received);
	}

	public List<String[]> pushes() {
		return new ArrayList<>(pushes);
	}

	public void close() {
		connection.disconnect();
	}
}
