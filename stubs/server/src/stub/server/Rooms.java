// Stand-in for the app's backend: rooms of centers, groups and teams (members, names, permissions, deleted chats,
// the center's people lists).
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.State.Room;
import stub.server.State.User;

final class Rooms {
	private Rooms() {
	}

	static Object handle(Http.Req r) {
		State st = Main.st;
		BlJson in = r.json();
		synchronized (st) {
			switch (r.type()) {
			case "getAllGroup": {
				List<Object> ids = new ArrayList<>(), names = new ArrayList<>();
				for (Room room : st.rooms.values())
					if (room.type.equals("group")) {
						ids.add(room.id);
						names.add(room.name);
					}
				return new BlJson().list("groupIDs", ids).list("groupNames", names);
			}
			case "getAllCenter": {
				List<Object> ids = new ArrayList<>(), names = new ArrayList<>();
				for (Room room : st.rooms.values())
					if (room.type.equals("center")) {
						ids.add(room.id);
						names.add(room.name);
					}
				return new BlJson().list("centerIDs", ids).list("centerNames", names);
			}
			case "getGroupMembers": {
				Room room = st.rooms.get("group" + r.p("group_id"));
				Set<String> m = room == null ? new LinkedHashSet<>() : st.members(room);
				return m.isEmpty() ? new BlJson().put("result", "false") : new BlJson().put("result", "true").list("usernames", m);
			}
			case "getRoomMember": {
				Room room = find(st, r.p("roomID"));
				Set<String> m = room == null ? new LinkedHashSet<>() : st.members(room);
				return m.isEmpty() ? new BlJson().put("result", "false") : new BlJson().put("result", "true").list("usernames", m);
			}
			case "getRoomMembers":
				return members(st, st.rooms.get(r.p("roomName")));
			case "setRoomInfo": {
				Room room = st.rooms.get(in.s("roomName"));
				if (room == null || in.s("naturalName").isEmpty())
					return new BlJson().put("result", "false");
				room.name = in.s("naturalName");
				Main.changed();
				return new BlJson().put("result", "true");
			}
			case "getCenterMsgType":
				return Users.permissions(st, "center", r.p("username"));
			case "getGroupMsgType":
				return Users.permissions(st, "group", r.p("username"));
			case "getChatMsgType":
				return Users.permissions(st, "chat", r.p("username"));
			case "setDelChat": {
				String receiver = in.s("receiver"), sender = in.s("sender");
				st.delChats.computeIfAbsent(receiver, k -> new LinkedHashSet<>()).add(sender);
				Main.changed();
				Main.xmpp.push(receiver, "delChat", new BlJson().put("result", "true").put("senders", sender), null);
				return new BlJson().put("result", "true");
			}
			case "getDelChat": {
				Set<String> s = st.delChats.get(r.p("username"));
				return s == null || s.isEmpty() ? new BlJson().put("result", "false")
						: new BlJson().put("result", "true").list("senders", s);
			}
			case "overDelChat": {
				Set<String> s = st.delChats.get(in.s("receiver"));
				if (s != null)
					s.remove(in.s("sender"));
				Main.changed();
				return new BlJson().put("result", "true");
			}
			case "Movable":
			case "List":
				return people(st, r.type(), r.p("username"), r.p("center_id"));
			default:
				return new BlJson().put("result", "false");
			}
		}
	}

	private static Room find(State st, String idOrName) {
		Room room = st.rooms.get(idOrName);
		if (room != null)
			return room;
		for (Room x : st.rooms.values())
			if (String.valueOf(x.id).equals(idOrName))
				return x;
		return null;
	}

	private static BlJson members(State st, Room room) {
		if (room == null)
			return new BlJson().put("result", "false");
		Set<String> all = st.members(room);
		if (all.isEmpty())
			return new BlJson().put("result", "false");
		List<Object> names = new ArrayList<>(), users = new ArrayList<>(), nicks = new ArrayList<>(), avatars = new ArrayList<>(),
				times = new ArrayList<>();
		for (String m : all) {
			User u = st.users.get(m);
			names.add(room.roomName());
			users.add(m);
			nicks.add(u == null ? m : u.name());
			avatars.add(u == null ? "" : u.get("avatar"));
			times.add(room.createTime);
		}
		BlJson j = new BlJson().put("result", "true").list("roomNames", names).list("usernames", users).list("nicknames", nicks)
				.list("avatars", avatars);
		for (String flag : State.MEMBER_FLAGS) {
			List<Object> col = new ArrayList<>();
			for (String m : all) {
				Map<String, String> own = room.flags.get(m);
				String def = flag.startsWith("close_") || flag.equals("hide_in_member") ? "0" : "1";
				col.add(own != null && own.containsKey(flag) ? own.get(flag) : def);
			}
			j.list(flag + "s", col);
		}
		return j.list("create_times", times);
	}

	/** The people of a center other than the asker: Movable (those with an avatar, for the carousel) or List. */
	private static BlJson people(State st, String type, String asker, String centerId) {
		List<User> list = new ArrayList<>();
		for (User u : st.users.values())
			if (!u.username.equals(asker) && String.valueOf(u.num("centerid")).equals(centerId) && u.num("locked") == 0
					&& (type.equals("List") || !u.get("avatar").isEmpty()))
				list.add(u);
		BlJson j = new BlJson();
		if (type.equals("List")) {
			if (list.isEmpty())
				return j.put("result", "no");
			j.put("result", "true");
		}
		String[][] cols = { { "usernames", "username" }, { "names", "name" }, { "borns", "born" }, { "citys", "city" },
				{ "intros", "intro" }, { "avatars", "avatar" } };
		String[][] more = { { "maritals", "marital" }, { "levels", "level" }, { "sports", "sport" }, { "countrys", "country" },
				{ "addresss", "address" } };
		for (String[][] set : type.equals("List") ? new String[][][] { cols, more } : new String[][][] { cols })
			for (String[] c : set) {
				List<Object> col = new ArrayList<>();
				for (User u : list)
					col.add(c[1].equals("username") ? u.username
							: State.U_INT.contains(c[1]) ? String.valueOf(u.num(c[1])) : u.get(c[1]));
				j.list(c[0], col);
			}
		return j;
	}
}
