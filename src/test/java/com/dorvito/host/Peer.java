package com.dorvito.host;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The other side of a chat in a test: a plain Smack 3.2.1 client, as on another device, logged in to the stand-in
 * (e.g. as bob). It keeps every message it receives (1:1 and room: from, type, body and the properties) and the
 * server's pushes, and sends with the msgType property as the app does. Its Smack is a copy of its own (see PeerClient).
 */
public class Peer {
	private final Object client;

	public Peer(String username, String password) throws Exception {
		ClassLoader here = Peer.class.getClassLoader();
		URL[] urls = { jarOf(here, "org/jivesoftware/smack/XMPPConnection.class"),
				jarOf(here, "org/jivesoftware/smackx/muc/MultiUserChat.class"), jarOf(here, "com/dorvito/host/PeerClient.class") };
		ClassLoader own = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
		client = own.loadClass(PeerClient.class.getName()).getConstructor(String.class, String.class).newInstance(username, password);
	}

	private static URL jarOf(ClassLoader loader, String resource) throws Exception {
		String url = loader.getResource(resource).toString();
		if (url.startsWith("jar:")) {
			return new URL(url.substring(4, url.indexOf("!/")));
		}
		return new URL(url.substring(0, url.length() - resource.length()));
	}

	private Object call(String method, Object... args) {
		try {
			for (java.lang.reflect.Method m : client.getClass().getMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					return m.invoke(client, args);
				}
			}
			throw new IllegalArgumentException(method);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
		}
	}

	/** Joins a room (e.g. center1@bolaawcenter.localhost) as its username, without history. */
	public void join(String roomJid) {
		call("join", roomJid);
	}

	/** Accepts every file sent to this client by XMPP file transfer into dir. */
	public void acceptFiles(java.io.File dir) {
		dir.mkdirs();
		call("acceptFiles", dir.getAbsolutePath());
	}

	/** Offers a file to a full JID (user@localhost/resource) by XMPP file transfer, described as the app does. */
	public void sendFile(String toFullJid, java.io.File file, String description) {
		call("sendFile", toFullJid, file.getAbsolutePath(), description);
	}

	/** Sends to a user name ("alice") as a chat, or to a room JID (with "@") as groupchat; the message's id. */
	public String send(String to, String body, int msgType) {
		return (String) call("send", to, body, msgType);
	}

	/** Every message it has received so far, in order. */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> received() {
		return (List<Map<String, Object>>) call("received");
	}

	/** The first received message that matches, or null (use with Device.waitFor). */
	public Map<String, Object> first(Predicate<Map<String, Object>> match) {
		return received().stream().filter(match).findFirst().orElse(null);
	}

	/** The first received message with this body, or null. */
	public Map<String, Object> withBody(String body) {
		return first(m -> body.equals(m.get("body")));
	}

	/** How many pushes it has received so far (a position for push). */
	public int mark() {
		return ((List<?>) call("pushes")).size();
	}

	/** The text (BlJSON) of the latest push of this name it received after position from, or null. */
	@SuppressWarnings("unchecked")
	public String push(String name, int from) {
		List<String[]> pushes = (List<String[]>) call("pushes");
		String last = null;
		for (String[] push : pushes.subList(from, pushes.size())) {
			last = name.equals(push[0]) ? push[1] : last;
		}
		return last;
	}

	public void close() {
		call("close");
	}
}
