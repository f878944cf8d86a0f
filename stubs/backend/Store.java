// Stand-in backend: the server's whole state, in memory. Generic tables of JSON rows (each row has an
// int "id" from nextId), open sessions (sid → user id) and the files served by GET. Servlets run
// under this class's lock, so they may read and change rows and table lists directly.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {
	private static final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	private static final Map<String, Integer> ids = new HashMap<String, Integer>();
	private static final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	static {
		reset();
	}

	private Store() {
	}

	/** Empties everything, then seeds table "area" (provinces parentId "0", cities under them) from areas.json. */
	public static synchronized void reset() {
		tables.clear();
		ids.clear();
		sessions.clear();
		files.clear();
		InputStream in = Store.class.getResourceAsStream("areas.json");
		if (in == null) {
			throw new IllegalStateException("backend/areas.json is not on the class path");
		}
		JsonArray provinces = JsonParser.parseReader(new InputStreamReader(in, Charset.forName("UTF-8"))).getAsJsonArray();
		List<JsonObject> areas = table("area");
		for (JsonElement e : provinces) {
			JsonObject p = e.getAsJsonObject();
			int id = p.get("id").getAsInt();
			areas.add(area(id, p.get("name").getAsString(), "0"));
			int k = 1;
			for (JsonElement city : p.getAsJsonArray("cities")) {
				areas.add(area(id * 100 + k++, city.getAsString(), String.valueOf(id)));
			}
		}
	}

	private static JsonObject area(int id, String name, String parentId) {
		JsonObject a = new JsonObject();
		a.addProperty("id", id);
		a.addProperty("name", name);
		a.addProperty("parentId", parentId);
		return a;
	}

	/** The rows of a table, made empty on first use. */
	public static synchronized List<JsonObject> table(String name) {
		List<JsonObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JsonObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** The next row id of a table: 1, 2, ... */
	public static synchronized int nextId(String name) {
		Integer id = ids.get(name);
		id = id == null ? 1 : id + 1;
		ids.put(name, id);
		return id;
	}

	/** The row with this id, or null. */
	public static synchronized JsonObject byId(String table, int id) {
		for (JsonObject row : table(table)) {
			if (row.get("id").getAsInt() == id) {
				return row;
			}
		}
		return null;
	}

	/** The user row with this account (phone number), or null. */
	public static synchronized JsonObject userByAccount(String account) {
		for (JsonObject u : table("user")) {
			if (u.get("account").getAsString().equals(account)) {
				return u;
			}
		}
		return null;
	}

	/** Opens a session for the user; its sid is also kept as the user's "sid". */
	public static synchronized String openSession(JsonObject user) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, user.get("id").getAsInt());
		user.addProperty("sid", sid);
		return sid;
	}

	/** The user of an open session, or null. */
	public static synchronized JsonObject userBySid(String sid) {
		Integer id = sid == null ? null : sessions.get(sid);
		return id == null ? null : byId("user", id);
	}

	public static synchronized void closeSession(String sid) {
		sessions.remove(sid);
	}

	/** Serves data by GET at this path (e.g. "/upload/3_a.jpg"), on every host. */
	public static synchronized void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	public static synchronized byte[] file(String path) {
		return files.get(path);
	}

	/** Now as the app's dates: "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * A user row as others may see it (the UserInfo / UserList keys): without password and sid,
	 * with defaultContact (whether one of its contacts is the default) worked out.
	 */
	public static synchronized JsonObject publicUser(JsonObject user) {
		JsonObject u = user.deepCopy();
		u.remove("password");
		u.remove("sid");
		u.addProperty("defaultContact", defaultContact(user) != null);
		return u;
	}

	/** The user's default contact (defaultStatus "1"), or null. */
	public static synchronized JsonObject defaultContact(JsonObject user) {
		for (JsonObject c : table("contact")) {
			if (Call.num(c, "userInfoId") == Call.num(user, "id") && "1".equals(Call.str(c, "defaultStatus"))) {
				return c;
			}
		}
		return null;
	}

	/** Sorts rows the last updated first (updateDate), then the newest id first. */
	public static void lastUpdatedFirst(List<JsonObject> rows) {
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int c = Call.str(b, "updateDate").compareTo(Call.str(a, "updateDate"));
				return c != 0 ? c : Call.num(b, "id") - Call.num(a, "id");
			}
		});
	}

	/** One page of rows as the app's lists read it: {isnextpage, totalcount, result}, from params currentpage/pagesize (first page is 1). */
	public static JsonObject page(List<JsonObject> rows, JsonObject params) {
		int size = Math.max(Call.num(params, "pagesize"), 1);
		int from = Math.max(Call.num(params, "currentpage") - 1, 0) * size;
		JsonArray result = new JsonArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			result.add(rows.get(i));
		}
		JsonObject page = new JsonObject();
		page.addProperty("isnextpage", from + size < rows.size());
		page.addProperty("totalcount", rows.size());
		page.add("result", result);
		return page;
	}
}
