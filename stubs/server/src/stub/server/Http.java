// Stand-in for the app's backend: the HTTP side (plugins on 9090, servlets on 8080, files on 80): request parsing,
// routing to the endpoint families, multipart uploads and the stored files served back.
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

final class Http {
	/** One endpoint family: returns the reply (String, BlJson, Reply) or null for 404. */
	interface Handler {
		Object handle(Req r) throws Exception;
	}

	static final class Reply {
		final String type;
		final byte[] data;

		Reply(String type, String text) {
			this.type = type;
			this.data = text.getBytes(StandardCharsets.UTF_8);
		}
	}

	/** A multipart part: a text field or a file. */
	static final class Part {
		String name, filename;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	static final class Req {
		String method, path, contentType;
		final Map<String, String> p = new LinkedHashMap<>();
		byte[] body;
		final List<Part> parts = new ArrayList<>();
		HttpExchange ex;

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		String type() {
			return p.containsKey("type") ? p("type") : p("action");
		}

		BlJson json() {
			return BlJson.parse(p("jsonStr"));
		}
	}

	private final Map<String, Handler> routes;
	private final File files;
	private final List<HttpServer> servers = new ArrayList<>();
	private ExecutorService pool;

	Http(Map<String, Handler> routes, File files) {
		this.routes = routes;
		this.files = files;
	}

	void start(int... ports) throws IOException {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "http");
			t.setDaemon(true);
			return t;
		});
		for (int port : ports) {
			HttpServer s = HttpServer.create(new InetSocketAddress(Main.ADDRESS, port), 50);
			s.createContext("/", this::exchange);
			s.setExecutor(pool);
			s.start();
			servers.add(s);
		}
	}

	void stop() {
		for (HttpServer s : servers)
			s.stop(0);
		servers.clear();
		if (pool != null)
			pool.shutdownNow();
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.ex = ex;
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getRawPath();
			r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
			try (InputStream in = ex.getRequestBody()) {
				r.body = in.readAllBytes();
			}
			String q = ex.getRequestURI().getRawQuery();
			if (q != null)
				pairs(bytes(q), r.p);
			if (r.contentType != null && r.contentType.toLowerCase().startsWith("multipart/"))
				multipart(r);
			else if (r.body.length > 0)
				pairs(new String(r.body, StandardCharsets.ISO_8859_1), r.p);
			Handler h = routes.get(decode(r.path));
			Object out = h == null ? null : h.handle(r);
			if (out == null && h == null) {
				serveFile(ex, decode(r.path));
				return;
			}
			Reply reply = out instanceof Reply ? (Reply) out
					: new Reply("text/plain; charset=UTF-8", out == null ? "" : out.toString());
			send(ex, 200, reply.type, reply.data);
		} catch (Exception e) {
			Main.log("http: " + ex.getRequestURI() + ": " + e);
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
			try (OutputStream os = ex.getResponseBody()) {
				os.write(data);
			}
	}

	/** GET or POST of a stored file: /images/<path> and /<path> name the same file; Range is honoured. */
	private void serveFile(HttpExchange ex, String path) throws IOException {
		File f = Main.file(path.startsWith("/images/") ? path.substring("/images".length()) : path);
		if (f == null || !f.isFile()) {
			send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(f.getName());
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long len = f.length(), from = 0, to = len - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		int code = 200;
		if (range != null && range.startsWith("bytes=") && len > 0) {
			String[] se = range.substring(6).split("-", -1);
			try {
				if (!se[0].isEmpty())
					from = Long.parseLong(se[0].trim());
				if (se.length > 1 && !se[1].isEmpty())
					to = Math.min(len - 1, Long.parseLong(se[1].trim()));
				if (se[0].isEmpty() && se.length > 1) {
					from = Math.max(0, len - Long.parseLong(se[1].trim()));
					to = len - 1;
				}
				code = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
			} catch (NumberFormatException e) {
				from = 0;
				to = len - 1;
			}
		}
		long n = Math.max(0, to - from + 1);
		ex.sendResponseHeaders(code, n == 0 ? -1 : n);
		if (n == 0)
			return;
		try (RandomAccessFile raf = new RandomAccessFile(f, "r"); OutputStream os = ex.getResponseBody()) {
			raf.seek(from);
			byte[] buf = new byte[65536];
			while (n > 0) {
				int k = raf.read(buf, 0, (int) Math.min(buf.length, n));
				if (k < 0)
					break;
				os.write(buf, 0, k);
				n -= k;
			}
		}
	}

	// ---- parameters ----

	/** The raw request text as one char per byte (the JDK keeps non-ASCII query chars as they came). */
	private static String bytes(String raw) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c < 256)
				sb.append(c);
			else
				for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8))
					sb.append((char) (b & 0xff));
		}
		return sb.toString();
	}

	/** k=v pairs split on '&', except that all after "jsonStr=" is one value; %XX decoded, '+' kept. */
	static void pairs(String raw, Map<String, String> into) {
		int js = raw.startsWith("jsonStr=") ? 0 : raw.indexOf("&jsonStr=");
		String head = raw, json = null;
		if (js >= 0) {
			head = raw.substring(0, js);
			json = raw.substring(js == 0 ? "jsonStr=".length() : js + "&jsonStr=".length());
		}
		for (String pair : head.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
		if (json != null)
			into.put("jsonStr", decode(json));
	}

	static String decode(String latin1) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < latin1.length(); i++) {
			char c = latin1.charAt(i);
			if (c == '%' && i + 2 < latin1.length() && hex(latin1.charAt(i + 1)) >= 0 && hex(latin1.charAt(i + 2)) >= 0) {
				out.write(hex(latin1.charAt(i + 1)) * 16 + hex(latin1.charAt(i + 2)));
				i += 2;
			} else if (c < 256)
				out.write(c);
			else
				out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	// ---- multipart/form-data ----

	private static void multipart(Req r) {
		String ct = r.contentType;
		int bi = ct.indexOf("boundary=");
		if (bi < 0)
			return;
		String boundary = ct.substring(bi + 9).split(";")[0].trim();
		if (boundary.startsWith("\""))
			boundary = boundary.substring(1, boundary.length() - 1);
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] b = r.body;
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-')
				break;
			start += 2; // CRLF
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0)
				break;
			int next = indexOf(b, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
			if (next < 0)
				break;
			Part part = new Part();
			for (String line : new String(b, start, headEnd - start, StandardCharsets.ISO_8859_1).split("\r\n")) {
				if (!line.toLowerCase().startsWith("content-disposition"))
					continue;
				part.name = attr(line, "name");
				part.filename = attr(line, "filename");
			}
			part.data = java.util.Arrays.copyOfRange(b, headEnd + 4, next);
			if (part.name != null) {
				r.parts.add(part);
				if (part.filename == null)
					r.p.put(part.name, part.text());
			}
			pos = next + 2;
		}
	}

	private static String attr(String header, String key) {
		int i = header.indexOf(key + "=\"");
		while (i > 0 && Character.isLetterOrDigit(header.charAt(i - 1)))
			i = header.indexOf(key + "=\"", i + 1);
		if (i < 0)
			return null;
		int s = i + key.length() + 2;
		int e = header.indexOf('"', s);
		return e < 0 ? null : Http.decode(header.substring(s, e));
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static void saveBytes(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), data);
	}
}
