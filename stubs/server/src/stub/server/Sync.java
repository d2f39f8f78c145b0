// Stand-in for the app's backend: the personal tools' records (goals, plans, ABO, thinking, results, IcNote, InsideNote)
// with add, edit, delete and the list sync, and the happiness data.
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stub.server.State.Happy;
import stub.server.State.Rec;
import stub.server.State.User;

final class Sync {
	/** Push element names of the kinds the app handles pushes for. */
	private static final String[][] PUSH = { { "goal", "Goal" }, { "plan", "Plan" }, { "abo", "Abo" }, { "think", "Thinking" } };
	private static final List<String> HV = Arrays.asList("person", "family", "friend", "help", "money", "hobby");

	private Sync() {
	}

	static Object records(String kind, Http.Req r) {
		State st = Main.st;
		BlJson in = r.json();
		switch (r.type()) {
		case "set":
			return in.s("id").isEmpty() ? add(st, kind, in) : edit(st, kind, in);
		case "del":
			return delete(kind, in, null);
		case "all":
			return all(st, kind, r.p("username"), r.p.containsKey("last_time") ? r.p("last_time") : r.p("lastTime"));
		default:
			return new BlJson().put("result", "false");
		}
	}

	private static BlJson add(State st, String kind, BlJson in) {
		Rec rec = null;
		String user;
		synchronized (st) {
			user = in.s("username");
			if (!st.users.containsKey(user))
				return new BlJson().put("result", "false");
			String token = in.s("token");
			for (Rec x : st.recs)
				if (x.kind.equals(kind) && x.username.equals(user) && !token.isEmpty() && token.equals(x.token))
					rec = x; // the same add sent again
			if (rec == null) {
				rec = new Rec();
				rec.id = st.next();
				rec.kind = kind;
				rec.username = user;
				rec.token = token;
				rec.content = in.s("content");
				rec.extra = kind.equals("result") ? in.s("action") : in.s("author");
				rec.createTime = rec.editTime = State.date(System.currentTimeMillis());
				st.recs.add(rec);
				Main.changed();
				push(st, rec, "add");
			}
		}
		return reply(rec);
	}

	private static BlJson edit(State st, String kind, BlJson in) {
		synchronized (st) {
			Rec rec = byId(st, kind, in.s("id"));
			if (rec == null)
				return new BlJson().put("result", "false");
			rec.content = in.s("content");
			if (in.has("author"))
				rec.extra = in.s("author");
			rec.editTime = State.date(System.currentTimeMillis());
			Main.changed();
			push(st, rec, "edit");
			return reply(rec);
		}
	}

	private static BlJson reply(Rec rec) {
		return new BlJson().put("result", "true").put("id", rec.id).put("createTime", rec.createTime).put("time", rec.editTime)
				.put("create_time", rec.createTime).put("edit_time", rec.editTime);
	}

	/** Deletes a record (HTTP del, or BlComm SET_DEL_* from the session bound with resource). */
	static BlJson delete(String kind, BlJson in, String resource) {
		State st = Main.st;
		synchronized (st) {
			Rec rec = byId(st, kind, in.s("id"));
			if (rec != null && (in.s("username").isEmpty() || rec.username.equals(in.s("username")))) {
				st.recs.remove(rec);
				Main.changed();
				if (resource != null) {
					String name = pushName(kind);
					if (name != null)
						Main.xmpp.push(rec.username, name, new BlJson().put("Action", "del").put("id", rec.id).put("username", rec.username),
								resource);
				} else
					push(st, rec, "del");
			}
		}
		return new BlJson().put("result", "true");
	}

	static BlJson find(String kind, BlJson in) {
		State st = Main.st;
		synchronized (st) {
			Rec rec = byId(st, kind, in.s("id"));
			if (rec == null)
				return new BlJson().put("result", "false");
			return reply(rec).put("content", rec.content).put("action", rec.extra);
		}
	}

	/** Records changed after lastTime, and the ids of all the user's records ("no" when the user has none). */
	private static BlJson all(State st, String kind, String username, String lastTime) {
		List<Rec> mine = new ArrayList<>(), changed = new ArrayList<>();
		synchronized (st) {
			for (Rec x : st.recs)
				if (x.kind.equals(kind) && x.username.equals(username)) {
					mine.add(x);
					if (x.editTime.compareTo(lastTime) > 0)
						changed.add(x);
				}
		}
		if (mine.isEmpty())
			return new BlJson().put("result", "no");
		BlJson j = new BlJson().put("result", "true");
		List<Object> all = new ArrayList<>();
		for (Rec x : mine)
			all.add(x.id);
		j.list("all_ids", all);
		if (changed.isEmpty())
			return j;
		List<Object> ids = new ArrayList<>(), created = new ArrayList<>(), edited = new ArrayList<>(), contents = new ArrayList<>(),
				extras = new ArrayList<>();
		for (Rec x : changed) {
			ids.add(x.id);
			created.add(x.createTime);
			edited.add(x.editTime);
			contents.add(x.content);
			extras.add(x.extra);
		}
		j.list("ids", ids).list("contents", contents);
		if (kind.equals("result"))
			return j.list("create_time", created).list("edit_time", edited).list("actions", extras);
		if (kind.endsWith("note"))
			return j.list("create_times", created).list("edit_times", edited).list("authors", extras);
		return j.list("createTimes", created).list("times", edited);
	}

	private static Rec byId(State st, String kind, String id) {
		for (Rec x : st.recs)
			if (x.kind.equals(kind) && String.valueOf(x.id).equals(id))
				return x;
		return null;
	}

	private static String pushName(String kind) {
		for (String[] p : PUSH)
			if (p[0].equals(kind))
				return p[1];
		return null;
	}

	/** Tells the user's other sessions (not the app that last logged in through checkAccount) about the change. */
	private static void push(State st, Rec rec, String action) {
		String name = pushName(rec.kind);
		if (name == null)
			return;
		User u = st.users.get(rec.username);
		Main.xmpp.push(rec.username, name, new BlJson().put("Action", action).put("id", rec.id).put("username", rec.username)
				.put("content", rec.content).put("time", rec.editTime).put("createTime", rec.createTime), u == null ? null : u.lastResource);
	}

	// ---- happiness index ----

	static Object happy(Http.Req r) {
		State st = Main.st;
		BlJson in = r.json();
		synchronized (st) {
			String user = in.s("username");
			if (!st.users.containsKey(user))
				return new BlJson().put("result", "false");
			if (r.type().equals("getHappyData"))
				return happyData(st, user, in);
			if (!r.type().equals("set"))
				return new BlJson().put("result", "false");
			long now = System.currentTimeMillis();
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date(now));
			for (Happy h : st.happy)
				if (h.username.equals(user) && h.kind.equals("hv") && new SimpleDateFormat("yyyyMMdd").format(new Date(h.time)).equals(today))
					return new BlJson().put("isToday", "true").put("result", "false");
			Happy hb = null;
			if (in.has("hb_person"))
				hb = happy(st, "hb", user, now, in, "hb_");
			Happy hv = happy(st, "hv", user, now, in, "hv_");
			if (hb == null)
				hb = latest(st, "hb", user);
			hv.v.put("value", value(hv, hb));
			Happy yx = new Happy();
			yx.id = st.next();
			yx.kind = "yx";
			yx.username = user;
			yx.time = now;
			yx.v.put("meaning", in.s("yx_meaning"));
			yx.v.put("efficiency", in.s("yx_efficiency"));
			st.happy.add(yx);
			Main.changed();
			pushHappy(st, user);
			return new BlJson().put("isToday", "false").put("result", "true").put("hv_id", hv.id).put("hValue", hv.v.get("value"))
					.put("time", now).put("yx_id", yx.id);
		}
	}

	private static Happy happy(State st, String kind, String user, long now, BlJson in, String prefix) {
		Happy h = new Happy();
		h.id = st.next();
		h.kind = kind;
		h.username = user;
		h.time = now;
		for (String k : HV)
			h.v.put(k, in.s(prefix + k));
		st.happy.add(h);
		return h;
	}

	private static Happy latest(State st, String kind, String user) {
		Happy last = null;
		for (Happy h : st.happy)
			if (h.username.equals(user) && h.kind.equals(kind))
				last = h;
		return last;
	}

	/** The index: the six values weighted by the user's base weights (plain mean without weights), one decimal. */
	private static String value(Happy hv, Happy hb) {
		double sum = 0, weights = 0, plain = 0;
		for (String k : HV) {
			double v = num(hv.v.get(k)), w = hb == null ? 0 : num(hb.v.get(k));
			sum += v * w;
			weights += w;
			plain += v;
		}
		double value = weights > 0 ? sum / weights : plain / HV.size();
		return String.format(java.util.Locale.ROOT, "%.1f", value);
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String happyValue(State st, String user) {
		Happy h = latest(st, "hv", user);
		return h == null ? "" : h.v.get("value");
	}

	private static BlJson happyData(State st, String user, BlJson in) {
		int count = in.i("count") > 0 ? in.i("count") : 500;
		BlJson j = new BlJson();
		lists(st, j, user, "yx", in.l("yx_last_time"), count, Arrays.asList("meaning", "efficiency"));
		lists(st, j, user, "hb", in.l("hb_last_time"), count, HV);
		List<String> hvKeys = new ArrayList<>(HV);
		hvKeys.add("value");
		lists(st, j, user, "hv", in.l("hv_last_time"), count, hvKeys);
		return j;
	}

	/** Lists of one kind newer than since, as <kind>_ids, <kind>_<field>s and <kind>_times; no keys when none. */
	private static void lists(State st, BlJson j, String user, String kind, long since, int count, List<String> fields) {
		List<Happy> l = new ArrayList<>();
		for (Happy h : st.happy)
			if (h.username.equals(user) && h.kind.equals(kind) && h.time > since && l.size() < count)
				l.add(h);
		if (l.isEmpty())
			return;
		List<Object> ids = new ArrayList<>(), times = new ArrayList<>();
		for (Happy h : l) {
			ids.add(h.id);
			times.add(h.time);
		}
		j.list(kind + "_ids", ids);
		for (String f : fields) {
			List<Object> col = new ArrayList<>();
			for (Happy h : l)
				col.add(h.v.get(f));
			j.list(kind + "_" + f + "s", col);
		}
		j.list(kind + "_times", times);
	}

	/** The Happy push holds all of the user's data (the app replaces its own with it). */
	private static void pushHappy(State st, String user) {
		BlJson j = new BlJson().put("username", user);
		Happy hb = latest(st, "hb", user);
		if (hb != null)
			for (String k : HV)
				j.put("hb_" + k, hb.v.get(k));
		lists(st, j, user, "yx", 0, Integer.MAX_VALUE, Arrays.asList("meaning", "efficiency"));
		List<String> hvKeys = new ArrayList<>(HV);
		hvKeys.add("value");
		lists(st, j, user, "hv", 0, Integer.MAX_VALUE, hvKeys);
		User u = st.users.get(user);
		Main.xmpp.push(user, "Happy", j, u == null ? null : u.lastResource);
	}
}
