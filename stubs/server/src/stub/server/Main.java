// Stand-in for the app's backend: starts the XMPP server (5222) and the HTTP servers (9090, 8080, 80) over one state.
package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Entry point: {@code java -cp <classes>:<fastjson.jar> stub.server.Main <data file> [state folder]}. Tests use
 * {@link #start(String, String)} and {@link #stop()}.
 */
public final class Main {
	/** The loopback address it listens on (-Dstandin.address; test JVMs running side by side each take their own). */
	static final String ADDRESS = System.getProperty("standin.address", "127.0.0.1");
	static State st;
	static Xmpp xmpp;
	static Chat chat;
	private static Http http;
	private static File files, stateDir;
	private static ScheduledExecutorService saver;
	private static volatile boolean dirty;

	private Main() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: stub.server.Main <data file> [state folder]");
			System.exit(2);
		}
		start(args[0], args.length > 1 ? args[1] : null);
		Runtime.getRuntime().addShutdownHook(new Thread(Main::stop));
		log("ready: XMPP " + ADDRESS + ":5222, HTTP " + ADDRESS + ":9090, 8080, 80");
		Thread.currentThread().join();
	}

	/** Starts every listener; stateFolder (may be null) keeps the state and the uploaded files across runs. */
	public static synchronized void start(String dataFile, String stateFolder) throws IOException {
		if (st != null)
			return;
		stateDir = stateFolder == null ? null : new File(stateFolder);
		State s = null;
		if (stateDir != null) {
			stateDir.mkdirs();
			s = State.restore(stateDir);
		}
		if (s == null)
			s = State.load(new File(dataFile));
		files = stateDir != null ? new File(stateDir, "files") : Files.createTempDirectory("stand-in-files").toFile();
		files.mkdirs();
		st = s;
		chat = new Chat(st);
		xmpp = new Xmpp(st, 5222);
		xmpp.start();
		http = new Http(routes(), files);
		http.start(9090, 8080, 80);
		if (stateDir != null) {
			saver = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "state-saver");
				t.setDaemon(true);
				return t;
			});
			saver.scheduleWithFixedDelay(Main::saveIfDirty, 1, 1, TimeUnit.SECONDS);
		}
		for (State.User u : st.users.values())
			log("account " + u.username + " (roleid " + u.get("roleid") + ")");
	}

	public static synchronized void stop() {
		if (st == null)
			return;
		if (saver != null)
			saver.shutdownNow();
		saveIfDirty();
		http.stop();
		xmpp.stop();
		st = null;
		saver = null;
	}

	private static Map<String, Http.Handler> routes() {
		Map<String, Http.Handler> m = new HashMap<>();
		m.put("/plugins/AppPlugin/user", Users::user);
		m.put("/plugins/ServerPlugin/user", Users::user);
		m.put("/plugins/ChatPlugin/user", Users::user);
		m.put("/plugins/AppPlugin/file", Gallery::file);
		m.put("/plugins/BolaawPlugin/file", Gallery::file);
		m.put("/BLServlet/UploadServlet", Gallery::upload);
		for (String p : new String[] { "/plugins/AppPlugin/group", "/plugins/AppPlugin/chat", "/plugins/AppPlugin/center",
				"/plugins/ChatPlugin/center", "/plugins/ExamplePlugin/center", "/plugins/BolaawPlugin/center" })
			m.put(p, Rooms::handle);
		m.put("/plugins/ChatPlugin/chat", chat::plugin);
		m.put("/ChatServlet/chat", chat::servlet);
		m.put("/plugins/SyncPlugin/goal", r -> Sync.records("goal", r));
		m.put("/plugins/AppPlugin/plan", r -> Sync.records("plan", r));
		m.put("/plugins/AppPlugin/abo", r -> Sync.records("abo", r));
		m.put("/plugins/AppPlugin/think", r -> Sync.records("think", r));
		m.put("/plugins/ResultsPlugin/result", r -> Sync.records("result", r));
		m.put("/plugins/NotePlugin/icnote", r -> Sync.records("icnote", r));
		m.put("/plugins/BolaawPlugin/insidenote", r -> Sync.records("insidenote", r));
		m.put("/plugins/ServerPlugin/happy", Sync::happy);
		m.put("/plugins/SyncPlugin/teamtodo", TeamTodo::handle);
		m.put("/plugins/ServicePlugin/basic", Basic::config);
		m.put("/BLServlet/basic", Basic::basicData);
		m.put("/plugins/MediaPlugin/lecture", Basic::lectures);
		m.put("/plugins/AppPlugin/sharing", Basic::sharings);
		m.put("/version.xml", Basic::version);
		return m;
	}

	/**
	 * Adds one record to the running state as a line of the data file does (the operator's change) and pushes it to
	 * the online users it concerns: vip gives VipTime, perm gives CenterMsgType, GroupMsgType or ChatMsgType, user gives
	 * CheckAppAllow (HappyHome true once the user's apps leave it out);
	 * a notice line ("notice<TAB>text=...") is only pushed (Notice), to every user online.
	 */
	public static void apply(String line) {
		String kind = line.split("\t")[0].trim();
		Map<String, String> kv = State.fields(line);
		synchronized (st) {
			if (!kind.equals("notice"))
				st.record(kind, kv);
			changed();
			String scope = kv.getOrDefault("scope", "");
			String push = scope.equals("center") ? "CenterMsgType" : scope.equals("group") ? "GroupMsgType" : "ChatMsgType";
			for (String u : kv.containsKey("username") ? java.util.Collections.singleton(kv.get("username")) : st.users.keySet()) {
				if (kind.equals("vip"))
					xmpp.push(u, "VipTime", Users.vip(st.users.get(u)), null);
				else if (kind.equals("perm"))
					xmpp.push(u, push, Users.permissions(st, scope, u), null);
				else if (kind.equals("notice"))
					xmpp.push(u, "Notice", new BlJson().put("text", kv.getOrDefault("text", "")), null);
				else if (kind.equals("user"))
					xmpp.push(u, "CheckAppAllow", new BlJson().put("HappyHome", String.valueOf(!st.users.get(u).allows("HappyHome"))), null);
			}
		}
	}

	/** The BlComm IQ actions. */
	static BlJson blcomm(Xmpp.Session s, String type, BlJson in) {
		switch (type) {
		case "BLCOMM_SET_DEL_GOAL":
			return Sync.delete("goal", in, s.resource);
		case "BLCOMM_SET_DEL_TODO":
			return Sync.delete("plan", in, s.resource);
		case "BLCOMM_SET_DEL_ABO12":
			return Sync.delete("abo", in, s.resource);
		case "BLCOMM_SET_DEL_THINKING":
			return Sync.delete("think", in, s.resource);
		case "BLCOMM_GET_FIND_Goal_FOR_ID":
			return Sync.find("goal", in);
		case "BLCOMM_GET_FIND_TODO_FOR_ID":
			return Sync.find("plan", in);
		case "BLCOMM_GET_FIND_ABO_FOR_ID":
			return Sync.find("abo", in);
		case "BLCOMM_GET_FIND_RESULT_FOR_ID":
			return Sync.find("result", in);
		case "BLCOMM_GET_CHAT_GET_CHATS_FOR_MESSAGEID":
			return chat.chatsAfter(s, in);
		case "BLCOMM_GET_FILE_GET_FILE_FOR_PATH":
			return Gallery.fileString(in);
		case "BLCOMM_GET_USER_NOWTIME":
			return new BlJson().put("nowtime", System.currentTimeMillis());
		default:
			return new BlJson().put("result", "false");
		}
	}

	/** The stored file of a server path ("/alice/a.jpg"), or null when the path leaves the store. */
	public static File file(String path) {
		if (path == null || path.isEmpty())
			return null;
		File f = new File(files, path.startsWith("/") ? path.substring(1) : path);
		try {
			if (!f.getCanonicalPath().startsWith(files.getCanonicalPath()))
				return null;
		} catch (IOException e) {
			return null;
		}
		return f;
	}

	static void changed() {
		dirty = true;
	}

	private static void saveIfDirty() {
		if (!dirty || stateDir == null || st == null)
			return;
		dirty = false;
		try {
			synchronized (st) {
				st.save(stateDir);
			}
		} catch (IOException e) {
			log("saving state failed: " + e);
		}
	}

	static void log(String s) {
		System.out.println("[stand-in] " + s);
	}
}
