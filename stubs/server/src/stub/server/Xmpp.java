// Stand-in for the app's backend: the XMPP server for the domain "localhost" (SASL PLAIN login, roster, presence,
// chat and room messages with offline storage, rooms, iq routing, the BlComm IQ and the push IQs).
package stub.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import stub.server.State.Entry;
import stub.server.State.Msg;
import stub.server.State.Room;
import stub.server.State.User;

final class Xmpp {
	static final String DOMAIN = "localhost";
	static final String PROPS_NS = "http://www.jivesoftware.com/xmlns/xmpp/properties";
	private static final String CLOSE = "\u0000close";

	private final State st;
	private final int port;
	private ServerSocket server;
	private final List<Session> sessions = new CopyOnWriteArrayList<>();
	private final AtomicLong counter = new AtomicLong();

	Xmpp(State st, int port) {
		this.st = st;
		this.port = port;
	}

	void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(Main.ADDRESS, port));
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Session se = new Session(s);
					sessions.add(se);
					se.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "xmpp-accept");
		t.setDaemon(true);
		t.start();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// ignore
		}
		for (Session s : sessions)
			s.close();
	}

	// ---- queries and pushes used by the HTTP side ----

	List<Session> sessionsOf(String username) {
		List<Session> l = new ArrayList<>();
		for (Session s : sessions)
			if (s.bound && username.equals(s.user))
				l.add(s);
		return l;
	}

	boolean online(String username) {
		return !sessionsOf(username).isEmpty();
	}

	/** Full JID of the user's latest session, "" when offline. */
	String fullJid(String username) {
		List<Session> l = sessionsOf(username);
		return l.isEmpty() ? "" : l.get(l.size() - 1).jid();
	}

	Session byJid(String fullJid) {
		for (Session s : sessions)
			if (s.bound && s.jid().equals(fullJid))
				return s;
		return null;
	}

	/** Sends the push to every session of the user but the one bound with exceptResource (may be null). */
	void push(String username, String name, BlJson body, String exceptResource) {
		for (Session s : sessionsOf(username))
			if (exceptResource == null || !exceptResource.equals(s.resource))
				s.push(name, body);
	}

	/** Sends a stored message to every session of its owner that can take it now; returns true when one did. */
	boolean deliverLive(String username, Entry e) {
		boolean done = false;
		for (Session s : sessionsOf(username)) {
			if (e.m.type.equals("groupchat") && !s.joined.containsKey(e.m.to))
				continue;
			s.send(stanza(e, s.jid(), false));
			done = true;
		}
		return done;
	}

	/** Sends messages of the user's mailbox again, delayed, to one session (BlComm GET_CHATS_FOR_MESSAGEID). */
	void resend(Session s, List<Entry> list) {
		for (Entry e : list)
			s.send(stanza(e, s.jid(), true));
	}

	/** The message stanza of a mailbox entry for the given recipient JID, with the delay mark when replayed. */
	Xml stanza(Entry e, String to, boolean delayed) {
		Msg m = e.m;
		Xml x = new Xml("message").attr("id", m.id).attr("to", to).attr("type", m.type);
		if (m.type.equals("groupchat"))
			x.attr("from", st.rooms.get(m.to).jid() + "/" + m.from);
		else
			x.attr("from", (e.inOrOut == 0 ? m.to : m.from) + "@" + DOMAIN);
		x.leaf("body", m.body);
		Xml props = new Xml("properties").attr("xmlns", PROPS_NS);
		for (String[] p : m.props)
			if (!delayed || !(p[0].equals("InOrOut") || p[0].equals("stateType")))
				prop(props, p[0], p[1], p[2]);
		if (delayed) {
			prop(props, "InOrOut", "integer", String.valueOf(e.inOrOut));
			prop(props, "stateType", "integer", "0");
		}
		if (!props.nodes.isEmpty())
			x.add(props);
		if (delayed) {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			x.add(new Xml("x").attr("xmlns", "jabber:x:delay").attr("from", DOMAIN).attr("stamp", f.format(new Date(m.time))));
		}
		return x;
	}

	private static void prop(Xml props, String name, String type, String value) {
		Xml p = props.add(new Xml("property"));
		p.leaf("name", name);
		p.add(new Xml("value")).attr("type", type).text(value);
	}

	// ---- one client connection ----

	final class Session {
		final Socket sock;
		final String id = "s" + counter.incrementAndGet();
		private final BlockingQueue<String> out = new LinkedBlockingQueue<>();
		volatile boolean authed, bound, available, replayed;
		volatile String user, resource;
		/** Rooms joined: room name -> nick. */
		final Map<String, String> joined = new LinkedHashMap<>();
		/** Work a BlComm action leaves for after its reply went out. */
		Runnable afterReply;

		Session(Socket sock) {
			this.sock = sock;
		}

		String jid() {
			return user + "@" + DOMAIN + "/" + resource;
		}

		void start() {
			Thread w = new Thread(this::writeLoop, "xmpp-out-" + id);
			w.setDaemon(true);
			w.start();
			Thread r = new Thread(this::readLoop, "xmpp-in-" + id);
			r.setDaemon(true);
			r.start();
		}

		void send(Object xml) {
			out.add(xml.toString());
		}

		void push(String name, BlJson body) {
			if (!bound)
				return;
			Xml iq = new Xml("iq").attr("type", "result").attr("from", DOMAIN).attr("to", jid())
					.attr("id", "push-" + counter.incrementAndGet());
			iq.add(new Xml("push")).attr("xmlns", "com:bolaaw:push").leaf(name, body.toString());
			send(iq);
		}

		void close() {
			out.add(CLOSE);
			try {
				sock.shutdownInput();
			} catch (IOException e) {
				// ignore
			}
		}

		private void writeLoop() {
			try (OutputStream os = sock.getOutputStream()) {
				while (true) {
					String s = out.take();
					if (s == CLOSE) {
						os.write("</stream:stream>".getBytes(StandardCharsets.UTF_8));
						os.flush();
						break;
					}
					os.write(s.getBytes(StandardCharsets.UTF_8));
					if (out.isEmpty())
						os.flush();
				}
			} catch (IOException | InterruptedException e) {
				// connection gone
			} finally {
				try {
					sock.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}

		private void readLoop() {
			try {
				Xml.StreamReader r = new Xml.StreamReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
				Xml el;
				while ((el = r.next()) != null) {
					if (el.name.endsWith("stream")) {
						openStream();
						continue;
					}
					try {
						handle(el);
					} catch (RuntimeException e) {
						Main.log("xmpp: error handling " + el + ": " + e);
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				// connection gone
			} finally {
				gone();
			}
		}

		private void gone() {
			if (!sessions.remove(this))
				return;
			out.add(CLOSE);
			if (!bound)
				return;
			synchronized (st) {
				User u = st.users.get(user);
				if (u != null)
					u.lastSeen = System.currentTimeMillis();
			}
			for (String room : new ArrayList<>(joined.keySet()))
				leaveRoom(room);
			if (available)
				broadcastPresence(new Xml("presence").attr("type", "unavailable"));
		}

		private void openStream() {
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\" "
					+ "xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + DOMAIN + "\" id=\"" + id
					+ "\" version=\"1.0\">");
			if (!authed)
				send("<stream:features><mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism>"
						+ "</mechanisms></stream:features>");
			else
				send("<stream:features><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/>"
						+ "<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/></stream:features>");
		}

		private void handle(Xml el) {
			if (el.name.equals("auth")) {
				auth(el);
				return;
			}
			if (!authed || (!bound && !isBind(el))) {
				if (el.name.equals("iq") && isRequest(el))
					send(error(el, "auth", "not-authorized"));
				return;
			}
			switch (el.name) {
			case "iq":
				iq(el);
				break;
			case "message":
				message(el);
				break;
			case "presence":
				presence(el);
				break;
			default:
				break;
			}
		}

		private boolean isBind(Xml el) {
			return el.name.equals("iq") && el.child("bind", "urn:ietf:params:xml:ns:xmpp-bind") != null;
		}

		// ---- login ----

		private void auth(Xml el) {
			String user = null;
			boolean ok = false;
			if ("PLAIN".equals(el.attr("mechanism"))) {
				try {
					String[] p = new String(Base64.getDecoder().decode(el.text().trim()), StandardCharsets.UTF_8).split("\u0000", -1);
					if (p.length == 3) {
						user = p[1].contains("@") ? p[1].substring(0, p[1].indexOf('@')) : p[1];
						synchronized (st) {
							User u = st.users.get(user);
							ok = u != null && u.password.equals(p[2]) && u.num("locked") != 1;
						}
					}
				} catch (IllegalArgumentException e) {
					ok = false;
				}
			}
			if (ok) {
				authed = true;
				this.user = user;
				send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
			} else
				send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
		}

		private void bind(Xml iq) {
			String res = iq.first().childText("resource");
			if (res == null || res.trim().isEmpty())
				res = "stand-in-" + counter.incrementAndGet();
			for (Session s : sessionsOf(user)) {
				if (s == this)
					continue;
				if (s.resource.equals(res)) {
					s.send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error>");
					s.close();
				} else
					s.push("OtherLogin", new BlJson().put("username", user).put("resource", res));
			}
			resource = res;
			bound = true;
			Xml r = result(iq);
			r.add(new Xml("bind")).attr("xmlns", "urn:ietf:params:xml:ns:xmpp-bind").leaf("jid", jid());
			send(r);
		}

		// ---- iq ----

		private void iq(Xml el) {
			String to = el.attr("to");
			if (to != null && !to.equals(DOMAIN) && !to.equals(user + "@" + DOMAIN)) {
				String domain = Jid.domain(to);
				if (domain.startsWith("bolaaw")) {
					mucIq(el, to);
					return;
				}
				if (DOMAIN.equals(domain) && !Jid.resource(to).isEmpty()) {
					Session target = byJid(to);
					if (target != null) {
						Xml fwd = el.copy();
						fwd.attrs.put("from", jid());
						target.send(fwd);
					} else if (isRequest(el))
						send(error(el, "cancel", "service-unavailable"));
					return;
				}
				if (isRequest(el))
					send(error(el, "cancel", "service-unavailable"));
				return;
			}
			if (!isRequest(el))
				return;
			Xml q = el.first();
			String ns = q == null ? "" : q.ns();
			switch (ns == null ? "" : ns) {
			case "urn:ietf:params:xml:ns:xmpp-bind":
				bind(el);
				break;
			case "urn:ietf:params:xml:ns:xmpp-session":
			case "urn:xmpp:ping":
				send(result(el));
				break;
			case "jabber:iq:roster":
				roster(el);
				break;
			case "jabber:iq:register":
				register(el);
				break;
			case "com:bolaaw:blcomm":
				blcomm(el);
				break;
			case "http://jabber.org/protocol/disco#info": {
				Xml r = result(el);
				Xml rq = r.add(new Xml("query")).attr("xmlns", ns);
				rq.add(new Xml("identity")).attr("category", "server").attr("type", "im").attr("name", "stand-in");
				for (String f : new String[] { "http://jabber.org/protocol/disco#info", "http://jabber.org/protocol/disco#items",
						"urn:xmpp:ping", "jabber:iq:register", "jabber:iq:roster" })
					rq.add(new Xml("feature")).attr("var", f);
				send(r);
				break;
			}
			case "http://jabber.org/protocol/disco#items": {
				Xml r = result(el);
				Xml rq = r.add(new Xml("query")).attr("xmlns", ns);
				for (String t : new String[] { "group", "center", "team" })
					rq.add(new Xml("item")).attr("jid", "bolaaw" + t + "." + DOMAIN).attr("name", t + " rooms");
				send(r);
				break;
			}
			default:
				send(error(el, "cancel", "feature-not-implemented"));
			}
		}

		private void roster(Xml el) {
			Xml q = el.first();
			if ("set".equals(el.attr("type"))) {
				for (Xml item : q.children()) {
					String who = Jid.local(item.attr("jid"));
					synchronized (st) {
						User u = st.users.get(user);
						if ("remove".equals(item.attr("subscription")))
							u.roster.remove(who);
						else if (st.users.containsKey(who))
							u.roster.add(who);
					}
				}
				Main.changed();
				send(result(el));
				Xml push = new Xml("iq").attr("type", "set").attr("id", "roster-" + counter.incrementAndGet());
				push.add(rosterQuery());
				for (Session s : sessionsOf(user))
					s.send(push.copy().attr("to", s.jid()));
				return;
			}
			Xml r = result(el);
			r.add(rosterQuery());
			send(r);
		}

		private Xml rosterQuery() {
			Xml q = new Xml("query").attr("xmlns", "jabber:iq:roster");
			synchronized (st) {
				for (String c : contacts()) {
					User u = st.users.get(c);
					q.add(new Xml("item")).attr("jid", c + "@" + DOMAIN).attr("name", u == null ? c : u.name()).attr("subscription", "both");
				}
			}
			return q;
		}

		/** Friends and roster entries of this user. */
		private Set<String> contacts() {
			Set<String> s = new java.util.LinkedHashSet<>();
			synchronized (st) {
				for (State.Friend f : st.friends)
					if (f.username.equals(user))
						s.add(f.friend);
				User u = st.users.get(user);
				if (u != null)
					s.addAll(u.roster);
			}
			return s;
		}

		private void register(Xml el) {
			Xml q = el.first();
			if ("get".equals(el.attr("type"))) {
				Xml r = result(el);
				r.add(new Xml("query")).attr("xmlns", "jabber:iq:register").leaf("username", user).add(new Xml("password"));
				send(r);
				return;
			}
			String name = q.childText("username");
			String pwd = q.childText("password");
			if (q.child("remove") != null || pwd == null || pwd.isEmpty() || (name != null && !name.isEmpty() && !name.equals(user))) {
				send(error(el, "cancel", "not-allowed"));
				return;
			}
			synchronized (st) {
				User u = st.users.get(user);
				u.password = pwd;
				u.editTime = System.currentTimeMillis();
			}
			Main.changed();
			Main.log("password of " + user + " changed to: " + pwd);
			send(result(el));
		}

		private void blcomm(Xml el) {
			Xml q = el.first();
			String type = q.childText("blCommType");
			BlJson in = BlJson.parse(q.childText("JSONValue"));
			BlJson reply = Main.blcomm(this, type == null ? "" : type.trim(), in);
			Xml r = result(el);
			Xml rq = r.add(new Xml("query")).attr("xmlns", "com:bolaaw:blcomm");
			rq.leaf("blCommType", type);
			rq.leaf("JSONValue", reply.toString());
			send(r);
			Runnable after = afterReply;
			afterReply = null;
			if (after != null)
				after.run();
		}

		// ---- rooms ----

		private void mucIq(Xml el, String to) {
			if (!isRequest(el))
				return;
			Xml q = el.first();
			String ns = q == null ? "" : q.ns();
			String domain = Jid.domain(to);
			boolean service = to.indexOf('@') < 0;
			Xml r = result(el);
			if ("http://jabber.org/protocol/disco#items".equals(ns) && service) {
				Xml rq = r.add(new Xml("query")).attr("xmlns", ns);
				synchronized (st) {
					for (Room room : st.rooms.values())
						if (room.jid().endsWith("@" + domain))
							rq.add(new Xml("item")).attr("jid", room.jid()).attr("name", room.name);
				}
				send(r);
				return;
			}
			if ("http://jabber.org/protocol/disco#info".equals(ns)) {
				Xml rq = r.add(new Xml("query")).attr("xmlns", ns);
				if (service) {
					rq.add(new Xml("identity")).attr("category", "conference").attr("type", "text").attr("name", domain);
					rq.add(new Xml("feature")).attr("var", "http://jabber.org/protocol/muc");
					send(r);
					return;
				}
				Room room;
				synchronized (st) {
					room = st.roomByJid(to);
				}
				if (room == null) {
					send(error(el, "cancel", "item-not-found"));
					return;
				}
				rq.add(new Xml("identity")).attr("category", "conference").attr("type", "text").attr("name", room.name);
				rq.add(new Xml("feature")).attr("var", "http://jabber.org/protocol/muc");
				send(r);
				return;
			}
			send(error(el, "cancel", "feature-not-implemented"));
		}

		private void joinRoom(Xml pres, String to) {
			Room room;
			boolean allowed;
			synchronized (st) {
				room = st.roomByJid(to);
				User u = st.users.get(user);
				allowed = room != null && (st.members(room).contains(user) || u.num("roleid") == 10);
			}
			String nick = Jid.resource(to);
			if (!allowed || nick.isEmpty()) {
				Xml err = new Xml("presence").attr("type", "error").attr("from", to).attr("to", jid());
				if (pres.attr("id") != null)
					err.attr("id", pres.attr("id"));
				err.add(new Xml("error")).attr("type", room == null ? "cancel" : "auth")
						.add(new Xml(room == null ? "item-not-found" : "registration-required")).attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
				send(err);
				return;
			}
			String rn = room.roomName();
			boolean first = !joined.containsKey(rn);
			joined.put(rn, nick);
			for (Session s : sessions) {
				if (s == this || !s.bound)
					continue;
				String other = s.joined.get(rn);
				if (other == null)
					continue;
				send(occupant(room.jid() + "/" + other, jid(), null, false));
				if (first)
					s.send(occupant(room.jid() + "/" + nick, s.jid(), null, false));
			}
			send(occupant(room.jid() + "/" + nick, jid(), null, true));
		}

		private void leaveRoom(String rn) {
			String nick = joined.remove(rn);
			if (nick == null)
				return;
			Room room;
			synchronized (st) {
				room = st.rooms.get(rn);
			}
			if (room == null)
				return;
			String from = room.jid() + "/" + nick;
			for (Session s : sessions)
				if (s.bound && s.joined.containsKey(rn))
					s.send(occupant(from, s.jid(), "unavailable", false));
			if (bound && !sock.isClosed())
				send(occupant(from, jid(), "unavailable", true));
		}

		private Xml occupant(String from, String to, String type, boolean self) {
			Xml p = new Xml("presence").attr("from", from).attr("to", to).attr("type", type);
			Xml x = p.add(new Xml("x")).attr("xmlns", "http://jabber.org/protocol/muc#user");
			x.add(new Xml("item")).attr("affiliation", "member").attr("role", type == null ? "participant" : "none");
			if (self)
				x.add(new Xml("status")).attr("code", "110");
			return p;
		}

		// ---- presence ----

		private void presence(Xml el) {
			String to = el.attr("to");
			String type = el.attr("type");
			if (to != null && Jid.domain(to).startsWith("bolaaw")) {
				if ("unavailable".equals(type))
					leaveRoom(Jid.local(to));
				else if (type == null)
					joinRoom(el, to);
				return;
			}
			if (to != null) {
				String who = Jid.local(to);
				if ("subscribe".equals(type)) {
					synchronized (st) {
						if (st.users.containsKey(who)) {
							st.users.get(user).roster.add(who);
							st.users.get(who).roster.add(user);
						}
					}
					Main.changed();
					send(new Xml("presence").attr("type", "subscribed").attr("from", who + "@" + DOMAIN).attr("to", jid()));
				}
				return;
			}
			if ("unavailable".equals(type)) {
				available = false;
				for (String room : new ArrayList<>(joined.keySet()))
					leaveRoom(room);
				broadcastPresence(el);
				return;
			}
			if (type != null)
				return;
			boolean initial = !available;
			available = true;
			broadcastPresence(el);
			if (initial) {
				for (String c : contacts())
					for (Session s : sessionsOf(c))
						if (s.available)
							send(new Xml("presence").attr("from", s.jid()).attr("to", jid()));
			}
			if (!replayed) {
				replayed = true;
				replayOffline();
			}
		}

		private void broadcastPresence(Xml el) {
			for (String c : contacts())
				for (Session s : sessionsOf(c)) {
					Xml p = el.copy();
					p.attrs.put("from", jid());
					p.attrs.put("to", s.jid());
					s.send(p);
				}
		}

		/** Sends the marker and every stored message, or the noDelayChats push when nothing waits. */
		private void replayOffline() {
			List<Entry> pending = new ArrayList<>();
			synchronized (st) {
				for (Entry e : st.mail(user))
					if (!e.delivered) {
						e.delivered = true;
						pending.add(e);
					}
			}
			if (pending.isEmpty()) {
				push("noDelayChats", new BlJson().put("result", "true"));
				return;
			}
			Main.changed();
			Xml marker = new Xml("message").attr("id", pending.get(pending.size() - 1).m.id).attr("from", DOMAIN)
					.attr("to", jid()).attr("type", "chat");
			marker.add(new Xml("body")).text("");
			Xml props = marker.add(new Xml("properties")).attr("xmlns", PROPS_NS);
			prop(props, "msgType", "integer", "0");
			send(marker.toString().replace("<body/>", "<body></body>"));
			for (Entry e : pending)
				send(stanza(e, jid(), true));
		}

		// ---- messages ----

		private void message(Xml el) {
			String to = el.attr("to");
			String type = el.attr("type") == null ? "normal" : el.attr("type");
			if (to == null || type.equals("error"))
				return;
			String body = el.childText("body");
			Msg m = new Msg();
			m.id = el.attr("id") != null ? el.attr("id") : "srv" + counter.incrementAndGet();
			m.from = user;
			m.body = body == null ? "" : body;
			m.time = System.currentTimeMillis();
			m.msgType = 1;
			Xml props = el.child("properties", PROPS_NS);
			if (props != null)
				for (Xml p : props.children()) {
					Xml v = p.child("value");
					String name = p.childText("name");
					if (name == null || v == null)
						continue;
					m.props.add(new String[] { name, v.attr("type") == null ? "string" : v.attr("type"), v.text() });
					if (name.equals("msgType"))
						try {
							m.msgType = Integer.parseInt(v.text().trim());
						} catch (NumberFormatException e) {
							// keep 1
						}
				}
			if (type.equals("groupchat")) {
				Room room;
				Set<String> members = null;
				synchronized (st) {
					room = st.roomByJid(to);
					if (room != null && (joined.containsKey(room.roomName()) || st.members(room).contains(user)
							|| st.users.get(user).num("roleid") == 10))
						members = st.members(room);
				}
				m.type = "groupchat";
				m.to = room == null ? Jid.local(to) : room.roomName();
				String d = Jid.domain(to);
				m.chatType = d.startsWith("bolaawcenter") ? 5 : d.startsWith("bolaawteam") ? 3 : 4;
				if (members == null) // refused, but still acknowledged below: the app waits for the receipt of every message
					send(errorMessage(el, room == null ? "item-not-found" : "forbidden"));
				else
					Main.chat.store(m, members, this);
			} else {
				String peer = Jid.local(to);
				boolean known;
				synchronized (st) {
					known = DOMAIN.equals(Jid.domain(to)) && st.users.containsKey(peer);
				}
				if (!known) {
					send(errorMessage(el, "item-not-found"));
					if (body == null)
						return;
				}
				m.type = "chat";
				m.to = peer;
				m.chatType = 0;
				if (known) {
					if (body == null) { // chat states and the like: passed on, not kept
						Xml fwd = el.copy();
						fwd.attrs.put("from", jid());
						for (Session s : sessionsOf(peer))
							s.send(fwd.copy().attr("to", s.jid()));
						return;
					}
					Main.chat.store(m, java.util.Collections.singleton(peer), this);
				}
			}
			if (body != null)
				push("SendMsgSuccess", new BlJson().put("message_id", m.id).put("sendDate", m.time).put("chatType", m.chatType)
						.put("chatName", m.to).put("username", user).put("inOrOut", 0).put("whos", user)
						.put("msgType", m.msgType).put("msg", m.body));
		}

		private Xml errorMessage(Xml el, String condition) {
			Xml e = new Xml("message").attr("type", "error").attr("from", el.attr("to")).attr("to", jid()).attr("id", el.attr("id"));
			e.add(new Xml("error")).attr("type", "cancel").add(new Xml(condition)).attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
			return e;
		}
	}

	// ---- helpers ----

	private static boolean isRequest(Xml iq) {
		String t = iq.attr("type");
		return "get".equals(t) || "set".equals(t);
	}

	private static Xml result(Xml iq) {
		Xml r = new Xml("iq").attr("type", "result").attr("id", iq.attr("id"));
		if (iq.attr("to") != null)
			r.attr("from", iq.attr("to"));
		return r;
	}

	private static Xml error(Xml iq, String type, String condition) {
		Xml r = new Xml("iq").attr("type", "error").attr("id", iq.attr("id"));
		if (iq.attr("to") != null)
			r.attr("from", iq.attr("to"));
		for (Xml c : iq.children())
			r.add(c.copy());
		r.add(new Xml("error")).attr("type", type).add(new Xml(condition)).attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
		return r;
	}

	static final class Jid {
		static String local(String jid) {
			if (jid == null)
				return "";
			int at = jid.indexOf('@');
			int sl = jid.indexOf('/');
			if (at < 0 || (sl >= 0 && sl < at))
				return "";
			return jid.substring(0, at);
		}

		static String domain(String jid) {
			if (jid == null)
				return "";
			int at = jid.indexOf('@');
			int sl = jid.indexOf('/', at + 1);
			return jid.substring(at + 1, sl < 0 ? jid.length() : sl);
		}

		static String resource(String jid) {
			if (jid == null)
				return "";
			int at = jid.indexOf('@');
			int sl = jid.indexOf('/', at + 1);
			return sl < 0 ? "" : jid.substring(sl + 1);
		}
	}
}
