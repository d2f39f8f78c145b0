// Stand-in for the app's backend: the basic data (reference tables and strings, config), lectures, sharings and the
// version file, all from the data file.
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Answers the backend's basic-data, config, lecture, sharing and version requests from the shared
 * State in Main.st, locking it while reading. Basic tables and config go out as one JSON object;
 * config, lectures and sharings go out as BlJson column lists; the version goes out as XML. Every
 * time-based reply takes a row's "time" field, or st.loadTime when that is not a number, and sends
 * only rows strictly newer than the app's time, while all_ids still lists every row's id.
 */
final class Basic {
	/** The 30 tables of BLServlet/basic, each with the prefix of its row fields. */
	static final Map<String, String> TABLES = new LinkedHashMap<>();
	static {
		// Each pair is the table's name in the request and reply, then the prefix of its row
		// fields; have_children gives children_id, children_zh and children_en.
		String[][] t = { { "config", "config" }, { "str", "str" }, { "sex", "sex" }, { "marital", "marital" }, { "function", "function" },
				{ "industry", "industry" }, { "profession", "profession" }, { "education", "education" }, { "monthly", "monthly" },
				{ "experience", "experience" }, { "have_children", "children" }, { "drink", "drink" }, { "how_marital", "how_marital" },
				{ "smoke", "smoke" }, { "want_children", "wantChildren" }, { "house", "house" }, { "car", "car" }, { "nation", "nation" },
				{ "constellation", "constellation" }, { "company_size", "size" }, { "company_type", "type" }, { "character", "character" },
				{ "country", "country" }, { "shape", "shape" }, { "sport", "sport" }, { "movie", "movie" }, { "music", "music" },
				{ "pet", "pet" }, { "houseword", "houseWord" }, { "temper", "temper" } };
		for (String[] x : t)
			TABLES.put(x[0], x[1]);
	}

	private Basic() {
	}

	/**
	 * An empty or non-numeric time falls back to the data's load time; "abc" and a missing field
	 * both give st.loadTime.
	 */
	private static long time(State st, Map<String, String> row) {
		try {
			return Long.parseLong(row.getOrDefault("time", "").trim());
		} catch (NumberFormatException e) {
			return st.loadTime;
		}
	}

	/** BLServlet/basic action=getBasicData: every table's ids and its rows newer than the app's time for it (JSON). */
	static Object basicData(Http.Req r) {
		State st = Main.st;
		// With no jsonStr, every table's since is 0 (fastjson's getLongValue gives 0 for a missing
		// key), so any row with a positive time is sent.
		JSONObject q = r.p("jsonStr").isEmpty() ? new JSONObject() : JSONObject.parseObject(r.p("jsonStr"));
		JSONObject out = new JSONObject(true);
		JSONObject allIds = new JSONObject(true);
		out.put("all_ids", allIds);
		synchronized (st) {
			for (Map.Entry<String, String> t : TABLES.entrySet()) {
				String table = t.getKey(), px = t.getValue();
				long since = q.getLongValue(table);
				// A table absent from st.basic still appears in the reply, with an empty array and
				// an empty id list.
				List<Map<String, String>> rows = table.equals("config") ? st.config : st.basic.getOrDefault(table, new ArrayList<>());
				List<String> ids = new ArrayList<>();
				JSONArray arr = new JSONArray();
				for (Map<String, String> row : rows) {
					// The id is taken before the time check, so old rows are listed in all_ids
					// though their fields are not sent.
					ids.add(row.get("id"));
					long tm = time(st, row);
					// Equal times are skipped: a row at 500 is not sent when the app asks since
					// 500.
					if (tm <= since)
						continue;
					JSONObject o = new JSONObject(true);
					switch (table) {
					case "config":
						o.put("config_id", num(row.get("id")));
						o.put("name", row.get("name"));
						o.put("value", row.getOrDefault("value", ""));
						o.put("center_id", num(row.getOrDefault("center_id", "0")));
						break;
					case "str":
						o.put("str_id", num(row.get("id")));
						o.put("str_name", row.getOrDefault("name", ""));
						break;
					case "function":
					case "profession":
						// Function and profession share the pid, mid and sid fields; only function
						// adds show, which defaults to "1".
						o.put(px + "_id", num(row.get("id")));
						o.put("pid", num(row.getOrDefault("pid", "0")));
						o.put("mid", num(row.getOrDefault("mid", "0")));
						o.put("sid", num(row.getOrDefault("sid", "0")));
						if (table.equals("function"))
							o.put("show", row.getOrDefault("show", "1"));
						break;
					case "industry":
						o.put("industry_id", num(row.get("id")));
						o.put("industry_pid", num(row.getOrDefault("pid", "0")));
						o.put("industry_sid", num(row.getOrDefault("sid", "0")));
						break;
					default:
						o.put(px + "_id", num(row.get("id")));
					}
					// Config rows carry no _zh and _en texts.
					if (!table.equals("config")) {
						o.put(px + "_zh", row.getOrDefault("zh", ""));
						o.put(px + "_en", row.getOrDefault("en", ""));
					}
					o.put("create_time", String.valueOf(tm));
					o.put("edit_time", String.valueOf(tm));
					arr.add(o);
				}
				// Ids of rows 3 and 5 give "3" + MARK + "5"; an empty table gives "".
				allIds.put(table + "_all_ids", String.join(BlJson.MARK, ids));
				out.put(table, arr);
			}
		}
		return new Http.Reply("application/json; charset=UTF-8", out.toJSONString());
	}

	/**
	 * A null id or a non-number gives 0, since null.trim() throws a NullPointerException, which is
	 * also a RuntimeException.
	 */
	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** ServicePlugin/basic type=config: the config rows newer than last_time (BlJSON). */
	static Object config(Http.Req r) {
		State st = Main.st;
		// A wrong type gives "false" and an empty config gives "no", both before any time check.
		if (!r.type().equals("config"))
			return new BlJson().put("result", "false");
		long since = parseLong(r.p("last_time"));
		synchronized (st) {
			if (st.config.isEmpty())
				return new BlJson().put("result", "no");
			List<Object> all = new ArrayList<>(), ids = new ArrayList<>(), names = new ArrayList<>(), values = new ArrayList<>(),
					times = new ArrayList<>(), centers = new ArrayList<>();
			for (Map<String, String> row : st.config) {
				all.add(row.get("id"));
				long tm = time(st, row);
				if (tm <= since)
					continue;
				ids.add(row.get("id"));
				names.add(row.get("name"));
				values.add(row.getOrDefault("value", ""));
				times.add(tm);
				centers.add(row.getOrDefault("center_id", "0"));
			}
			BlJson j = new BlJson().put("result", "true").list("all_ids", all);
			// The id, name, value, time and center lists are added only when at least one row is
			// newer; otherwise the reply is just result and all_ids.
			if (!ids.isEmpty())
				j.list("ids", ids).list("names", names).list("values", values).list("create_times", times).list("edit_times", times)
						.list("center_ids", centers);
			return j;
		}
	}

	/**
	 * A non-numeric lastTime or last_time counts as 0, so every row with a positive time is sent.
	 */
	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** MediaPlugin/lecture type=getLectures: lectures added after lastTime. */
	static Object lectures(Http.Req r) {
		State st = Main.st;
		long since = parseLong(r.p("lastTime"));
		// Each pair names the reply's list and the row field that fills it.
		String[][] cols = { { "ids", "id" }, { "media_names", "name" }, { "media_types", "type" }, { "media_formats", "format" },
				{ "media_urls", "url" }, { "create_times", "time" } };
		return changedList(st, st.lectures, since, cols);
	}

	/** AppPlugin/sharing type=getSharings: sharings added after lastTime. */
	static Object sharings(Http.Req r) {
		State st = Main.st;
		long since = parseLong(r.p("lastTime"));
		String[][] cols = { { "ids", "id" }, { "titles", "title" }, { "contents", "content" }, { "imgs", "img" }, { "videos", "video" },
				{ "times", "time" }, { "plays", "play" }, { "lengths", "length" } };
		return changedList(st, st.sharings, since, cols);
	}

	/**
	 * Each column list holds one value per sent row, in row order, so index i across all lists is
	 * the same row.
	 */
	private static BlJson changedList(State st, List<Map<String, String>> rows, long since, String[][] cols) {
		synchronized (st) {
			if (rows.isEmpty())
				return new BlJson().put("result", "no");
			List<Object> all = new ArrayList<>();
			List<Map<String, String>> send = new ArrayList<>();
			for (Map<String, String> row : rows) {
				all.add(row.get("id"));
				if (time(st, row) > since)
					send.add(row);
			}
			BlJson j = new BlJson().put("result", "true").list("all_ids", all);
			// When nothing is newer, the reply has only result and all_ids, with no column lists.
			if (send.isEmpty())
				return j;
			for (String[] c : cols) {
				List<Object> col = new ArrayList<>();
				for (Map<String, String> row : send)
					col.add(c[1].equals("time") ? String.valueOf(time(st, row))
							: row.getOrDefault(c[1], c[1].equals("play") || c[1].equals("length") ? "0" : ""));
				j.list(c[0], col);
			}
			return j;
		}
	}

	/** The update file the app's version.UpdataInfoParser reads. */
	static Object version(Http.Req r) {
		State st = Main.st;
		Xml info = new Xml("info");
		synchronized (st) {
			// A missing key gives "", except open_updata, which gives "false".
			for (String k : new String[] { "version", "url", "description", "open_updata" })
				info.leaf(k, st.version.getOrDefault(k, k.equals("open_updata") ? "false" : ""));
		}
		return new Http.Reply("text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + info);
	}
}
