package com.dorvito.host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Another user's phone on the stand-in: a plain XMPP session of its own (socket, SASL PLAIN, bind, session, presence),
 * apart from the app's Smack, whose providers are shared in this JVM. It sends chat and room messages as the app
 * does and keeps everything the server sends it.
 */
public final class OtherPhone {
	private final Socket socket;
	private final OutputStream out;
	private final StringBuffer received = new StringBuffer();
	private final String username;
	private final AtomicInteger ids = new AtomicInteger();

	public OtherPhone(String username, String password) throws IOException {
		this.username = username;
		socket = new Socket("app.chatservice.example", 5222);
		out = socket.getOutputStream();
		Thread reader = new Thread(() -> {
			try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
				char[] buffer = new char[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					received.append(buffer, 0, n);
				}
			} catch (IOException closed) {
				// the phone hung up
			}
		}, "other-phone-" + username);
		reader.setDaemon(true);
		reader.start();
		String stream = "<?xml version='1.0'?><stream:stream to='localhost' xmlns='jabber:client'"
				+ " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
		write(stream);
		await("</stream:features>", 0);
		String plain = Base64.getEncoder().encodeToString(("\0" + username + "\0" + password).getBytes(StandardCharsets.UTF_8));
		write("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + plain + "</auth>");
		await("<success", 0);
		int from = received.length();
		write(stream);
		await("</stream:features>", from);
		write("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>other-phone</resource></bind></iq>");
		await("</jid>", 0);
		write("<iq type='set' id='session'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>");
		await("id=\"session\"", 0);
		write("<presence/>");
	}

	/** A one-to-one message with the app's msgType property. */
	public void send(String to, String body, int msgType) throws IOException {
		write("<message to='" + to + "@localhost' type='chat' id='phone" + ids.incrementAndGet() + "'><body>" + body + "</body>"
				+ properties(msgType) + "</message>");
	}

	/** Joins a room (e.g. center1@bolaawcenter.localhost) as the app does, so its messages arrive. */
	public void join(String roomJid) throws IOException {
		if (!received.toString().contains("from=\"" + roomJid + "/" + username + "\"")) {
			write("<presence to='" + roomJid + "/" + username + "'><x xmlns='http://jabber.org/protocol/muc'><history maxstanzas='0'/></x></presence>");
			await("from=\"" + roomJid + "/" + username + "\"", 0);
		}
	}

	/** A message to a room, joined first. */
	public void sendToRoom(String roomJid, String body, int msgType) throws IOException {
		join(roomJid);
		write("<message to='" + roomJid + "' type='groupchat' id='phone" + ids.incrementAndGet() + "'><body>" + body + "</body>"
				+ properties(msgType) + "</message>");
	}

	/** The body of the latest push of this name the server sent after position from (BlJSON text), or null. */
	public String push(String name, int from) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(received.substring(from));
		String last = null;
		while (m.find()) {
			last = m.group(1);
		}
		return last == null ? null
				: last.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/** Everything the server sent after position from. */
	public String received(int from) {
		return received.substring(from);
	}

	/** Waits until the server has sent this text after position from (the phone's own login and joins). */
	private void await(String text, int from) {
		long end = System.currentTimeMillis() + 20000;
		while (received.indexOf(text, from) < 0) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("The other phone got no " + text + " (it got " + received.substring(from) + ")");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** How much the server has sent so far (a position for push). */
	public int mark() {
		return received.length();
	}

	public void close() throws IOException {
		socket.close();
	}

	private static String properties(int msgType) {
		return "<properties xmlns='http://www.jivesoftware.com/xmlns/xmpp/properties'><property><name>msgType</name>"
				+ "<value type='integer'>" + msgType + "</value></property></properties>";
	}

	private void write(String xml) throws IOException {
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

}
