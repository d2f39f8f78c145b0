// Stand-in for the app's backend: uploaded files (UploadServlet), avatars, photo galleries and stories, files read back
// as base64, and the ads list.
package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.State.Photo;
import stub.server.State.Room;
import stub.server.State.User;

final class Gallery {
	private Gallery() {
	}

	static Object file(Http.Req r) throws IOException {
		State st = Main.st;
		BlJson in = r.json();
		synchronized (st) {
			switch (r.type()) {
			case "findAllPhotos":
				return photos(st, r.p("username"));
			case "editPhotoContent": {
				Photo p = photo(st, in.s("photo_id"));
				if (p == null)
					return new BlJson().put("result", "false");
				p.content = in.s("content");
				p.title = in.s("title");
				Main.changed();
				return new BlJson().put("result", "true");
			}
			case "getFile":
				return fileString(in.has("filePath") ? in : new BlJson().put("filePath", r.p("filePath")));
			case "delFile":
				return new BlJson().put("result", String.valueOf(delete(st, in.s("username"), in.s("filePath"))));
			case "delFiles": {
				// the app ends every path with §, which can glue the next key's name to a leading §
				String user = in.has("username") ? in.s("username") : in.s(BlJson.MARK + "username");
				boolean ok = true;
				for (String path : in.s("filePaths").split(BlJson.MARK))
					if (!path.isEmpty())
						ok &= delete(st, user, path);
				return new BlJson().put("result", String.valueOf(ok));
			}
			case "getADs":
				return ads(st);
			default:
				return new BlJson().put("result", "false");
			}
		}
	}

	private static Photo photo(State st, String id) {
		for (Photo p : st.photos)
			if (String.valueOf(p.id).equals(id))
				return p;
		return null;
	}

	private static boolean delete(State st, String user, String path) {
		boolean found = st.photos.removeIf(p -> p.username.equals(user) && p.filePath.equals(path));
		File f = Main.file(path);
		boolean existed = f != null && f.isFile();
		if (existed)
			f.delete();
		Main.changed();
		return found || existed;
	}

	private static BlJson photos(State st, String user) {
		List<Object> users = new ArrayList<>(), ids = new ArrayList<>(), titles = new ArrayList<>(), contents = new ArrayList<>(),
				paths = new ArrayList<>(), times = new ArrayList<>(), types = new ArrayList<>();
		for (Photo p : st.photos)
			if (p.username.equals(user)) {
				users.add(p.username);
				ids.add(p.id);
				titles.add(p.title);
				contents.add(p.content);
				paths.add(p.filePath);
				times.add(p.time);
				types.add(p.type);
			}
		return new BlJson().list("usernames", users).list("photo_ids", ids).list("titles", titles).list("contents", contents)
				.list("filePaths", paths).list("times", times).list("photo_types", types);
	}

	private static BlJson ads(State st) {
		String[][] cols = { { "ad_ids", "id" }, { "types", "type" }, { "titles", "title" }, { "contents", "content" },
				{ "filePaths", "filePath" }, { "websites", "website" }, { "times", "time" } };
		BlJson j = new BlJson();
		for (String[] c : cols) {
			List<Object> col = new ArrayList<>();
			for (Map<String, String> ad : st.ads)
				col.add(c[1].equals("time") ? ad.getOrDefault("time", String.valueOf(st.loadTime)) : ad.getOrDefault(c[1], ""));
			j.list(c[0], col);
		}
		return j;
	}

	/** BlComm GET_FILE_GET_FILE_FOR_PATH and AppPlugin/file getFile: the stored file as base64. */
	static BlJson fileString(BlJson in) {
		File f = Main.file(in.s("filePath"));
		try {
			if (f != null && f.isFile())
				return new BlJson().put("result", "true").put("fileString", Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())));
		} catch (IOException e) {
			Main.log("reading " + f + ": " + e);
		}
		return new BlJson().put("result", "false").put("fileString", "");
	}

	// ---- BLServlet/UploadServlet ----

	/**
	 * Stores each file part under its server path (the part name when it is a path, else the filePath field), then does
	 * what the fields ask: a room or user avatar, one gallery photo (photo_id), or a story (editFile, title, photo_type).
	 */
	static Object upload(Http.Req r) throws IOException {
		List<String> stored = new ArrayList<>();
		for (Http.Part part : r.parts) {
			if (part.filename == null)
				continue;
			String path = part.name.equals("name") || part.name.isEmpty() ? r.p("filePath") : part.name;
			if (path.isEmpty())
				continue;
			if (!path.startsWith("/"))
				path = "/" + path;
			File f = Main.file(path);
			if (f == null)
				continue;
			Http.saveBytes(f, part.data);
			stored.add(path);
		}
		State st = Main.st;
		String type = r.p("type"), user = r.p("username"), filePath = r.p("filePath");
		synchronized (st) {
			if (r.p.containsKey("room_name")) {
				Room room = st.rooms.get(r.p("room_name"));
				for (Room x : st.rooms.values())
					if (room == null && String.valueOf(x.id).equals(r.p("room_name")))
						room = x;
				if (room == null || stored.isEmpty())
					return new BlJson().put("result", "false");
				room.avatar = filePath;
				Main.changed();
				return new BlJson().put("result", "true");
			}
			if (type.equals("editFile"))
				return story(st, r, stored, true);
			if (r.p.containsKey("photo_id") && !r.p.containsKey("add_filePaths"))
				return single(st, r, stored);
			if (r.p.containsKey("photo_type") || r.p.containsKey("title"))
				return story(st, r, stored, false);
			User u = st.users.get(user);
			if (u != null && filePath.startsWith("/avatar/") && !stored.isEmpty()) {
				u.f.put("avatar", filePath);
				u.editTime = System.currentTimeMillis();
				Main.changed();
			}
		}
		return new BlJson().put("result", String.valueOf(!stored.isEmpty() || r.parts.isEmpty()));
	}

	/** One photo (GalleryActivity, EditPhotoActivity): a new one without photo_id, else that photo's file and texts. */
	private static BlJson single(State st, Http.Req r, List<String> stored) {
		String user = r.p("username");
		if (!st.users.containsKey(user))
			return new BlJson().put("result", "false");
		Photo p = photo(st, r.p("photo_id"));
		if (p == null) {
			p = new Photo();
			p.id = st.next();
			p.username = user;
			st.photos.add(p);
		} else if (!p.filePath.equals(r.p("filePath"))) {
			File old = Main.file(p.filePath);
			if (old != null && old.isFile())
				old.delete();
		}
		p.filePath = r.p("filePath");
		p.content = r.p("content");
		p.title = r.p("title");
		p.time = r.p("time");
		p.type = parse(r.p("photo_type"));
		Main.changed();
		return new BlJson().put("result", "true").put("photo_id", p.id);
	}

	/** A story: photos sharing a title. saveFile adds the new paths; editFile also retitles, re-texts and drops del_filePaths. */
	private static BlJson story(State st, Http.Req r, List<String> stored, boolean edit) {
		String user = r.p("username");
		if (!st.users.containsKey(user))
			return new BlJson().put("result", "false");
		String title = r.p("title"), content = r.p("content"), time = r.p("time");
		int type = parse(r.p("photo_type"));
		List<String> added = commaList(r.p("add_filePaths"));
		List<String> deleted = new ArrayList<>();
		Set<String> edited = new LinkedHashSet<>(stored);
		edited.removeAll(added);
		if (edit) {
			Photo any = photo(st, r.p("photo_id"));
			if (any == null || !any.username.equals(user))
				return new BlJson().put("result", "false");
			String oldTitle = any.title;
			if (!r.p.containsKey("title"))
				title = oldTitle;
			if (!r.p.containsKey("photo_type"))
				type = any.type;
			for (Photo p : st.photos)
				if (p.username.equals(user) && p.title.equals(oldTitle)) {
					p.title = title;
					p.content = content;
					p.time = time;
					p.type = type;
				}
			for (String path : commaList(r.p("del_filePaths")))
				if (delete(st, user, path))
					deleted.add(path);
		}
		List<String> ids = new ArrayList<>(), times = new ArrayList<>();
		for (String path : added) {
			Photo p = new Photo();
			p.id = st.next();
			p.username = user;
			p.title = title;
			p.content = content;
			p.time = time;
			p.type = type;
			p.filePath = path;
			st.photos.add(p);
			ids.add(String.valueOf(p.id));
			times.add(time);
		}
		Main.changed();
		BlJson j = new BlJson().put("result", "true").put("type", edit ? "editFile" : "saveFile").put("title", title)
				.put("content", content).put("time", time).put("photo_ids", String.join(",", ids)).put("times", String.join(",", times))
				.put("filePaths", String.join(",", added));
		if (edit)
			j.put("del_filePaths", String.join(",", deleted)).put("edit_filePaths", String.join(",", edited));
		return j;
	}

	private static List<String> commaList(String s) {
		List<String> l = new ArrayList<>();
		for (String x : Arrays.asList(s.split(",")))
			if (!x.trim().isEmpty())
				l.add(x.trim());
		return l;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
