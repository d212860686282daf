// Stand-in for the app's own server (not in the source), written from the client's calls; see ApiServer.
package server;

import java.util.HashMap;
import java.util.Map;

/** Part of the server stand-in (see ApiServer): one request's values, query and form merged. */
final class Req {
	final Map<String, String> p = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** The value as text; missing, "null" (a logged-out client's credentials) and blanks give "". */
	String s(String key) {
		String v = p.get(key);
		return v == null || "null".equals(v) ? "" : v.trim();
	}

	int i(String key) {
		return (int) d(key);
	}

	double d(String key) {
		try {
			return Double.parseDouble(s(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** pageSize as sent; 0 when the list is not paged. */
	int pageSize() {
		return Math.max(0, i("pageSize"));
	}

	int pageIndex() {
		return Math.max(1, i("pageIndex"));
	}
}
