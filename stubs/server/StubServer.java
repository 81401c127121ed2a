/*
 * Stand-in for the app's content and member server (not the real service). It listens on a
 * loopback port and answers what the app asks of /zhie/index.php: content lists built from
 * data/content.json (or from the data file of the language the request names) and filtered and
 * paged by the request, accounts, profile and sync settings, and each user's synced bookmarks,
 * history, modes and programmes, kept in a state file. It also serves the article and feedback
 * pages OtherActivity opens, the images and files its data refers to (with Range), and one live
 * MP3 stream on a second port for the radio engine.
 *
 * Start it alone: java -cp target/classes server.StubServer [port [dataDir [stateDir]]]
 * (defaults 8080, stubs/server/data, target/stub-server; the radio stream is on port + 1).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
	/** Content actions whose success code is 1001 rather than 0. */
	private static final List<String> CODE_1001 = List.of("recommend", "program", "program_ulist");

	private final File mDataDir;
	private final File mStateDir;
	private final File mStateFile;
	private final Map<String, Object> mContent;
	/** Each language's content, by the name its requests come under; see contentOf. */
	private final Map<String, Map<String, Object>> mContents = new ConcurrentHashMap<String, Map<String, Object>>();
	private final Map<String, Object> mState;
	private final byte[] mRadio;
	private final HttpServer mHttp;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final ServerSocket mRadioSocket;

	@SuppressWarnings("unchecked")
	public StubServer(int port, File dataDir, File stateDir) throws IOException {
		mDataDir = dataDir;
		mStateDir = stateDir;
		mStateDir.mkdirs();
		mStateFile = new File(stateDir, "state.json");
		mContent = (Map<String, Object>) Json.parse(read(new File(dataDir, "content.json")));
		if (mStateFile.exists()) {
			mState = (Map<String, Object>) Json.parse(read(mStateFile));
		} else {
			mState = new LinkedHashMap<String, Object>();
			mState.put("next_id", 1L);
			mState.put("users", new ArrayList<Object>());
			mState.put("feedback", new ArrayList<Object>());
		}
		mRadio = Files.readAllBytes(new File(dataDir, "radio.mp3").toPath());
		InetAddress loopback = InetAddress.getLoopbackAddress();
		mHttp = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		mHttp.createContext("/", this::handle);
		mHttp.setExecutor(mExecutor);
		mRadioSocket = new ServerSocket(port == 0 ? 0 : port + 1, 0, loopback);
	}

	public void start() {
		mHttp.start();
		Thread t = new Thread(this::acceptRadio, "stub-radio");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		mHttp.stop(0);
		mExecutor.shutdown();
		try {
			mRadioSocket.close();
		} catch (IOException e) {
		}
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + mHttp.getAddress().getPort();
	}

	public int getRadioPort() {
		return mRadioSocket.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		File state = new File(args.length > 2 ? args[2] : "target/stub-server");
		StubServer server = new StubServer(port, data, state);
		server.start();
		System.out.println("stand-in server at " + server.getBaseUrl() + ", radio at http://127.0.0.1:" + server.getRadioPort() + "/live.mp3");
	}

	/**
	 * A path may start with a language's name, the host name the app has for that language (the
	 * app puts it after app.server): /it.news.example/zhie/index.php is answered from that
	 * language's data, and the {host} of its lists keeps the name.
	 */
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String lan = "";
		if (!path.startsWith("/zhie/index.php") && !path.startsWith("/files/")) {
			int slash = path.indexOf('/', 1);
			lan = path.substring(1, slash < 0 ? path.length() : slash);
			path = slash < 0 ? "" : path.substring(slash);
		}
		if (path.startsWith("/zhie/index.php")) {
			handleIndex(ex, lan, path.substring("/zhie/index.php".length()));
		} else if (path.startsWith("/files/")) {
			handleFile(ex, path.substring("/files/".length()));
		} else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	/**
	 * The content of the language named lan: {@code data/<lan>.json} (data/it.news.example.json)
	 * when there is one, otherwise the default data/content.json.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> contentOf(String lan) throws IOException {
		File f = new File(mDataDir, lan + ".json");
		if (lan.isEmpty() || !f.isFile()) {
			return mContent;
		}
		Map<String, Object> c = mContents.get(lan);
		if (c == null) {
			c = (Map<String, Object>) Json.parse(read(f));
			mContents.put(lan, c);
		}
		return c;
	}

	// ---------------------------------------------------------------- /zhie/index.php

	private void handleIndex(HttpExchange ex, String lan, String pathInfo) throws IOException {
		try {
			Map<String, Object> content = contentOf(lan);
			Map<String, String> p = params(ex);
			if (pathInfo.length() > 1) {
				page(ex, content, pathInfo, p);
				return;
			}
			String m = p.getOrDefault("m", "");
			String a = p.get("a");
			Object reply = null;
			if (m.equals("index") && "settings".equals(a)) {
				reply = settings(p, false);
			} else if (m.equals("index") && a != null) {
				reply = content(content, a, p);
			} else if (m.equals("program")) {
				reply = content(content, a == null ? "program" : "program_" + a, p);
			} else if (m.equals("book")) {
				reply = content(content, a == null ? "book" : a, p);
			} else if (m.equals("member") && a != null) {
				reply = member(a, p);
			}
			if (reply == null) {
				send(ex, 404, "application/json", envelope(404, "no such action", null));
				return;
			}
			send(ex, 200, "application/json", Json.write(reply).replace("{host}", "http://" + host(ex) + (lan.isEmpty() ? "" : "/" + lan))
					.replace("{radio}", "http://" + host(ex).replaceAll(":\\d+$", "") + ":" + getRadioPort()));
		} catch (RuntimeException e) {
			send(ex, 500, "application/json", envelope(500, String.valueOf(e), null));
		}
	}

	/** Query parameters, then the form fields of a POST. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		putForm(p, ex.getRequestURI().getRawQuery());
		if (ex.getRequestMethod().equals("POST")) {
			putForm(p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void putForm(Map<String, String> p, String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String host(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		return h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
	}

	private static Map<String, Object> envelope(int error, String msg, Object data) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("error", (long) error);
		if (msg != null) {
			r.put("msg", msg);
		}
		if (data != null) {
			r.put("data", data);
		}
		return r;
	}

	// ---------------------------------------------------------------- content

	/**
	 * A content list from the language's data. The request's catid and cid keep only the items
	 * with that value; sid keeps the items whose id is below it (the lists run newest first) and
	 * pagesize cuts the list to that length.
	 */
	@SuppressWarnings("unchecked")
	private Object content(Map<String, Object> content, String action, Map<String, String> p) {
		Object items = content.get(action);
		if (!(items instanceof List)) {
			return null;
		}
		List<Object> list = new ArrayList<Object>((List<Object>) items);
		for (String key : new String[] { "catid", "cid" }) {
			if (p.containsKey(key)) {
				long want = Long.parseLong(p.get(key));
				list.removeIf(o -> !Long.valueOf(want).equals(((Map<String, Object>) o).get(key)));
			}
		}
		if (p.containsKey("sid")) {
			long sid = Long.parseLong(p.get("sid"));
			list.removeIf(o -> ((Number) ((Map<String, Object>) o).get("id")).longValue() >= sid);
		}
		if (p.containsKey("pagesize")) {
			int size = Integer.parseInt(p.get("pagesize"));
			if (list.size() > size) {
				list = new ArrayList<Object>(list.subList(0, size));
			}
		}
		return envelope(CODE_1001.contains(action) ? 1001 : 0, null, list);
	}

	// ---------------------------------------------------------------- pages

	@SuppressWarnings("unchecked")
	private void page(HttpExchange ex, Map<String, Object> content, String pathInfo, Map<String, String> p) throws IOException {
		String title;
		String body;
		if (pathInfo.startsWith("/article/index/id/")) {
			Map<String, Object> article = (Map<String, Object>) ((Map<String, Object>) content.get("pages"))
					.get(pathInfo.substring("/article/index/id/".length()));
			if (article == null) {
				send(ex, 404, "text/html; charset=utf-8", html("Not found", "<p>No such article.</p>"));
				return;
			}
			title = (String) article.get("title");
			body = "<p>" + escape((String) article.get("body")) + "</p>";
		} else if (pathInfo.equals("/Suggest/index")) {
			title = "Feedback";
			if (ex.getRequestMethod().equals("POST")) {
				Map<String, Object> f = new LinkedHashMap<String, Object>();
				f.put("content", p.getOrDefault("content", ""));
				f.put("contact", p.getOrDefault("contact", ""));
				f.put("time", System.currentTimeMillis() / 1000);
				synchronized (this) {
					((List<Object>) mState.get("feedback")).add(f);
					save();
				}
				body = "<p>Thank you, your feedback has been received.</p>";
			} else {
				body = "<form method=\"post\" action=\"/zhie/index.php/Suggest/index?device=android\">"
						+ "<p><textarea name=\"content\" rows=\"6\" cols=\"30\"></textarea></p>"
						+ "<p>Contact: <input name=\"contact\"></p>"
						+ "<p><input type=\"submit\" value=\"Send\"></p></form>";
			}
		} else {
			send(ex, 404, "text/html; charset=utf-8", html("Not found", "<p>No such page.</p>"));
			return;
		}
		send(ex, 200, "text/html; charset=utf-8", html(title, body));
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
				+ "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- members

	private synchronized Object member(String a, Map<String, String> p) {
		switch (a) {
		case "register":
			return register(p);
		case "login":
			return login(p);
		case "sdklogin":
			return sdklogin(p);
		case "edit":
			return edit(p);
		case "usettings":
			return settings(p, true);
		}
		for (String op : new String[] { "get", "add", "update", "del" }) {
			if (a.startsWith(op)) {
				String kind = a.substring(op.length()).toLowerCase();
				if (List.of("history", "bookmark", "mode", "program").contains(kind)) {
					return sync(op, kind, p);
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> users() {
		return (List<Map<String, Object>>) (List<?>) mState.get("users");
	}

	private Map<String, Object> findUser(String key, Object value) {
		for (Map<String, Object> u : users()) {
			if (value != null && value.equals(u.get(key))) {
				return u;
			}
		}
		return null;
	}

	/** The user whose id and token the request carries, or null. */
	private Map<String, Object> signedIn(Map<String, String> p, boolean encoded) {
		Map<String, Object> u;
		try {
			u = findUser("id", Long.parseLong(p.getOrDefault("uid", "")));
		} catch (NumberFormatException e) {
			return null;
		}
		String token = p.getOrDefault("token", "");
		if (encoded) {
			token = decode(token);
		}
		return u != null && token.equals(u.get("token")) ? u : null;
	}

	private long nextId() {
		long id = ((Number) mState.get("next_id")).longValue();
		mState.put("next_id", id + 1);
		return id;
	}

	private Map<String, Object> newUser(String username, String nickname, String avatar) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("id", nextId());
		u.put("token", "tk" + UUID.randomUUID().toString().replace("-", ""));
		u.put("username", username);
		u.put("nickname", nickname);
		u.put("avatar", avatar);
		u.put("gender", 2L);
		u.put("email", username.contains("@") ? username : "");
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("sync_style", 0L);
		s.put("sync_bookmark", 0L);
		s.put("sync_lastvisit", 0L);
		s.put("sync_reminder", 0L);
		u.put("settings", s);
		for (String kind : new String[] { "history", "bookmark", "mode", "program" }) {
			u.put(kind, new ArrayList<Object>());
		}
		users().add(u);
		return u;
	}

	private static Map<String, Object> userData(Map<String, Object> u) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "id", "token", "username", "nickname", "avatar", "gender", "email" }) {
			d.put(k, u.get(k));
		}
		return d;
	}

	private Object register(Map<String, String> p) {
		String username = p.getOrDefault("username", "");
		if (username.isEmpty() || p.getOrDefault("passwd", "").isEmpty()) {
			return envelope(2005, "username and password are required", null);
		}
		if (findUser("username", username) != null) {
			return envelope(2001, "this username is already registered", null);
		}
		String nickname = p.getOrDefault("nickname", "");
		Map<String, Object> u = newUser(username, nickname.isEmpty() ? username : nickname, "{host}/files/avatar.png");
		u.put("passwd", p.get("passwd"));
		save();
		return envelope(1001, "registered", userData(u));
	}

	private Object login(Map<String, String> p) {
		Map<String, Object> u = findUser("username", p.getOrDefault("username", ""));
		if (u == null || !u.containsKey("passwd")) {
			return envelope(2003, "no such user", null);
		}
		if (!u.get("passwd").equals(p.get("passwd"))) {
			return envelope(2002, "wrong password", null);
		}
		return envelope(1001, "signed in", userData(u));
	}

	/** Sign-in through another platform: the platform's user id names the account. */
	private Object sdklogin(Map<String, String> p) {
		String key = p.getOrDefault("type", "") + ":" + p.getOrDefault("uid", "");
		Map<String, Object> u = findUser("platform", key);
		if (u == null) {
			u = newUser("", p.getOrDefault("nickname", ""), p.getOrDefault("avatar", ""));
			u.put("platform", key);
			save();
		}
		return envelope(1001, "signed in", userData(u));
	}

	/** The edit form's values come URL-encoded once more than the form itself. */
	private Object edit(Map<String, String> p) {
		Map<String, Object> u = signedIn(p, true);
		if (u == null) {
			return envelope(2004, "not signed in", null);
		}
		if (p.containsKey("avatar")) {
			byte[] image = Base64.getMimeDecoder().decode(decode(p.get("avatar")));
			String name = "avatar_" + u.get("id") + ".jpg";
			try {
				Files.write(new File(mStateDir, name).toPath(), image);
			} catch (IOException e) {
				return envelope(2006, "avatar not saved", null);
			}
			u.put("avatar", "{host}/files/" + name);
		}
		if (p.containsKey("nickname")) {
			u.put("nickname", decode(p.get("nickname")));
		}
		if (p.containsKey("gender")) {
			u.put("gender", Long.parseLong(p.get("gender")));
		}
		save();
		return envelope(1008, "saved", userData(u));
	}

	/** Reads (m=index&a=settings, answered with 1001) or writes (usettings, 1008) the sync settings. */
	@SuppressWarnings("unchecked")
	private synchronized Object settings(Map<String, String> p, boolean write) {
		Map<String, Object> u;
		if (write) {
			u = signedIn(p, false);
			if (u == null) {
				return envelope(2004, "not signed in", null);
			}
		} else {
			try {
				u = findUser("id", Long.parseLong(p.getOrDefault("uid", "")));
			} catch (NumberFormatException e) {
				u = null;
			}
			if (u == null) {
				return envelope(2003, "no such user", null);
			}
		}
		Map<String, Object> s = (Map<String, Object>) u.get("settings");
		if (write) {
			for (String k : s.keySet()) {
				if (p.containsKey(k)) {
					s.put(k, Long.parseLong(p.get(k)));
				}
			}
			save();
		}
		return envelope(write ? 1008 : 1001, "ok", s);
	}

	// ---------------------------------------------------------------- sync

	/**
	 * One sync action on the signed-in user's history, bookmarks, modes or programmes (the
	 * mode-to-programme schedule). add and update answer the pkids in the order sent.
	 */
	@SuppressWarnings("unchecked")
	private Object sync(String op, String kind, Map<String, String> p) {
		Map<String, Object> u = signedIn(p, false);
		if (u == null) {
			return envelope(2004, "not signed in", null);
		}
		List<Map<String, Object>> rows = (List<Map<String, Object>>) u.get(kind);
		if (op.equals("get")) {
			int size = Integer.parseInt(p.getOrDefault("pagesize", "10000"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
			if (kind.equals("history")) {
				out.sort((x, y) -> Long.compare(((Number) y.get("time")).longValue(), ((Number) x.get("time")).longValue()));
			}
			if (!kind.equals("program")) {
				return envelope(1001, "ok", out.size() > size ? out.subList(0, size) : out);
			}
			Map<String, Object> byMode = new LinkedHashMap<String, Object>();
			for (Object o : (List<Object>) Json.parse(p.getOrDefault("mode_pkid", "[]"))) {
				Object mode = ((Map<String, Object>) o).get("mode_pkid");
				List<Object> list = new ArrayList<Object>();
				for (Map<String, Object> r : out) {
					if (Objects.equals(r.get("mode_pkid"), mode) && list.size() < size) {
						list.add(r);
					}
				}
				byMode.put(String.valueOf(mode), list);
			}
			return envelope(1001, "ok", byMode);
		}
		String field = kind.equals("program") ? (op.equals("del") ? "delmode" : "mode_program") : kind;
		List<Object> items = (List<Object>) Json.parse(p.getOrDefault(field, "[]"));
		List<Object> pkids = new ArrayList<Object>();
		for (Object o : items) {
			Map<String, Object> item = (Map<String, Object>) o;
			Map<String, Object> row = find(rows, item.get("pkid"));
			if (op.equals("del")) {
				if (row != null) {
					rows.remove(row);
					if (kind.equals("mode")) {
						Object mode = row.get("pkid");
						((List<Map<String, Object>>) u.get("program")).removeIf(r -> Objects.equals(r.get("mode_pkid"), mode));
					}
				}
				continue;
			}
			if (row == null) {
				row = new LinkedHashMap<String, Object>();
				rows.add(row);
				row.putAll(item);
				row.put("pkid", nextId());
			} else {
				row.putAll(item);
			}
			Map<String, Object> id = new LinkedHashMap<String, Object>();
			id.put("pkid", row.get("pkid"));
			pkids.add(id);
		}
		save();
		return envelope(1001, "ok", pkids);
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, Object pkid) {
		for (Map<String, Object> r : rows) {
			if (pkid != null && pkid.equals(r.get("pkid"))) {
				return r;
			}
		}
		return null;
	}

	private void save() {
		try {
			File tmp = new File(mStateDir, "state.json.tmp");
			Files.write(tmp.toPath(), Json.write(mState).getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), mStateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- files

	/** A file from the data folder (or an uploaded avatar), whole or the requested byte range. */
	private void handleFile(HttpExchange ex, String name) throws IOException {
		File f = new File(mDataDir, name);
		if (!f.isFile()) {
			f = new File(mStateDir, name);
		}
		if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !f.isFile()) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		long length = f.length();
		long from = 0;
		long to = length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			from = Long.parseLong(r[0].trim());
			if (r.length > 1 && !r[1].trim().isEmpty()) {
				to = Math.min(Long.parseLong(r[1].trim()), length - 1);
			}
			if (from >= length || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		ex.getResponseHeaders().set("Content-Type", type(name));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long count = to - from + 1;
		ex.sendResponseHeaders(status, count == 0 ? -1 : count);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			while (count > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				count -= n;
			}
		}
	}

	private static String type(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		}
		if (name.endsWith(".jpg")) {
			return "image/jpeg";
		}
		if (name.endsWith(".pdf")) {
			return "application/pdf";
		}
		if (name.endsWith(".mp3")) {
			return "audio/mpeg";
		}
		if (name.endsWith(".json")) {
			return "application/json";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] b = (body instanceof String ? (String) body : Json.write(body)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type.contains("charset") ? type : type + "; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- radio

	private void acceptRadio() {
		while (!mRadioSocket.isClosed()) {
			try {
				Socket s = mRadioSocket.accept();
				Thread t = new Thread(() -> streamRadio(s), "stub-radio-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * Answers GET /live.mp3 the way a shoutcast server does (ICY 200, audio/mpeg, no length) and
	 * then sends radio.mp3 over and over without end: a few seconds at once, then at the rate of
	 * its bitrate.
	 */
	private void streamRadio(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) >= 0) {
				head.write(c);
				String h = head.toString(StandardCharsets.ISO_8859_1);
				if (h.endsWith("\n\r\n") || h.endsWith("\n\n")) {
					break;
				}
			}
			String requestLine = head.toString(StandardCharsets.ISO_8859_1).split("\r?\n")[0];
			OutputStream out = socket.getOutputStream();
			if (!requestLine.startsWith("GET /live.mp3")) {
				out.write("HTTP/1.0 404 Not Found\r\nContent-Type: text/plain\r\n\r\nnot found".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			out.write(("ICY 200 OK\r\nicy-name: Stand-in FM\r\nContent-Type: audio/mpeg\r\nicy-br: " + bitrate() / 1000
					+ "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			long bytesPerSecond = bitrate() / 8;
			long burst = 2L * mRadio.length;
			long sent = 0;
			long start = System.currentTimeMillis();
			while (true) {
				for (int off = 0; off < mRadio.length; off += 1024) {
					int n = Math.min(1024, mRadio.length - off);
					out.write(mRadio, off, n);
					sent += n;
					long ahead = (sent - burst) * 1000 / bytesPerSecond - (System.currentTimeMillis() - start);
					if (ahead > 0) {
						Thread.sleep(ahead);
					}
				}
				out.flush();
			}
		} catch (IOException | InterruptedException e) {
			// the listener went away
		}
	}

	/** Bit rate of the first MPEG-1 layer III frame header in radio.mp3, in bit/s. */
	private int bitrate() {
		int[] kbps = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
		for (int i = 0; i + 2 < mRadio.length; i++) {
			if ((mRadio[i] & 0xff) == 0xff && (mRadio[i + 1] & 0xfe) == 0xfa) {
				int idx = (mRadio[i + 2] >> 4) & 0x0f;
				if (idx > 0 && idx < kbps.length) {
					return kbps[idx] * 1000;
				}
			}
		}
		return 64000;
	}
}
