package com.dorvito.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls to the plugins. The parameters come as one "k=v&k=v" text (values raw, some
 * with "+" pre-escaped as %2B, or percent-encoded where a caller encodes them); the reply body is
 * returned as it came, or "" on any failure.
 */
public class HttpRequest {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * GET url?param.
	 */
	public static String sendGet(String url, String param) {
		if (param != null && param.length() > 0) {
			url = url + "?" + encode(param);
		}
		return request(url, null);
	}

	/**
	 * POST of param as a form body.
	 */
	public static String sendPost(String url, String param) {
		return request(url, encode(param == null ? "" : param).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A GET when body is null, else a form POST of body.
	 */
	private static String request(String url, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			if (body == null) {
				conn.setRequestMethod("GET");
			} else {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The body of a 2xx reply as UTF-8 text, else "".
	 */
	private static String readBody(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			return "";
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/**
	 * Percent-encodes (as UTF-8) what may not stand in a query or form body as written: spaces,
	 * non-ASCII text, characters like {, }, |, ", and a "%" that does not start a %XX escape.
	 * The separators & and =, "+" and the escapes the callers wrote stay as they are.
	 */
	private static String encode(String param) {
		StringBuilder out = new StringBuilder(param.length() + 16);
		byte[] bytes = param.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			boolean keep;
			if (b == '%') {
				keep = i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]);
			} else {
				keep = (b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
						|| "-._~!$&'()*+,;=:@/?".indexOf(b) >= 0;
			}
			if (keep) {
				out.append((char) b);
			} else {
				out.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
		}
		return out.toString();
	}

	private static boolean isHex(byte b) {
		return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
	}
}
