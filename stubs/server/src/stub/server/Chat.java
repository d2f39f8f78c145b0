// Stand-in for the app's backend: the message store (mailboxes with offline and leak look-ups) and the chat
// endpoints (ChatPlugin/chat, ChatServlet/chat getOffLineChats, BlComm GET_CHATS_FOR_MESSAGEID).
package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stub.server.State.Entry;
import stub.server.State.Msg;
import stub.server.State.Room;
import stub.server.State.User;

final class Chat {
	/** Page size of getOffLineChats (sent as OfflineMsgNum at login) and ids the client lists per leak call. */
	static final int OFFLINE_PAGE = 50, LEAK_IDS = 20;

	private final State st;

	Chat(State st) {
		this.st = st;
	}

	/** Keeps a message in the sender's and each recipient's mailbox and delivers it to whoever is connected. */
	void store(Msg m, Collection<String> recipients, Xmpp.Session from) {
		Entry own = new Entry();
		own.m = m;
		own.delivered = true;
		List<Entry> out = new ArrayList<>();
		List<String> to = new ArrayList<>();
		synchronized (st) {
			st.mail(m.from).add(own);
			for (String r : recipients) {
				if (r.equals(m.from) || !st.users.containsKey(r))
					continue;
				Entry e = new Entry();
				e.m = m;
				e.inOrOut = 1;
				st.mail(r).add(e);
				out.add(e);
				to.add(r);
			}
		}
		if (m.type.equals("groupchat"))
			Main.xmpp.deliverLive(m.from, own); // the room echoes the sender's own message
		for (int i = 0; i < out.size(); i++)
			if (Main.xmpp.deliverLive(to.get(i), out.get(i)))
				synchronized (st) {
					out.get(i).delivered = true;
				}
		Main.changed();
	}

	// ---- ChatPlugin/chat ----

	Object plugin(Http.Req r) {
		BlJson in = r.json();
		switch (r.type()) {
		case "getUserAllRooms":
			return rooms(r.p("username"));
		case "setLastMsgID": {
			String u = Xmpp.Jid.local(in.s("userJID"));
			synchronized (st) {
				User user = st.users.get(u);
				if (user != null)
					user.lastMsgId = in.s("lastMsgID");
			}
			Main.changed();
			return new BlJson().put("result", "true");
		}
		case "delMsgForMsgID": {
			String id = in.s("messageID");
			synchronized (st) {
				for (List<Entry> box : st.mail.values())
					box.removeIf(e -> e.m.id.equals(id));
			}
			Main.changed();
			return new BlJson().put("result", "true");
		}
		case "retractMsg":
			return retract(in);
		case "SendFileMsg": {
			String jid = in.s("accpetJID");
			BlJson push = new BlJson().put("accpet_id", in.s("accpet_id")).put("message_id", in.s("message_id"))
					.put("transfer_state", in.i("transfer_state"));
			Xmpp.Session target = Main.xmpp.byJid(jid);
			if (target != null)
				target.push("SendFileMsg", push);
			else
				Main.xmpp.push(Xmpp.Jid.local(jid), "SendFileMsg", push, null);
			return new BlJson().put("result", "true");
		}
		case "sendVideoChat":
			return videoChat(in);
		default:
			return new BlJson().put("result", "false");
		}
	}

	private BlJson rooms(String username) {
		BlJson out = new BlJson();
		List<Object> ids = new ArrayList<>(), names = new ArrayList<>(), jids = new ArrayList<>(), natural = new ArrayList<>(),
				avatars = new ArrayList<>();
		synchronized (st) {
			for (Room room : st.roomsOf(username)) {
				ids.add(room.id);
				names.add(room.roomName());
				jids.add(room.jid());
				natural.add(room.name);
				avatars.add(room.avatar);
			}
		}
		if (ids.isEmpty())
			return out.put("result", "false");
		return out.put("result", "true").list("roomIDs", ids).list("roomNames", names).list("roomJids", jids)
				.list("naturalNames", natural).list("roomAvatars", avatars);
	}

	private BlJson retract(BlJson in) {
		String id = in.s("messageID"), who = in.s("username");
		Msg m = null;
		Set<String> others = new LinkedHashSet<>();
		synchronized (st) {
			for (Entry e : st.mail(who))
				if (e.m.id.equals(id) && e.inOrOut == 0)
					m = e.m;
			if (m == null)
				return new BlJson().put("result", "false");
			m.msgType = in.i("msgType");
			for (String[] p : m.props)
				if (p[0].equals("msgType"))
					p[2] = String.valueOf(m.msgType);
			if (m.type.equals("groupchat")) {
				Room room = st.rooms.get(m.to);
				if (room != null)
					others.addAll(st.members(room));
			} else
				others.add(m.to);
			others.remove(who);
		}
		Main.changed();
		BlJson push = new BlJson().put("messageID", id).put("msgType", m.msgType);
		for (String o : others)
			Main.xmpp.push(o, "Retract", push, null);
		return new BlJson().put("result", "true");
	}

	/**
	 * Video-call signalling: an invite (100) gets a call id and reaches the invited users who are online; every other order
	 * reaches the call's other users. The reply carries the server time and, for an invite, who is offline.
	 */
	private BlJson videoChat(BlJson in) {
		int order = in.i("vChatOrder");
		String sender = in.s("sender");
		BlJson out = new BlJson();
		for (Map.Entry<String, String> e : in.map().entrySet())
			out.put(e.getKey(), e.getValue());
		out.put("nowTime", System.currentTimeMillis());
		List<String> users = new ArrayList<>();
		for (String u : in.s("chatUser").split(","))
			if (!u.trim().isEmpty() && !u.trim().equals(sender))
				users.add(u.trim());
		if (order == 100) {
			List<String> online = new ArrayList<>(), offline = new ArrayList<>();
			for (String u : users)
				(Main.xmpp.online(u) ? online : offline).add(u);
			synchronized (st) {
				out.put("vChatID", "v" + st.next());
			}
			out.put("vChatOffLineUser", String.join(",", offline));
			out.put("result", String.valueOf(!online.isEmpty()));
			for (String u : online)
				Main.xmpp.push(u, "VideoChat", out, null);
			return out;
		}
		out.put("vChatOffLineUser", "");
		out.put("result", "false");
		for (String u : users)
			Main.xmpp.push(u, "VideoChat", out, null);
		return out;
	}

	// ---- ChatServlet/chat: getOffLineChats (JSON) ----

	Object servlet(Http.Req r) {
		if (!"getOffLineChats".equals(r.type()))
			return new Http.Reply("application/json; charset=UTF-8", "[]");
		JSONObject q = JSONObject.parseObject(r.p("jsonStr"));
		String username = q.getString("username");
		long begin = q.getLongValue("begin_msg_time");
		long end = q.getLongValue("end_msg_time");
		Set<String> have = new HashSet<>();
		String ids = q.getString("msgIDs");
		if (ids != null && !ids.isEmpty())
			have.addAll(Arrays.asList(ids.split(",")));
		JSONArray arr = new JSONArray();
		synchronized (st) {
			List<Entry> box = st.mail(username);
			for (Entry e : box) {
				if (arr.size() >= OFFLINE_PAGE)
					break;
				if (begin == 0) {
					if (e.delivered)
						continue;
					e.delivered = true;
				} else if (e.m.time <= begin || (end > 0 && e.m.time > end) || have.contains(e.m.id))
					continue;
				arr.add(item(username, e, begin > 0));
			}
		}
		Main.changed();
		return new Http.Reply("application/json; charset=UTF-8", arr.toJSONString());
	}

	private JSONObject item(String username, Entry e, boolean leak) {
		Msg m = e.m;
		boolean room = m.type.equals("groupchat");
		String chatName = room || e.inOrOut == 0 ? m.to : m.from;
		JSONObject o = new JSONObject(true);
		o.put("chatType", m.chatType);
		o.put("chatName", chatName);
		o.put("username", room ? m.from : chatName);
		Room r = room ? st.rooms.get(m.to) : null;
		User peer = st.users.get(chatName);
		o.put("nickname", r != null ? r.name : peer != null ? peer.name() : chatName);
		o.put("msg", m.body);
		o.put("sendDate", String.valueOf(m.time));
		o.put("inOrOut", e.inOrOut);
		o.put("whos", username);
		o.put("flag", e.inOrOut == 1 ? 1 : 0);
		o.put("msgType", m.msgType);
		o.put("message_id", m.id);
		o.put("leak", leak);
		return o;
	}

	// ---- BlComm GET_CHATS_FOR_MESSAGEID ----

	/** Sends again, delayed, what the user's mailbox holds after messageID (or after the last id the app reported). */
	BlJson chatsAfter(Xmpp.Session s, BlJson in) {
		List<Entry> after = new ArrayList<>();
		synchronized (st) {
			List<Entry> box = st.mail(s.user);
			User u = st.users.get(s.user);
			int at = indexOf(box, in.s("messageID"));
			if (at < 0 && u != null)
				at = indexOf(box, u.lastMsgId);
			if (at >= 0)
				after.addAll(box.subList(at + 1, box.size()));
			for (Entry e : after)
				e.delivered = true;
		}
		if (after.isEmpty())
			return new BlJson().put("result", "false").put("lastMsgID", "");
		s.afterReply = () -> Main.xmpp.resend(s, after);
		return new BlJson().put("result", "true").put("lastMsgID", after.get(after.size() - 1).m.id);
	}

	private static int indexOf(List<Entry> box, String id) {
		if (id == null || id.isEmpty())
			return -1;
		for (int i = box.size() - 1; i >= 0; i--)
			if (box.get(i).m.id.equals(id))
				return i;
		return -1;
	}
}
