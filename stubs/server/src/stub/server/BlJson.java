// Stand-in for the app's backend: reads and writes the client's BlJSON text form {k§:v§§k§:v}.
package stub.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

final class BlJson {
	static final String MARK = "§";
	static final String WAN = "卍";

	private final Map<String, String> map = new LinkedHashMap<>();

	/** Parses like the client: drops the first and last character, splits pairs on §§ and key/value on §:. */
	static BlJson parse(String s) {
		BlJson j = new BlJson();
		if (s == null || s.length() < 2)
			return j;
		for (String pair : s.substring(1, s.length() - 1).split(MARK + MARK)) {
			String[] kv = pair.split(MARK + ":");
			if (kv.length == 2)
				j.map.put(kv[0], kv[1]);
			else if (kv.length > 0 && !kv[0].isEmpty())
				j.map.put(kv[0], "");
		}
		return j;
	}

	boolean has(String k) {
		return map.containsKey(k);
	}

	/** Text value: a missing key, the empty marker 卍 and the text "null" all read as "". */
	String s(String k) {
		String v = map.get(k);
		return v == null || v.equals(WAN) || v.equals("null") ? "" : v;
	}

	int i(String k) {
		try {
			return Integer.parseInt(s(k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	long l(String k) {
		try {
			return Long.parseLong(s(k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	Map<String, String> map() {
		return map;
	}

	BlJson put(String k, Object v) {
		map.put(k, v == null ? "" : String.valueOf(v));
		return this;
	}

	/** A list value: items joined by §, with "null" standing for an empty item (two § in a row would end the pair). */
	BlJson list(String k, Collection<?> items) {
		map.put(k, join(items));
		return this;
	}

	static String join(Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		for (Object o : items) {
			if (sb.length() > 0)
				sb.append(MARK);
			String v = o == null ? "" : String.valueOf(o);
			sb.append(v.isEmpty() ? "null" : v);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 1)
				sb.append(MARK).append(MARK);
			sb.append(e.getKey()).append(MARK).append(':').append(e.getValue());
		}
		return sb.append('}').toString();
	}
}
