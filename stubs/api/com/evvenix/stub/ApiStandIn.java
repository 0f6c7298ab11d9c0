/*
 * STAND-IN, not part of the app: a small working replacement of the app's REST server
 * (http://api.example/apis/rest/... and http://accounts.example/apis/rest/...), on the JDK's
 * com.sun.net.httpserver. Its data is the one file stubs/api/api-data.json (or -Dapi.data=...);
 * users it registers, tokens, favourites, comments, votes, error reports and uploads live in
 * memory. Pictures (*.png, size from a "_WxH" suffix) and rings (*.wav) under /files/ are generated.
 *
 * start() binds 127.0.0.1 on a free port and points the JVM's http.proxyHost/http.proxyPort at it,
 * so the app's own URLs reach it; stop() shuts it down and clears those properties.
 */
package com.evvenix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ApiStandIn {
	public static final String FILES = "http://api.example/files/";
	private static final int PAGE_SIZE = 5;
	private static HttpServer server;
	private static JSONObject db;
	private static final Map<String, JSONObject> users = new LinkedHashMap<>();
	private static final Map<String, String> tokens = new HashMap<>();
	private static final Map<String, Set<String>> favRoles = new HashMap<>();
	private static final Map<String, Set<String>> favItems = new HashMap<>();
	private static final Map<String, Map<String, String>> votes = new HashMap<>();
	private static final JSONArray comments = new JSONArray();
	private static final JSONArray reports = new JSONArray();
	private static final Map<String, byte[]> uploads = new HashMap<>();
	/** Version of every answer built from user data; bumped on each change. */
	private static int userVersion = 1;
	private static int nextId = 1000;

	/** Starts the server once and points the JVM's HTTP proxy at it; returns its port. */
	public static synchronized int start() {
		if (server == null) {
			try {
				db = JSON.parseObject(new String(Files.readAllBytes(Paths.get(
						System.getProperty("api.data", "stubs/api/api-data.json"))), StandardCharsets.UTF_8));
				for (Object u : db.getJSONArray("users")) {
					users.put(((JSONObject) u).getString("userid"), (JSONObject) u);
				}
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.createContext("/", ApiStandIn::handle);
				server.start();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.clearProperty("http.nonProxyHosts");
		return port;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		byte[] body;
		synchronized (ApiStandIn.class) {
			if (path.startsWith("/files/")) {
				body = file(path.substring(7));
			} else {
				Map<String, byte[]> files = new HashMap<>();
				if ("POST".equals(ex.getRequestMethod())) {
					multipart(ex, q, files);
				}
				int cut = path.lastIndexOf('/', path.lastIndexOf('/') - 1);
				try {
					body = api(path.substring(cut + 1), q, files).getBytes(StandardCharsets.UTF_8);
				} catch (RuntimeException e) {
					e.printStackTrace();
					body = fail("500", String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
				}
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	private static String api(String route, Map<String, String> q, Map<String, byte[]> files) {
		// the app signs each call: p_ = 2345 + (t_ % 10000) * 3
		String t = String.valueOf(q.get("t_"));
		if (!String.valueOf(2345 + num(t.substring(Math.max(0, t.length() - 4)), -1) * 3).equals(q.get("p_"))) {
			return fail("403", "签名错误");
		}
		String v = db.getString("version");
		String user = q.get("userid");
		switch (route) {
		case "TestService/t":
			return ok(q, v, q.get("i_"));
		case "RolesService/all":
			return ok(q, v, db.getJSONArray("heroes"));
		case "RolesService/detail":
			return ok(q, v, first(select(db.getJSONArray("heroes"), "id", q.get("roleid"))));
		case "RolesService/skill":
			return ok(q, v, select(db.getJSONArray("skills"), "role_id", q.get("roleid")));
		case "RolesService/equipList":
			return ok(q, v, select(db.getJSONArray("equip_lists"), "role_id", q.get("roleid")));
		case "EquipListsService/detail":
			return ok(q, v, select(db.getJSONArray("equip_sets"), "equip_list_id", q.get("listid")));
		case "RolesService/skillOrder":
			return ok(q, v, select(db.getJSONArray("skill_orders"), "role_id", q.get("roleid")));
		case "RolesService/duoList": {
			List<Object> out = new ArrayList<>();
			for (Object o : select(db.getJSONArray("duos"), "enname", q.get("enname"))) {
				JSONObject duo = (JSONObject) o;
				JSONObject hero = first(select(db.getJSONArray("heroes"), "id", duo.getString("role_id")));
				out.add(obj("role_id", duo.get("role_id"), "name", hero.get("name"), "pic_url", hero.get("pic_url"),
						"desc", duo.get("desc")));
			}
			return ok(q, v, out);
		}
		case "CatalogsService/all":
			return ok(q, v, select(db.getJSONArray("catalogs"), "cattype", q.get("cattype")));
		case "CatalogsService/vlistUpdateTime": {
			Map<String, String> latest = new LinkedHashMap<>();
			for (Object o : select(db.getJSONArray("items"), "cattype", q.get("cattype"))) {
				String word = ((JSONObject) o).getString("catwordid");
				String time = ((JSONObject) o).getString("published");
				if (word != null && (!latest.containsKey(word) || Long.parseLong(time) > Long.parseLong(latest.get(word)))) {
					latest.put(word, time);
				}
			}
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, String> e : latest.entrySet()) {
				out.add(obj("id", e.getKey(), "updated", e.getValue()));
			}
			return ok(q, v, out);
		}
		case "ItemsService/lists":
			return ok(q, v, page(select(db.getJSONArray("items"), "cattype", q.get("cattype"), "catid", q.get("catid"),
					"roleid", q.get("roleid")), q, num(q.get("size"), PAGE_SIZE)));
		case "ItemsService/videos":
			return ok(q, v, page(select(db.getJSONArray("items"), "cattype", "video", "catid", q.get("catid"),
					"catwordid", q.get("catwordid")), q, num(q.get("size"), PAGE_SIZE)));
		case "ItemsService/videoInfo":
			return ok(q, v, first(select(db.getJSONArray("items"), "id", q.get("itemid"))));
		case "ItemsService/ads":
			return ok(q, v, db.getJSONArray("ads"));
		case "ItemsService/comments":
			return ok(q, "" + userVersion, page(select(comments, "itemid", q.get("id")), q, num(q.get("size"), PAGE_SIZE)));
		case "ItemsService/userDegree": {
			Map<String, String> itemVotes = votes.getOrDefault(q.get("id"), Collections.emptyMap());
			return ok(q, "" + userVersion, obj("id", q.get("id"),
					"good", "" + Collections.frequency(itemVotes.values(), "good"),
					"bad", "" + Collections.frequency(itemVotes.values(), "bad"),
					"vote", itemVotes.getOrDefault(user, ""), "fav", bool(set(favItems, user).contains(q.get("id")))));
		}
		case "EquipService/all": {
			List<Object> out = new ArrayList<>();
			for (Object o : db.getJSONArray("equipment")) {
				if (q.get("catword") == null || ((JSONObject) o).getString("filter").contains(q.get("catword"))) {
					out.add(o);
				}
			}
			return ok(q, v, out);
		}
		case "EquipService/detail":
			return ok(q, v, first(select(db.getJSONArray("equipment"), "id", q.get("equipid"))));
		case "RolesService/paper":
		case "AroundService/paper": {
			// size is the picture width the device asks for ("0" or none: the default width)
			int w = Math.min(num(q.get("size"), 0), 1080);
			w = w > 0 ? w : 480;
			List<Object> out = new ArrayList<>();
			for (Object o : page(select(db.getJSONArray("walls"), "roleid", route.startsWith("Around") ? "" : q.get("roleid")),
					q, PAGE_SIZE)) {
				String id = ((JSONObject) o).getString("id");
				out.add(obj("id", id, "pic_url", FILES + "wall/" + id + "_" + w + "x" + (w * 5 / 3) + ".png",
						"pic_thumb_url", FILES + "wall/" + id + "_120x200.png"));
			}
			return ok(q, v, out);
		}
		case "RolesService/ring":
		case "AroundService/ring": {
			List<Object> out = new ArrayList<>();
			for (Object o : page(select(db.getJSONArray("rings"), "roleid", route.startsWith("Around") ? "" : q.get("roleid")),
					q, PAGE_SIZE)) {
				JSONObject ring = (JSONObject) o;
				out.add(obj("id", ring.get("id"), "name", ring.get("name"), "path_url", FILES + "ring/" + ring.get("id") + ".wav"));
			}
			return ok(q, v, out);
		}
		case "UsersService/reg": {
			if (empty(q.get("email")) || empty(q.get("pwd")) || empty(q.get("nickname"))) {
				return fail("400", "请填写邮箱、密码和昵称");
			}
			if (userNamed(q.get("email")) != null) {
				return fail("409", "该邮箱已注册");
			}
			String id = String.valueOf(nextId++);
			users.put(id, obj("userid", id, "email", q.get("email"), "pwd", q.get("pwd"), "nickname", q.get("nickname")));
			return ok(q, null, id);
		}
		case "UsersService/login": {
			JSONObject found = userNamed(q.get("user"));
			if (found == null || !found.getString("pwd").equals(q.get("pwd"))) {
				return fail("401", "用户名或密码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(found.getString("userid"), token);
			return ok(q, null, obj("userid", found.get("userid"), "token", token, "nickname", found.get("nickname")));
		}
		default:
			return userApi(route, q, files, user);
		}
	}

	/** Calls that act for a user: the token from login must match. */
	private static String userApi(String route, Map<String, String> q, Map<String, byte[]> files, String user) {
		if (!route.startsWith("UsersService/")) {
			return fail("404", "没有这个接口");
		}
		if (user == null || tokens.get(user) == null || !tokens.get(user).equals(q.get("token"))) {
			return fail("401", "请先登录");
		}
		String item = q.get("itemid");
		Set<String> roles = set(favRoles, user);
		switch (route) {
		case "UsersService/favRole":
			if (first(select(db.getJSONArray("heroes"), "id", q.get("roleid"))) == null) {
				return fail("404", "没有这个英雄");
			}
			roles.add(q.get("roleid"));
			userVersion++;
			return ok(q, null, "TRUE");
		case "UsersService/defavRole":
			userVersion++;
			return ok(q, null, bool(roles.remove(q.get("roleid"))));
		case "UsersService/isRoleFaved":
			return ok(q, null, bool(roles.contains(q.get("roleid"))));
		case "UsersService/myFavRole": {
			List<Object> out = new ArrayList<>();
			for (String id : roles) {
				JSONObject hero = first(select(db.getJSONArray("heroes"), "id", id));
				out.add(obj("role_id", id, "name", hero.get("name"), "nickname", hero.get("nickname"), "pic_url", hero.get("pic_url")));
			}
			return ok(q, "" + userVersion, out);
		}
		case "UsersService/myFavItem": {
			List<Object> out = new ArrayList<>();
			for (String id : set(favItems, user)) {
				out.add(first(select(db.getJSONArray("items"), "id", id)));
			}
			return ok(q, "" + userVersion, page(out, q, PAGE_SIZE));
		}
		case "UsersService/myComment":
			return ok(q, "" + userVersion, page(select(comments, "userid", user), q, PAGE_SIZE));
		case "UsersService/commentItem":
			if (first(select(db.getJSONArray("items"), "id", item)) == null || empty(q.get("content"))) {
				return fail("400", "评论失败");
			}
			comments.add(0, obj("id", "" + nextId++, "itemid", item, "userid", user, "nickname", users.get(user).get("nickname"),
					"content", q.get("content"), "published", "" + System.currentTimeMillis() / 1000));
			userVersion++;
			return ok(q, null, "TRUE");
		case "UsersService/InteractItem": {
			String action = q.get("action");
			if (first(select(db.getJSONArray("items"), "id", item)) == null) {
				return fail("404", "没有这个条目");
			} else if ("good".equals(action) || "bad".equals(action)) {
				votes.computeIfAbsent(item, k -> new HashMap<>()).put(user, action);
			} else if ("fav".equals(action)) {
				set(favItems, user).add(item);
			} else if ("defav".equals(action)) {
				set(favItems, user).remove(item);
			} else {
				return fail("400", "未知操作");
			}
			userVersion++;
			return ok(q, null, "TRUE");
		}
		case "UsersService/reportItemError":
			reports.add(obj("userid", user, "itemid", item, "errorid", q.get("errorid"), "env", q.get("env")));
			return ok(q, null, "TRUE");
		case "UsersService/newAvatar": {
			if (files.isEmpty()) {
				return fail("400", "没有文件");
			}
			Map.Entry<String, byte[]> upload = files.entrySet().iterator().next();
			String ext = upload.getKey().contains(".") ? upload.getKey().substring(upload.getKey().lastIndexOf('.')) : "";
			String name = "avatar/" + user + "_" + nextId++ + ext;
			uploads.put(name, upload.getValue());
			return ok(q, null, FILES + name);
		}
		default:
			return fail("404", "没有这个接口");
		}
	}

	private static String ok(Map<String, String> q, String version, Object data) {
		if (data == null) {
			return fail("404", "没有数据");
		}
		JSONObject answer = new JSONObject(true);
		boolean same = version != null && version.equals(q.get("version"));
		answer.put("code", same ? "304" : "200");
		answer.put("version", version);
		if (!same) {
			answer.put("data", data);
		}
		return answer.toJSONString();
	}

	private static String fail(String code, String msg) {
		return obj("code", code, "msg", msg).toJSONString();
	}

	/** Entries of list whose fields equal the given values; a null value does not filter. */
	private static List<Object> select(List<Object> list, String... keyValues) {
		List<Object> out = new ArrayList<>();
		next:
		for (Object o : list) {
			for (int i = 0; i < keyValues.length; i += 2) {
				String have = ((JSONObject) o).getString(keyValues[i]);
				if (keyValues[i + 1] != null && !keyValues[i + 1].equals(have == null ? "" : have)) {
					continue next;
				}
			}
			out.add(o);
		}
		return out;
	}

	private static List<Object> page(List<Object> list, Map<String, String> q, int size) {
		int from = Math.max(0, Math.min(list.size(), (num(q.get("page"), 1) - 1) * size));
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static JSONObject first(List<Object> list) {
		return list.isEmpty() ? null : (JSONObject) list.get(0);
	}

	private static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	private static JSONObject userNamed(String name) {
		for (JSONObject u : users.values()) {
			if (u.getString("email").equals(name) || u.getString("nickname").equals(name)) {
				return u;
			}
		}
		return null;
	}

	private static Set<String> set(Map<String, Set<String>> sets, String user) {
		return sets.computeIfAbsent(user, k -> new LinkedHashSet<>());
	}

	private static String bool(boolean b) {
		return b ? "TRUE" : "FALSE";
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int num(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** Form fields go into q, file parts into files (by file name). */
	private static void multipart(HttpExchange ex, Map<String, String> q, Map<String, byte[]> files) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.contains("boundary=")) {
			return;
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(part);
			if (split < 0 || !name.find()) {
				continue;
			}
			byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
			if (file.find()) {
				files.put(file.group(1), content);
			} else {
				q.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
	}

	/** An uploaded file, or a generated one: a solid PNG (64x64 unless named *_WxH.png) or a short WAV tone. */
	private static byte[] file(String name) throws IOException {
		if (uploads.containsKey(name)) {
			return uploads.get(name);
		}
		if (name.endsWith(".png")) {
			Matcher size = Pattern.compile("_(\\d+)x(\\d+)\\.png$").matcher(name);
			boolean sized = size.find();
			BufferedImage img = new BufferedImage(sized ? Integer.parseInt(size.group(1)) : 64,
					sized ? Integer.parseInt(size.group(2)) : 64, BufferedImage.TYPE_INT_RGB);
			Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), name.hashCode() & 0xffffff);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		}
		if (name.endsWith(".wav")) {
			int samples = 4000;
			ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
			wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
					.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
					.put("data".getBytes()).putInt(samples);
			for (int i = 0; i < samples; i++) {
				wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * (300 + (name.hashCode() & 0x1ff)) * i / 8000)));
			}
			return wav.array();
		}
		return null;
	}
}
