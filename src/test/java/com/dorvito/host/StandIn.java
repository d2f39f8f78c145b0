package com.dorvito.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The backend stand-in (stubs/server) for a test class, started in this JVM from stubs/accounts, and what devices other
 * than the app's ask of it: a file it serves, an upload (the endpoints' texts come with the plain HttpRequest).
 */
public final class StandIn {
	private StandIn() {
	}

	/** Starts it fresh, unless the start command's own server already holds its ports. */
	public static void start() throws IOException {
		try (ServerSocket probe = new ServerSocket(5222, 1, InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1")))) {
			probe.close();
		} catch (IOException running) {
			return;
		}
		stub.server.Main.start(System.getProperty("stubs.dir") + "/accounts", null);
	}

	/** Puts a file in its store at a server path (e.g. "/video/Lecture/a.mp4"), served on port 80 of every host. */
	public static void store(String path, byte[] data) throws IOException {
		File file = stub.server.Main.file(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** Adds a line of its data file to the running stand-in (e.g. "vip\tusername=alice\tplate=..."), pushed to who it concerns. */
	public static void data(String line) {
		stub.server.Main.apply(line);
	}

	/** What the stand-in serves at url (a file, an endpoint's answer) to a device other than the app's, or null when it fails. */
	public static byte[] get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * An upload from a device other than the app's to the stand-in's UploadServlet, as a multipart form: each file a part
	 * named by its path on the server, then the fields (name, value, ...). Its answer (BlJSON text).
	 */
	public static String upload(Map<String, File> files, String... fields) throws IOException {
		String boundary = "----upload" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, File> file : files.entrySet()) {
			part(body, boundary, "name=\"" + file.getKey() + "\"; filename=\"" + file.getValue().getName() + "\"", Files.readAllBytes(file.getValue().toPath()));
		}
		for (int i = 0; i < fields.length; i += 2) {
			part(body, boundary, "name=\"" + fields[i] + "\"", fields[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example:8080/BLServlet/UploadServlet").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			body.writeTo(out);
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void part(ByteArrayOutputStream body, String boundary, String disposition, byte[] data) throws IOException {
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(data);
		body.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}
}
