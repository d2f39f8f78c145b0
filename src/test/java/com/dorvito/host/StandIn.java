package com.dorvito.host;

import java.io.IOException;
import java.net.ServerSocket;

/** The backend stand-in (stubs/server) for a test class, started in this JVM from stubs/accounts. */
public final class StandIn {
	private StandIn() {
	}

	/** Starts it fresh, unless the start command's own server already holds its ports. */
	public static void start() throws IOException {
		try (ServerSocket probe = new ServerSocket(5222)) {
			probe.close();
		} catch (IOException running) {
			return;
		}
		stub.server.Main.start(System.getProperty("stubs.dir") + "/accounts", null);
	}

	/** Puts a file in its store at a server path (e.g. "/video/Lecture/a.mp4"), served on port 80 of every host. */
	public static void store(String path, byte[] data) throws IOException {
		java.io.File file = stub.server.Main.file(path);
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), data);
	}

	/** Adds a line of its data file to the running stand-in (e.g. "vip\tusername=alice\tplate=..."), pushed to who it concerns. */
	public static void data(String line) {
		stub.server.Main.apply(line);
	}
}
