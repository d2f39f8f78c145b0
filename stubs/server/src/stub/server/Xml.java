// Stand-in for the app's backend: a small XML element model and a stream reader for the XMPP side.
package stub.server;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Xml {
	final String name;
	final Map<String, String> attrs = new LinkedHashMap<>();
	/** Children in document order: String for text, Xml for elements. */
	final List<Object> nodes = new ArrayList<>();

	Xml(String name) {
		this.name = name;
	}

	Xml attr(String k, String v) {
		if (v != null)
			attrs.put(k, v);
		return this;
	}

	String attr(String k) {
		return attrs.get(k);
	}

	String ns() {
		return attrs.get("xmlns");
	}

	Xml add(Xml child) {
		nodes.add(child);
		return child;
	}

	Xml text(String t) {
		if (t != null && !t.isEmpty())
			nodes.add(t);
		return this;
	}

	/** Adds a child element holding only text, and returns this element. */
	Xml leaf(String name, String text) {
		add(new Xml(name)).text(text);
		return this;
	}

	Xml child(String name) {
		for (Object o : nodes)
			if (o instanceof Xml && ((Xml) o).name.equals(name))
				return (Xml) o;
		return null;
	}

	Xml child(String name, String ns) {
		for (Object o : nodes)
			if (o instanceof Xml && ((Xml) o).name.equals(name) && ns.equals(((Xml) o).ns()))
				return (Xml) o;
		return null;
	}

	List<Xml> children() {
		List<Xml> l = new ArrayList<>();
		for (Object o : nodes)
			if (o instanceof Xml)
				l.add((Xml) o);
		return l;
	}

	/** The first child element, if any. */
	Xml first() {
		for (Object o : nodes)
			if (o instanceof Xml)
				return (Xml) o;
		return null;
	}

	String text() {
		StringBuilder sb = new StringBuilder();
		for (Object o : nodes)
			if (o instanceof String)
				sb.append(o);
		return sb.toString();
	}

	String childText(String name) {
		Xml c = child(name);
		return c == null ? null : c.text();
	}

	Xml copy() {
		Xml x = new Xml(name);
		x.attrs.putAll(attrs);
		for (Object o : nodes)
			x.nodes.add(o instanceof Xml ? ((Xml) o).copy() : o);
		return x;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> e : attrs.entrySet())
			sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue(), true)).append('"');
		if (nodes.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Object o : nodes) {
			if (o instanceof Xml)
				((Xml) o).write(sb);
			else
				sb.append(esc((String) o, false));
		}
		sb.append("</").append(name).append('>');
	}

	static String esc(String s, boolean attr) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append(attr ? "&quot;" : "\""); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads an XMPP stream: the stream header (returned as an element named like the tag, with no
	 * children), every top-level stanza as a whole element, and null at the end of the stream.
	 */
	static final class StreamReader {
		private final Reader in;
		private int peeked = -2;

		StreamReader(Reader in) {
			this.in = in;
		}

		/** Next stream header or stanza; null when the stream ends. */
		Xml next() throws IOException {
			while (true) {
				int c = read();
				if (c < 0)
					return null;
				if (c != '<')
					continue; // whitespace keep-alives and stray text between stanzas
				c = read();
				if (c == '?') {
					skipUntil("?>");
					continue;
				}
				if (c == '!') {
					skipDeclaration();
					continue;
				}
				if (c == '/') {
					String end = readName(-1);
					skipUntil(">");
					if (end.endsWith("stream"))
						return null;
					continue;
				}
				Xml el = new Xml(readName(c));
				boolean empty = readAttrs(el);
				if (el.name.equals("stream:stream") || el.name.equals("stream"))
					return el;
				if (!empty)
					readContent(el);
				return el;
			}
		}

		private void readContent(Xml el) throws IOException {
			StringBuilder text = new StringBuilder();
			while (true) {
				int c = read();
				if (c < 0)
					throw new IOException("stream ended inside <" + el.name + ">");
				if (c != '<') {
					if (c == '&')
						text.append(entity());
					else
						text.append((char) c);
					continue;
				}
				c = read();
				if (c == '/') {
					readName(-1);
					skipUntil(">");
					el.text(text.toString());
					return;
				}
				if (c == '?') {
					skipUntil("?>");
					continue;
				}
				if (c == '!') {
					String cdata = skipDeclaration();
					if (cdata != null)
						text.append(cdata);
					continue;
				}
				el.text(text.toString());
				text.setLength(0);
				Xml child = el.add(new Xml(readName(c)));
				if (!readAttrs(child))
					readContent(child);
			}
		}

		/** Skips a comment or doctype; returns the text of a CDATA section. */
		private String skipDeclaration() throws IOException {
			int c = read();
			if (c == '-') {
				read();
				skipUntil("-->");
				return null;
			}
			if (c == '[') {
				for (int i = 0; i < 6; i++)
					read(); // CDATA[
				StringBuilder sb = new StringBuilder();
				while (true) {
					int d = read();
					if (d < 0)
						throw new IOException("eof in CDATA");
					sb.append((char) d);
					if (sb.length() >= 3 && sb.substring(sb.length() - 3).equals("]]>")) {
						sb.setLength(sb.length() - 3);
						return sb.toString();
					}
				}
			}
			skipUntil(">");
			return null;
		}

		/** Reads attributes up to the end of the tag; true when the tag was self-closing. */
		private boolean readAttrs(Xml el) throws IOException {
			while (true) {
				int c = skipSpace();
				if (c < 0)
					throw new IOException("eof in tag");
				if (c == '>')
					return false;
				if (c == '/') {
					skipUntil(">");
					return true;
				}
				String key = readName(c);
				c = skipSpace();
				if (c != '=')
					throw new IOException("bad attribute " + key);
				int q = skipSpace();
				StringBuilder v = new StringBuilder();
				while (true) {
					int d = read();
					if (d < 0)
						throw new IOException("eof in attribute");
					if (d == q)
						break;
					if (d == '&')
						v.append(entity());
					else
						v.append((char) d);
				}
				el.attrs.put(key, v.toString());
			}
		}

		private String entity() throws IOException {
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = read()) >= 0 && c != ';' && sb.length() < 10)
				sb.append((char) c);
			String e = sb.toString();
			switch (e) {
			case "lt": return "<";
			case "gt": return ">";
			case "amp": return "&";
			case "quot": return "\"";
			case "apos": return "'";
			}
			if (e.startsWith("#x"))
				return new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
			if (e.startsWith("#"))
				return new String(Character.toChars(Integer.parseInt(e.substring(1))));
			return "&" + e + ";";
		}

		private String readName(int first) throws IOException {
			StringBuilder sb = new StringBuilder();
			int c = first < 0 ? read() : first;
			while (c >= 0 && c != '>' && c != '/' && c != '=' && !Character.isWhitespace(c)) {
				sb.append((char) c);
				c = read();
			}
			peeked = c;
			return sb.toString();
		}

		private int skipSpace() throws IOException {
			int c = read();
			while (c >= 0 && Character.isWhitespace(c))
				c = read();
			return c;
		}

		private void skipUntil(String end) throws IOException {
			int matched = 0;
			while (matched < end.length()) {
				int c = read();
				if (c < 0)
					return;
				if (c == end.charAt(matched))
					matched++;
				else
					matched = c == end.charAt(0) ? 1 : 0;
			}
		}

		private int read() throws IOException {
			if (peeked != -2) {
				int c = peeked;
				peeked = -2;
				return c;
			}
			return in.read();
		}
	}
}
