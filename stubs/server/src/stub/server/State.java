// Stand-in for the app's backend: everything it keeps (accounts, rooms, friends, messages, records, files' metadata),
// read first from the data file and optionally saved to a state folder.
package stub.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Profile fields read as numbers by the client (everything else is text). */
	static final List<String> U_INT = Arrays.asList("centerid", "groupid", "insideid", "sex", "city", "roleid", "address",
			"height", "weight", "constellation", "nation", "origin", "marital", "level", "salary", "education", "profession",
			"house", "car", "isSmoke", "isDrink", "howMarital", "isChildren", "wantChildren", "character", "country", "shape",
			"sport", "born_address", "houseword", "pet", "temper", "locked", "closeInfo", "score");
	static final List<String> U_STR = Arrays.asList("name", "frist_name", "last_name", "username", "born", "avatar", "intro",
			"mobile", "email", "happyValue", "viptime", "goal", "whatdo", "movie", "music", "id_card_num", "call_time");
	/** Message-permission keys (P), 1 = allowed. */
	static final List<String> PERMS = Arrays.asList("text", "goal", "happy", "plan", "abo12", "results", "thinking", "img",
			"voice", "img_text", "forward", "del_chat", "see_info", "inside", "sport", "vchat_voice", "vchat_video", "family",
			"water", "earth", "space", "learn", "sendfile", "media", "lecture", "quiet", "meditation");
	static final List<String> MEMBER_FLAGS = Arrays.asList("can_chat", "send_video", "hide_in_member", "can_see_info",
			"close_info", "can_see_abo", "close_abo", "share_story");
	static final List<String> FRIEND_FLAGS = Arrays.asList("hide_friend", "can_chat", "send_video", "see_him", "see_target",
			"see_happy", "see_plan", "see_abo", "see_result", "see_thinking", "ic_note", "inside_note", "close_me");

	static final class User implements Serializable {
		private static final long serialVersionUID = 1L;
		String username, password, apps = "HappyHome";
		final Map<String, String> f = new LinkedHashMap<>();
		final Set<String> roster = new LinkedHashSet<>();
		final List<String> modules = new ArrayList<>();
		final List<String[]> vip = new ArrayList<>(); // plate, begin, end
		final Map<String, Map<String, String>> perms = new HashMap<>(); // scope -> overrides
		long createTime, editTime, lastSeen;
		String lastResource = "", lastMsgId = "";

		/** Whether the user's apps include this one. */
		boolean allows(String app) {
			return Arrays.asList(apps.split(",")).contains(app);
		}

		String get(String k) {
			String v = f.get(k);
			return v == null ? (U_INT.contains(k) ? "0" : "") : v;
		}

		int num(String k) {
			try {
				return Integer.parseInt(get(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		String name() {
			String n = get("name");
			return n.isEmpty() ? username : n;
		}
	}

	static final class Room implements Serializable {
		private static final long serialVersionUID = 1L;
		String type; // group, center, team
		int id;
		String name = "", avatar = "";
		final Set<String> members = new LinkedHashSet<>();
		final Map<String, Map<String, String>> flags = new HashMap<>(); // member -> flag overrides
		long createTime;

		String roomName() {
			return type + id;
		}

		String jid() {
			return roomName() + "@bolaaw" + type + ".localhost";
		}

		int chatType() {
			return type.equals("team") ? 3 : type.equals("group") ? 4 : 5;
		}
	}

	static final class Friend implements Serializable {
		private static final long serialVersionUID = 1L;
		long id;
		String username, friend;
		final Map<String, String> flags = new HashMap<>();
		long createTime;
	}

	/** One chat message as it went over the wire. */
	static final class Msg implements Serializable {
		private static final long serialVersionUID = 1L;
		String id, from, to, type, body;
		int chatType, msgType;
		long time;
		final List<String[]> props = new ArrayList<>(); // name, type, value
	}

	/** A message in one user's mailbox: inOrOut 1 received, 0 sent by that user. */
	static final class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		Msg m;
		int inOrOut;
		boolean delivered;
	}

	/** A personal record: goal, plan, abo, think, result, icnote or insidenote. */
	static final class Rec implements Serializable {
		private static final long serialVersionUID = 1L;
		long id;
		String kind, username, content, extra = "", token = "", createTime, editTime;
	}

	static final class Photo implements Serializable {
		private static final long serialVersionUID = 1L;
		long id;
		String username, title = "", content = "", filePath, time = "";
		int type;
	}

	static final class Happy implements Serializable {
		private static final long serialVersionUID = 1L;
		long id, time;
		String kind, username; // kind hb, hv or yx
		final Map<String, String> v = new LinkedHashMap<>();
	}

	static final class Team implements Serializable {
		private static final long serialVersionUID = 1L;
		int id, state;
		String name = "", createUser, shareUser = "", shareGroup = "", editUser;
		long createTime, editTime, refreshTime;
		final Set<String> gone = new LinkedHashSet<>(); // users who acknowledged its deletion
	}

	static final class Todo implements Serializable {
		private static final long serialVersionUID = 1L;
		int id, teamId, state;
		String createUser, content = "", editUser;
		final List<String> openUsers = new ArrayList<>();
		final Set<String> readers = new LinkedHashSet<>();
		final Set<String> gone = new LinkedHashSet<>();
		long createTime, editTime, refreshTime;
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Room> rooms = new LinkedHashMap<>(); // by room name
	final List<Friend> friends = new ArrayList<>();
	final Map<String, List<Entry>> mail = new HashMap<>();
	final List<Rec> recs = new ArrayList<>();
	final List<Photo> photos = new ArrayList<>();
	final List<Happy> happy = new ArrayList<>();
	final Map<Integer, Team> teams = new LinkedHashMap<>();
	final Map<Integer, Todo> todos = new LinkedHashMap<>();
	final Map<String, Set<String>> delChats = new HashMap<>(); // receiver -> senders
	final Map<String, Map<String, String>> permDefaults = new HashMap<>(); // scope -> key -> value
	final Map<String, List<Map<String, String>>> basic = new LinkedHashMap<>(); // table -> rows (data-file keys)
	final List<Map<String, String>> config = new ArrayList<>();
	final List<Map<String, String>> lectures = new ArrayList<>();
	final List<Map<String, String>> ads = new ArrayList<>();
	final List<Map<String, String>> sharings = new ArrayList<>();
	final Map<String, String> version = new LinkedHashMap<>();
	final Map<String, String> settings = new HashMap<>();
	long seq = 1000;
	long loadTime;

	long next() {
		return ++seq;
	}

	String setting(String name, String def) {
		String v = settings.get(name);
		return v == null ? def : v;
	}

	static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	// ---- look-ups ----

	User user(String account) {
		if (account == null || account.isEmpty())
			return null;
		User u = users.get(account);
		if (u != null)
			return u;
		for (User x : users.values())
			if (account.equals(x.get("mobile")) || account.equalsIgnoreCase(x.get("email")))
				return x;
		return null;
	}

	/** Members of a room: those listed for it plus the users whose center, group or inside id points at it. */
	Set<String> members(Room r) {
		Set<String> s = new LinkedHashSet<>(r.members);
		for (User u : users.values()) {
			if (r.type.equals("center") && u.num("centerid") == r.id)
				s.add(u.username);
			if (r.type.equals("group") && (u.num("groupid") == r.id || u.num("insideid") == r.id))
				s.add(u.username);
		}
		return s;
	}

	List<Room> roomsOf(String username) {
		List<Room> l = new ArrayList<>();
		for (Room r : rooms.values())
			if (members(r).contains(username))
				l.add(r);
		return l;
	}

	Room roomByJid(String jid) {
		if (jid == null)
			return null;
		int at = jid.indexOf('@');
		return at < 0 ? null : rooms.get(jid.substring(0, at));
	}

	List<Entry> mail(String username) {
		return mail.computeIfAbsent(username, k -> new ArrayList<>());
	}

	// ---- the data file ----

	/**
	 * Reads the data file: one record a line, a kind then TAB-separated key=value fields; '#' starts a comment line.
	 */
	static State load(File dataFile) throws IOException {
		State st = new State();
		st.loadTime = System.currentTimeMillis();
		int line = 0;
		for (String raw : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			line++;
			if (raw.trim().isEmpty() || raw.trim().startsWith("#"))
				continue;
			try {
				st.record(raw.split("\t")[0].trim(), fields(raw));
			} catch (RuntimeException e) {
				throw new IOException(dataFile + ":" + line + ": " + e.getMessage(), e);
			}
		}
		return st;
	}

	/** The key=value fields of a data-file line (after its kind). */
	static Map<String, String> fields(String raw) {
		String[] parts = raw.split("\t");
		Map<String, String> kv = new LinkedHashMap<>();
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0)
				kv.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1));
		}
		return kv;
	}

	void record(String kind, Map<String, String> kv) {
		long t = loadTime;
		switch (kind) {
		case "user": {
			User u = new User();
			u.username = req(kv, "username");
			u.password = req(kv, "password");
			u.createTime = u.editTime = t;
			for (Map.Entry<String, String> e : kv.entrySet()) {
				String k = e.getKey();
				if (k.equals("password"))
					continue;
				if (k.equals("apps"))
					u.apps = e.getValue();
				else if (k.equals("modules"))
					u.modules.addAll(Arrays.asList(e.getValue().split(",")));
				else
					u.f.put(k, e.getValue());
			}
			users.put(u.username, u);
			break;
		}
		case "room": {
			Room r = new Room();
			r.type = req(kv, "type");
			if (!Arrays.asList("group", "center", "team").contains(r.type))
				throw new IllegalArgumentException("room type must be group, center or team");
			r.id = Integer.parseInt(req(kv, "id"));
			r.name = kv.getOrDefault("name", r.roomName());
			r.avatar = kv.getOrDefault("avatar", "");
			r.createTime = t;
			String m = kv.getOrDefault("members", "");
			for (String s : m.split(","))
				if (!s.trim().isEmpty())
					r.members.add(s.trim());
			rooms.put(r.roomName(), r);
			break;
		}
		case "member": { // per-member flags of a room: room=group1 username=bob can_chat=0 ...
			Room r = rooms.get(req(kv, "room"));
			if (r == null)
				throw new IllegalArgumentException("unknown room " + kv.get("room"));
			String who = req(kv, "username");
			r.members.add(who);
			Map<String, String> fl = r.flags.computeIfAbsent(who, k -> new HashMap<>());
			for (String f : MEMBER_FLAGS)
				if (kv.containsKey(f))
					fl.put(f, kv.get(f));
			break;
		}
		case "friend": { // both directions, same flags
			String a = req(kv, "username"), b = req(kv, "friend");
			addFriend(a, b, kv, t);
			addFriend(b, a, kv, t);
			break;
		}
		case "perm": { // scope=center|group|chat [username=u] key=value ...
			String scope = req(kv, "scope");
			Map<String, String> m;
			if (kv.containsKey("username")) {
				User u = users.get(kv.get("username"));
				if (u == null)
					throw new IllegalArgumentException("unknown user " + kv.get("username"));
				m = u.perms.computeIfAbsent(scope, k -> new HashMap<>());
			} else
				m = permDefaults.computeIfAbsent(scope, k -> new HashMap<>());
			for (String p : PERMS)
				if (kv.containsKey(p))
					m.put(p, kv.get(p));
			break;
		}
		case "vip": {
			User u = users.get(req(kv, "username"));
			if (u == null)
				throw new IllegalArgumentException("unknown user " + kv.get("username"));
			u.vip.add(new String[] { req(kv, "plate"), kv.getOrDefault("begin", ""), kv.getOrDefault("end", "") });
			break;
		}
		case "basic": {
			req(kv, "table");
			req(kv, "id");
			basic.computeIfAbsent(kv.get("table"), k -> new ArrayList<>()).add(kv);
			break;
		}
		case "config":
			req(kv, "id");
			req(kv, "name");
			config.add(kv);
			break;
		case "lecture":
			req(kv, "id");
			lectures.add(kv);
			break;
		case "ad":
			req(kv, "id");
			ads.add(kv);
			break;
		case "sharing":
			req(kv, "id");
			sharings.add(kv);
			break;
		case "version":
			version.putAll(kv);
			break;
		case "setting":
			settings.put(req(kv, "name"), kv.getOrDefault("value", ""));
			break;
		default:
			throw new IllegalArgumentException("unknown record kind " + kind);
		}
	}

	private void addFriend(String a, String b, Map<String, String> kv, long t) {
		Friend f = new Friend();
		f.id = next();
		f.username = a;
		f.friend = b;
		f.createTime = t;
		for (String k : FRIEND_FLAGS)
			if (kv.containsKey(k))
				f.flags.put(k, kv.get(k));
		friends.add(f);
	}

	private static String req(Map<String, String> kv, String k) {
		String v = kv.get(k);
		if (v == null || v.isEmpty())
			throw new IllegalArgumentException("missing " + k);
		return v;
	}

	// ---- saving ----

	void save(File dir) throws IOException {
		File tmp = new File(dir, "state.ser.tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
			out.writeObject(this);
		}
		Files.move(tmp.toPath(), new File(dir, "state.ser").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	static State restore(File dir) throws IOException {
		File f = new File(dir, "state.ser");
		if (!f.isFile())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return (State) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}
}
