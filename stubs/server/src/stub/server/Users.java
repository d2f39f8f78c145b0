// Stand-in for the app's backend: accounts (checkAccount, registration, profile, user info, users, friends, scores,
// modules, VIP times, permissions).
package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.server.State.Friend;
import stub.server.State.User;

final class Users {
	/** Profile fields the app submits (UserManager.submitUserInfoToServer and regUser). */
	static final List<String> SUBMIT = Arrays.asList("mobile", "name", "frist_name", "last_name", "address", "sex", "born", "city",
			"marital", "height", "weight", "constellation", "nation", "origin", "intro", "email", "avatar", "salary", "education",
			"profession", "house", "car", "isSmoke", "isDrink", "howMarital", "isChildren", "wantChildren", "goal", "character",
			"country", "shape", "sport", "born_address", "whatdo", "movie", "music", "id_card_num", "houseword", "pet", "temper",
			"locked", "closeInfo", "call_time");

	private Users() {
	}

	static Object user(Http.Req r) {
		State st = Main.st;
		BlJson in = r.json();
		synchronized (st) {
			switch (r.type()) {
			case "checkAccount":
				return checkAccount(st, in);
			case "set":
				return in.has("username") ? submit(st, in) : register(st, in);
			case "UserInfo": {
				User u = st.user(r.p("username"));
				return u == null ? "" : info(st, u);
			}
			case "getUsers":
				return users(st, in.s("accounts"));
			case "getNowTime":
				return new BlJson().put("nowtime", System.currentTimeMillis());
			case "getVipTime":
				return vip(st.users.get(r.p("username")));
			case "getModules": {
				User u = st.users.get(r.p("username"));
				if (u == null || u.modules.isEmpty())
					return new BlJson().put("result", "no");
				List<String> names = new ArrayList<>();
				for (int i = 0; i < u.modules.size(); i++)
					names.add(u.username);
				return new BlJson().put("result", "true").list("usernames", names).list("modules", u.modules);
			}
			case "getScores": {
				User u = st.user(r.p("username"));
				return new BlJson().put("score", u == null ? 0 : u.num("score")).put("score_add_friend", friendCost(st));
			}
			case "getScoreAddFriend":
				return new BlJson().put("result", "true").put("score", friendCost(st));
			case "addFriend":
				return addFriend(st, in.s("username"), in.s("friend"));
			case "getFriends":
				return friends(st, r.p("username"));
			case "getUserJID":
				return new BlJson().put("jid", Main.xmpp.fullJid(r.p("username")));
			case "getAPPVersion":
				return new BlJson().put("result", st.version.isEmpty() ? "false" : "true").put("app_name", in.s("app_name"))
						.put("system", in.s("system")).put("version", st.version.getOrDefault("version", ""));
			default:
				return new BlJson().put("result", "false");
			}
		}
	}

	private static BlJson checkAccount(State st, BlJson in) {
		User u = st.user(in.s("account"));
		if (u == null || !u.password.equals(in.s("password")))
			return new BlJson().put("result", "false").put("locked", 0);
		String app = in.has("AppName") ? in.s("AppName") : "HappyHome";
		boolean allow = u.allows(app);
		boolean elsewhere = false;
		for (Xmpp.Session s : Main.xmpp.sessionsOf(u.username))
			if (!s.resource.equals(in.s("resource")))
				elsewhere = true;
		boolean logined = app.equals("Management") && elsewhere;
		long now = System.currentTimeMillis();
		if (allow && !logined && u.num("locked") != 1) {
			u.lastResource = in.s("resource");
			Main.changed();
		}
		return new BlJson().put("result", "true").put("username", u.username).put("locked", u.num("locked") == 1 ? 1 : 0)
				.put("AppAllow", String.valueOf(allow)).put("AllowAPPs", u.apps).put("logined", String.valueOf(logined))
				.put("LeakMsgTime", u.lastSeen > 0 ? u.lastSeen - 60000 : now).put("LeakMsgIdNum", Chat.LEAK_IDS)
				.put("OfflineMsgNum", Chat.OFFLINE_PAGE).put("ping", 30000);
	}

	private static BlJson submit(State st, BlJson in) {
		User u = st.user(in.s("username"));
		if (u == null)
			return new BlJson().put("result", "false");
		if (in.map().size() == 2 && in.has("password")) { // UserManager.changePwd
			u.password = in.s("password");
			Main.log("password of " + u.username + " changed to: " + u.password);
		} else
			merge(u, in);
		u.editTime = System.currentTimeMillis();
		Main.changed();
		return new BlJson().put("result", "true").put("edit_time", u.editTime);
	}

	/** Takes the submitted fields; an empty value, or 0 for a number, leaves the stored one (partial submits send both). */
	private static void merge(User u, BlJson in) {
		for (String k : SUBMIT) {
			if (!in.has(k))
				continue;
			String v = in.s(k);
			if (v.isEmpty() || (State.U_INT.contains(k) && v.equals("0")))
				continue;
			u.f.put(k, v);
		}
	}

	private static BlJson register(State st, BlJson in) {
		String mobile = in.s("mobile"), email = in.s("email");
		if (mobile.isEmpty() || in.s("password").isEmpty())
			return new BlJson().put("result", "false").put("limited", "false");
		for (User x : st.users.values())
			if (mobile.equals(x.get("mobile")) || (!email.isEmpty() && email.equalsIgnoreCase(x.get("email"))))
				return new BlJson().put("result", "false").put("limited", "false");
		User u = new User();
		do
			u.username = "u" + st.next();
		while (st.users.containsKey(u.username));
		u.password = in.s("password");
		u.apps = in.has("plate") ? in.s("plate") : "HappyHome";
		u.createTime = u.editTime = System.currentTimeMillis();
		u.f.put("username", u.username);
		merge(u, in);
		st.users.put(u.username, u);
		Main.changed();
		Main.log("new account " + u.username + " (mobile " + mobile + ") password: " + u.password);
		return new BlJson().put("result", "true").put("username", u.username).put("limited", "false");
	}

	/** The user fields (U) UserManager reads from UserInfo and the UserInfo push. */
	static BlJson info(State st, User u) {
		BlJson j = new BlJson();
		for (String k : State.U_STR)
			j.put(k, u.get(k));
		for (String k : State.U_INT)
			j.put(k, String.valueOf(u.num(k)));
		j.put("username", u.username);
		j.put("happyValue", Sync.happyValue(st, u.username));
		if (!u.vip.isEmpty())
			j.put("viptime", u.vip.get(0)[2]);
		return j;
	}

	private static BlJson users(State st, String accounts) {
		String[] keys = { "usernames", "names", "sexs", "borns", "citys", "emails", "maritals", "levels", "mobiles", "roleids",
				"centerids", "groupids", "insideids", "intros", "closeInfos", "lockeds", "avatars", "scores", "create_times",
				"edit_times" };
		String[] fields = { "username", "name", "sex", "born", "city", "email", "marital", "level", "mobile", "roleid", "centerid",
				"groupid", "insideid", "intro", "closeInfo", "locked", "avatar", "score" };
		List<List<Object>> cols = new ArrayList<>();
		for (int i = 0; i < keys.length; i++)
			cols.add(new ArrayList<>());
		for (String a : accounts.split(",")) {
			User u = st.user(a.trim());
			if (u == null)
				continue;
			for (int i = 0; i < fields.length; i++)
				cols.get(i).add(State.U_INT.contains(fields[i]) ? String.valueOf(u.num(fields[i])) : u.get(fields[i]));
			cols.get(0).set(cols.get(0).size() - 1, u.username);
			cols.get(fields.length).add(u.createTime);
			cols.get(fields.length + 1).add(u.editTime);
		}
		if (cols.get(0).isEmpty())
			return new BlJson().put("result", "false");
		BlJson j = new BlJson().put("result", "true");
		for (int i = 0; i < keys.length; i++)
			j.list(keys[i], cols.get(i));
		return j;
	}

	static BlJson vip(User u) {
		if (u == null || u.vip.isEmpty())
			return new BlJson().put("result", "false");
		List<String> plates = new ArrayList<>(), begins = new ArrayList<>(), ends = new ArrayList<>();
		for (String[] v : u.vip) {
			plates.add(v[0]);
			begins.add(v[1]);
			ends.add(v[2]);
		}
		return new BlJson().put("result", "true").list("plates", plates).list("begin_times", begins).list("end_times", ends);
	}

	static int friendCost(State st) {
		try {
			return Integer.parseInt(st.setting("scoreAddFriend", "10"));
		} catch (NumberFormatException e) {
			return 10;
		}
	}

	private static BlJson addFriend(State st, String username, String friend) {
		User u = st.users.get(username), f = st.users.get(friend);
		if (u == null || f == null || username.equals(friend))
			return new BlJson().put("result", "false");
		for (Friend x : st.friends)
			if (x.username.equals(username) && x.friend.equals(friend))
				return new BlJson().put("result", "true").put("username", username).put("friend", friend).put("create_time", x.createTime);
		int cost = friendCost(st);
		if (u.num("score") < cost)
			return new BlJson().put("result", "lack");
		u.f.put("score", String.valueOf(u.num("score") - cost));
		long now = System.currentTimeMillis();
		for (String[] pair : new String[][] { { username, friend }, { friend, username } }) {
			Friend x = new Friend();
			x.id = st.next();
			x.username = pair[0];
			x.friend = pair[1];
			x.createTime = now;
			st.friends.add(x);
		}
		Main.changed();
		Main.xmpp.push(username, "PushUserScore", new BlJson().put("score", u.num("score")).put("username", username), null);
		return new BlJson().put("result", "true").put("username", username).put("friend", friend).put("create_time", now);
	}

	private static BlJson friends(State st, String username) {
		List<Friend> mine = new ArrayList<>();
		for (Friend x : st.friends)
			if (x.username.equals(username))
				mine.add(x);
		if (mine.isEmpty())
			return new BlJson().put("result", "false");
		BlJson j = new BlJson().put("result", "true");
		List<Object> ids = new ArrayList<>(), us = new ArrayList<>(), fs = new ArrayList<>(), names = new ArrayList<>(),
				times = new ArrayList<>();
		for (Friend x : mine) {
			ids.add(x.id);
			us.add(x.username);
			fs.add(x.friend);
			User f = st.users.get(x.friend);
			names.add(f == null ? x.friend : f.name());
			times.add(x.createTime);
		}
		j.list("friend_ids", ids).list("usernames", us).list("friends", fs).list("friend_names", names);
		for (String flag : State.FRIEND_FLAGS) {
			List<Object> col = new ArrayList<>();
			for (Friend x : mine)
				col.add(x.flags.getOrDefault(flag, friendDefault(flag)));
			j.list(flag + "s", col);
		}
		return j.list("create_times", times);
	}

	private static String friendDefault(String flag) {
		return Arrays.asList("hide_friend", "ic_note", "inside_note", "close_me").contains(flag) ? "0" : "1";
	}

	/** Message permissions (P) of a scope (center, group, chat) for a user: data-file defaults, then the user's own. */
	static BlJson permissions(State st, String scope, String username) {
		BlJson j = new BlJson().put("username", username);
		Map<String, String> defs = st.permDefaults.get(scope);
		User u = st.users.get(username);
		Map<String, String> own = u == null ? null : u.perms.get(scope);
		for (String k : State.PERMS) {
			if (k.equals("inside") && !scope.equals("group"))
				continue;
			String v = own != null && own.containsKey(k) ? own.get(k) : defs != null && defs.containsKey(k) ? defs.get(k) : "1";
			j.put(k, v);
		}
		return j;
	}
}
