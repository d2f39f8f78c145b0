// Stand-in for the app's backend: team to-dos (teams shared with users and groups, their to-dos, edit locks, reads)
// with the TTD_Team / TTD_Todo pushes to everyone who shares the team.
package stub.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.State.Room;
import stub.server.State.Team;
import stub.server.State.Todo;
import stub.server.State.User;

final class TeamTodo {
	private static final List<String> TEAM_ACTIONS = Arrays.asList("AddTeam", "EditTeam", "DelTeam", "EditShareUser", "EditShareGroup",
			"SetTeam");
	private static final List<String> TODO_ACTIONS = Arrays.asList("AddTodo", "EditTodo", "DelTodo", "FinishTodo", "SetTodo");

	private TeamTodo() {
	}

	static Object handle(Http.Req r) {
		State st = Main.st;
		BlJson in = form(r);
		String type = r.type();
		synchronized (st) {
			if (TEAM_ACTIONS.contains(type))
				return team(st, type, in);
			if (TODO_ACTIONS.contains(type))
				return todo(st, type, in);
			switch (type) {
			case "getAllTeams":
				return teams(st, r.p("username"), lastTimes(r));
			case "getAllTodos":
				return todos(st, r.p("username"), lastTimes(r));
			case "OpenTeam":
			case "SetTeamReaded": {
				Team t = st.teams.get(in.i("team_id"));
				String user = in.s("username");
				if (t == null || !sees(st, t, user))
					return new BlJson().put("result", "false");
				if (type.equals("SetTeamReaded")) {
					t.gone.add(user);
					Main.changed();
				}
				return new BlJson().put("result", "true");
			}
			case "OpenTodo":
			case "CloseTodo":
			case "SetTodoReaded": {
				Todo d = st.todos.get(in.i("todo_id"));
				String user = in.s("username");
				Team t = d == null ? null : st.teams.get(d.teamId);
				if (t == null || !sees(st, t, user))
					return new BlJson().put("result", "false");
				if (type.equals("SetTodoReaded"))
					d.gone.add(user);
				else if (type.equals("OpenTodo")) {
					d.readers.add(user);
					if (!d.openUsers.contains(user))
						d.openUsers.add(user);
				} else
					d.openUsers.remove(user);
				Main.changed();
				if (!type.equals("SetTodoReaded"))
					pushTodo(st, t, d, type, user);
				return new BlJson().put("result", "true");
			}
			default:
				return new BlJson().put("result", "false");
			}
		}
	}

	/** The app URL-encodes the names and contents of teams and to-dos (TTDDao): its form is read as a servlet reads one, '+' a space. */
	private static BlJson form(Http.Req r) {
		if (r.body == null || r.body.length == 0)
			return r.json();
		Map<String, String> p = new HashMap<>();
		Http.pairs(new String(r.body, StandardCharsets.ISO_8859_1).replace('+', ' '), p);
		return BlJson.parse(p.containsKey("jsonStr") ? p.get("jsonStr") : "");
	}

	/** team_ids and last_times of the request: the newest edit time the app holds per team. */
	private static Map<Integer, Long> lastTimes(Http.Req r) {
		Map<Integer, Long> m = new HashMap<>();
		String[] ids = r.p("team_ids").split(BlJson.MARK), times = r.p("last_times").split(BlJson.MARK);
		for (int i = 0; i < ids.length && i < times.length; i++)
			try {
				m.put(Integer.parseInt(ids[i].trim()), Long.parseLong(times[i].trim()));
			} catch (NumberFormatException e) {
				// "null" when the app has none
			}
		return m;
	}

	static boolean sees(State st, Team t, String user) {
		if (t.gone.contains(user))
			return false;
		if (user.equals(t.createUser) || list(t.shareUser).contains(user))
			return true;
		for (String g : list(t.shareGroup)) {
			Room room = st.rooms.get(g);
			if (room != null && st.members(room).contains(user))
				return true;
		}
		return false;
	}

	private static Set<String> audience(State st, Team t) {
		Set<String> s = new LinkedHashSet<>();
		for (User u : st.users.values())
			if (sees(st, t, u.username))
				s.add(u.username);
		return s;
	}

	private static List<String> list(String commaList) {
		List<String> l = new ArrayList<>();
		if (commaList != null)
			for (String s : commaList.split(","))
				if (!s.trim().isEmpty())
					l.add(s.trim());
		return l;
	}

	private static BlJson team(State st, String type, BlJson in) {
		String user = in.s("username");
		if (!st.users.containsKey(user))
			return new BlJson().put("result", "false");
		long now = System.currentTimeMillis();
		Team t;
		Set<String> before = new LinkedHashSet<>();
		if (type.equals("AddTeam")) {
			t = new Team();
			t.id = (int) st.next();
			t.createUser = user;
			t.createTime = now;
			t.name = in.s("team_name");
			t.shareUser = in.s("share_user");
			t.shareGroup = in.s("share_group");
			st.teams.put(t.id, t);
		} else {
			t = st.teams.get(in.i("team_id"));
			if (t == null || !sees(st, t, user))
				return new BlJson().put("result", "false");
			before.addAll(audience(st, t));
			if (type.equals("EditTeam") || (type.equals("SetTeam") && in.has("team_name") && !in.s("team_name").isEmpty()))
				t.name = in.s("team_name");
			if (type.equals("EditShareUser") || (type.equals("SetTeam") && in.has("share_user")))
				t.shareUser = in.s("share_user");
			if (type.equals("EditShareGroup") || (type.equals("SetTeam") && in.has("share_group")))
				t.shareGroup = in.s("share_group");
			if (type.equals("DelTeam")) {
				t.state = 3;
				t.gone.add(user);
			} else if (type.equals("SetTeam") && in.i("state") >= 0 && in.has("state") && !in.s("state").isEmpty())
				t.state = in.i("state");
		}
		t.editUser = user;
		t.editTime = t.refreshTime = now;
		Main.changed();
		BlJson j = teamJson(t).put("result", "true").put("ActionType", type);
		before.addAll(audience(st, t));
		before.add(user);
		BlJson push = teamJson(t).put("ActionType", type).put("Sender", user);
		for (String u : before)
			Main.xmpp.push(u, "TTD_Team", push, u.equals(user) ? st.users.get(user).lastResource : null);
		return j;
	}

	private static BlJson teamJson(Team t) {
		return new BlJson().put("team_id", t.id).put("team_name", wan(t.name)).put("create_user", t.createUser)
				.put("share_user", wan(t.shareUser)).put("share_group", wan(t.shareGroup)).put("edit_user", t.editUser)
				.put("state", t.state).put("create_time", t.createTime).put("edit_time", t.editTime).put("refresh_time", t.refreshTime);
	}

	/** An empty text as the client's empty marker, so its getStr gives "" rather than a missing value. */
	private static String wan(String s) {
		return s == null || s.isEmpty() ? BlJson.WAN : s;
	}

	private static BlJson todo(State st, String type, BlJson in) {
		String user = in.s("username");
		long now = System.currentTimeMillis();
		Todo d;
		Team t;
		if (type.equals("AddTodo")) {
			t = st.teams.get(in.i("team_id"));
			if (t == null || !sees(st, t, user))
				return new BlJson().put("result", "false");
			d = new Todo();
			d.id = (int) st.next();
			d.teamId = t.id;
			d.createUser = user;
			d.createTime = now;
			d.content = in.s("content");
			st.todos.put(d.id, d);
		} else {
			d = st.todos.get(in.i("todo_id"));
			t = d == null ? null : st.teams.get(d.teamId);
			if (t == null || !sees(st, t, user))
				return new BlJson().put("result", "false");
			if (type.equals("EditTodo") || (type.equals("SetTodo") && in.has("content")))
				d.content = in.s("content");
			if (type.equals("DelTodo")) {
				d.state = 3;
				d.gone.add(user);
			} else if (type.equals("FinishTodo"))
				d.state = in.i("state") > 0 ? in.i("state") : 1;
			else if (type.equals("SetTodo") && in.i("state") >= 0 && !in.s("state").isEmpty())
				d.state = in.i("state");
		}
		if (!type.equals("DelTodo")) {
			d.readers.clear();
			d.readers.add(user);
		}
		d.editUser = user;
		d.editTime = d.refreshTime = now;
		t.refreshTime = now;
		Main.changed();
		pushTodo(st, t, d, type, user);
		return todoJson(d).put("read", d.readers.contains(user) ? 1 : 0).put("result", "true").put("ActionType", type);
	}

	/** Tells everyone who shares the team; the others see an added or changed to-do as unread, a lock change leaves read as is. */
	private static void pushTodo(State st, Team t, Todo d, String type, String sender) {
		int read = type.equals("OpenTodo") || type.equals("CloseTodo") ? -1 : 0;
		BlJson push = todoJson(d).put("read", read).put("ActionType", type).put("Sender", sender);
		Set<String> to = audience(st, t);
		to.add(sender);
		for (String u : to)
			Main.xmpp.push(u, "TTD_Todo", push, u.equals(sender) ? st.users.get(sender).lastResource : null);
	}

	private static BlJson todoJson(Todo d) {
		return new BlJson().put("todo_id", d.id).put("team_id", d.teamId).put("create_user", d.createUser).put("content", wan(d.content))
				.put("open_user", wan(String.join(",", d.openUsers))).put("edit_user", d.editUser).put("state", d.state)
				.put("create_time", d.createTime).put("edit_time", d.editTime).put("refresh_time", d.refreshTime);
	}

	private static BlJson teams(State st, String user, Map<Integer, Long> have) {
		List<Team> all = new ArrayList<>(), send = new ArrayList<>();
		for (Team t : st.teams.values())
			if (sees(st, t, user)) {
				all.add(t);
				Long last = have.get(t.id);
				if (last == null || last < t.editTime)
					send.add(t);
			}
		if (all.isEmpty())
			return new BlJson().put("result", "no");
		BlJson j = new BlJson().put("result", "true");
		List<Object> ids = new ArrayList<>();
		for (Team t : all)
			ids.add(t.id);
		j.list("all_ids", ids);
		if (send.isEmpty())
			return j;
		String[][] cols = { { "team_ids" }, { "team_names" }, { "create_users" }, { "share_users" }, { "share_groups" }, { "states" },
				{ "edit_users" }, { "create_times" }, { "edit_times" }, { "refresh_times" } };
		for (int c = 0; c < cols.length; c++) {
			List<Object> col = new ArrayList<>();
			for (Team t : send) {
				Object[] row = { t.id, t.name, t.createUser, t.shareUser, t.shareGroup, t.state, t.editUser, t.createTime, t.editTime,
						t.refreshTime };
				col.add(row[c]);
			}
			j.list(cols[c][0], col);
		}
		return j;
	}

	private static BlJson todos(State st, String user, Map<Integer, Long> have) {
		List<Todo> all = new ArrayList<>(), send = new ArrayList<>();
		for (Todo d : st.todos.values()) {
			Team t = st.teams.get(d.teamId);
			if (t == null || !sees(st, t, user) || d.gone.contains(user))
				continue;
			all.add(d);
			Long last = have.get(d.teamId);
			if (last == null || last < d.editTime)
				send.add(d);
		}
		if (all.isEmpty())
			return new BlJson().put("result", "no");
		BlJson j = new BlJson().put("result", "true");
		List<Object> ids = new ArrayList<>();
		for (Todo d : all)
			ids.add(d.id);
		j.list("all_ids", ids);
		if (send.isEmpty())
			return j;
		String[] keys = { "todo_ids", "team_ids", "create_users", "contents", "open_users", "edit_users", "states", "reads",
				"create_times", "edit_times", "refresh_times" };
		for (int c = 0; c < keys.length; c++) {
			List<Object> col = new ArrayList<>();
			for (Todo d : send) {
				Object[] row = { d.id, d.teamId, d.createUser, d.content, String.join(",", d.openUsers), d.editUser, d.state,
						d.readers.contains(user) ? 1 : 0, d.createTime, d.editTime, d.refreshTime };
				col.add(row[c]);
			}
			j.list(keys[c], col);
		}
		return j;
	}
}
