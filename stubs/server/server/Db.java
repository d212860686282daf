// Stand-in for the app's own server (not in the source), written from the client's calls; see ApiServer.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the server stand-in (see ApiServer): its state in memory. Every top-level array of
 * seed.json becomes a table of JSON rows (users, goods, item_orders, ...); the other entries
 * (banners, statements) stay in seed. Also the answer shapes that many endpoints share.
 */
final class Db {
	final JSONObject seed;
	final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, Integer> ids = new HashMap<String, Integer>();

	Db(File file) throws IOException {
		try {
			seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> it = seed.keys(); it.hasNext();) {
				String k = it.next();
				JSONArray a = seed.optJSONArray(k);
				if (a != null && (a.length() == 0 || a.opt(0) instanceof JSONObject)) {
					tables.put(k, rows(a));
				}
			}
		} catch (JSONException e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		}
	}

	List<JSONObject> t(String table) {
		List<JSONObject> l = tables.get(table);
		if (l == null) {
			tables.put(table, l = new ArrayList<JSONObject>());
		}
		return l;
	}

	/** The row with this id, or null. */
	JSONObject get(String table, int id) {
		return first(table, o -> o.optInt("id") == id);
	}

	JSONObject first(String table, Predicate<JSONObject> p) {
		for (JSONObject o : t(table)) {
			if (p.test(o)) {
				return o;
			}
		}
		return null;
	}

	List<JSONObject> where(String table, Predicate<JSONObject> p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : t(table)) {
			if (p.test(o)) {
				l.add(o);
			}
		}
		return l;
	}

	/** The user's own rows of a table (key user_id). */
	List<JSONObject> mine(String table, JSONObject user) {
		int id = user.optInt("id");
		return where(table, o -> o.optInt("user_id") == id);
	}

	/** Appends the row with the next id (never one used before) and returns it. */
	JSONObject add(String table, JSONObject row) {
		int id = ids.containsKey(table) ? ids.get(table) : 0;
		for (JSONObject o : t(table)) {
			id = Math.max(id, o.optInt("id"));
		}
		ids.put(table, ++id);
		t(table).add(o(row, "id", id));
		return row;
	}

	/** The user's row of a relation table (collects, follows, views) naming this id under key. */
	JSONObject rel(String table, JSONObject user, String key, int id) {
		return user == null ? null : first(table, x -> x.optInt("user_id") == user.optInt("id") && x.optInt(key) == id);
	}

	/** Records (user, id) as the newest row of a relation table, once. */
	void touch(String table, JSONObject user, String key, int id) {
		t(table).remove(rel(table, user, key, id));
		t(table).add(o("user_id", user.optInt("id"), key, id, "time", now()));
	}

	/** The user whose user_name and password are sent, or null (logged out or wrong password). */
	JSONObject user(Req r) {
		String name = r.s("user_name"), pass = r.s("password");
		if (name.isEmpty()) {
			return null;
		}
		return first("users", u -> name.equals(u.optString("user_name")) && pass.equals(u.optString("password")));
	}

	/** Of a good or item: the specification with this id, else its first one (the app may send 0); null if none. */
	static JSONObject spec(JSONObject owner, int id) {
		List<JSONObject> l = rows(owner.optJSONArray("specs"));
		for (JSONObject s : l) {
			if (s.optInt("id") == id) {
				return s;
			}
		}
		return l.isEmpty() ? null : l.get(0);
	}

	static List<JSONObject> rows(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	static List<Integer> ints(JSONArray a) {
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optInt(i));
		}
		return l;
	}

	/** Newest first by a date key, then by id. */
	static Comparator<JSONObject> newest(String key) {
		return Comparator.comparing((JSONObject o) -> o.optString(key)).thenComparingInt(o -> o.optInt("id")).reversed();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** Money as text with two decimals ("12.50"). */
	static String fmt(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}

	/** A new object of key, value pairs. */
	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** A new object with these keys of src. */
	static JSONObject pick(JSONObject src, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			if (src.has(k)) {
				o(o, k, src.opt(k));
			}
		}
		return o;
	}

	/** o.put without the checked exception. */
	static JSONObject o(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Answer with state and info (a message, an object or an array). */
	static JSONObject res(int state, Object info) {
		return o("state", state, "info", info);
	}

	/**
	 * A list answer: total is the full count; info is page pageIndex of pageSize rows (all rows
	 * when no pageSize is sent), each given its 1-based row_number. The rows must be new objects.
	 */
	static JSONObject page(List<JSONObject> rows, Req r) {
		int size = r.pageSize() > 0 ? r.pageSize() : Math.max(1, rows.size());
		int from = Math.min(rows.size(), (r.pageIndex() - 1) * size);
		JSONArray a = new JSONArray();
		for (int i = from; i < Math.min(rows.size(), from + size); i++) {
			a.put(o(rows.get(i), "row_number", i + 1));
		}
		return o("state", 0, "total", rows.size(), "info", a);
	}

	static JSONArray arr(List<JSONObject> rows) {
		return new JSONArray(rows);
	}

	static <T> List<T> reversed(List<T> l) {
		List<T> c = new ArrayList<T>(l);
		java.util.Collections.reverse(c);
		return c;
	}
}
