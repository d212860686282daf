// Stand-in for the app's own server (not in the source), written from the client's calls; see ApiServer.
package server;

import static server.Db.o;
import static server.Db.res;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Part of the server stand-in (see ApiServer): the personal area: delivery addresses, collected
 * and viewed goods and projects, dental records, 齿时齿刻 notes, statements and system messages.
 */
final class MineApi {
	private MineApi() {
	}

	static void routes(ApiServer s) {
		Db db = s.db;
		s.on("get_delivery_address", r -> {
			JSONObject u = db.user(r);
			return Db.page(u == null ? new ArrayList<JSONObject>() : addresses(db, u).stream().map(a -> address(db, a)).collect(Collectors.toList()), r);
		});
		s.on("getdefault_address", r -> {
			JSONObject u = db.user(r);
			if (u == null) {
				return res(1, "请先登录");
			}
			List<JSONObject> l = addresses(db, u);
			JSONObject info = l.isEmpty() ? new JSONObject() : Db.pick(address(db, l.get(0)), "id", "receive_name", "phone", "postcode", "street",
					"is_default", "province_name", "city_name", "area_name");
			info.put("coupon_number", WealthApi.coupons(db, u, 3).size()).put("point", u.optInt("point"));
			return res(l.isEmpty() ? 1 : 0, info);
		});
		s.on("add_delivery_address", r -> {
			JSONObject u = db.user(r);
			if (u == null || r.s("receive_name").isEmpty() || r.s("phone").isEmpty() || r.s("street").isEmpty()) {
				return res(1, u == null ? "请先登录" : "请填写收货人、手机号码和详细地址");
			}
			JSONObject a = db.add("addresses", o("user_id", u.optInt("id"), "is_default", db.mine("addresses", u).isEmpty() ? 2 : 1));
			fill(a, r);
			return res(0, "添加地址成功");
		});
		s.on("update_delivery_address", r -> {
			JSONObject a = OrderApi.own(db, "addresses", r, "id", r.s("delivery_address_id"));
			if (a == null || r.s("receive_name").isEmpty() || r.s("phone").isEmpty()) {
				return res(1, a == null ? "地址不存在" : "请填写收货人和手机号码");
			}
			fill(a, r);
			return res(0, "修改地址成功");
		});
		s.on("set_addr_default", r -> {
			JSONObject a = OrderApi.own(db, "addresses", r, "id", r.s("delivery_address_id"));
			if (a == null) {
				return res(1, "地址不存在");
			}
			for (JSONObject x : db.mine("addresses", db.user(r))) {
				x.put("is_default", x == a ? 2 : 1);
			}
			return res(0, "设置默认地址成功");
		});
		s.on("delete_addr", r -> {
			JSONObject a = OrderApi.own(db, "addresses", r, "id", r.s("delivery_address_id"));
			if (a == null) {
				return res(1, "地址不存在");
			}
			db.t("addresses").remove(a);
			List<JSONObject> rest = db.mine("addresses", db.user(r));
			if (a.optInt("is_default") == 2 && !rest.isEmpty()) {
				rest.get(0).put("is_default", 2);
			}
			return res(0, "删除地址成功");
		});
		s.on("get_my_goodcollect", r -> Db.page(goods(db, r, "good_collects"), r));
		s.on("get_good_browsing", r -> Db.page(goods(db, r, "good_views"), r));
		s.on("get_my_itemcollect", r -> Db.page(items(db, r, "item_collects"), r));
		s.on("get_item_browsing", r -> Db.page(items(db, r, "item_views"), r));
		s.on("get_case_history", r -> {
			JSONObject u = db.user(r);
			return Db.page(u == null ? new ArrayList<JSONObject>() : db.mine("case_history", u).stream()
					.sorted(Db.newest("visit_time"))
					.map(h -> Db.o(Db.pick(h, "sex", "age", "visit_time", "position", "item_name", "detail", "doctor_advice", "doctor_name"),
							// shown as url + pic, so with a leading slash
							"pic", HomeApi.pics(h.optJSONArray("pics"), "/")))
					.collect(Collectors.toList()), r);
		});
		s.on("get_chishichikeList", r -> {
			JSONObject u = db.user(r);
			return Db.page(u == null ? new ArrayList<JSONObject>() : db.mine("notes", u).stream()
					.sorted(Db.newest("record_time"))
					.map(n -> Db.pick(n, "record_content", "record_time")).collect(Collectors.toList()), r);
		});
		s.on("add_chishichike", r -> {
			JSONObject u = db.user(r);
			if (u == null || r.s("record_content").isEmpty()) {
				return res(1, u == null ? "请先登录" : "内容不能为空");
			}
			db.add("notes", o("user_id", u.optInt("id"), "record_content", r.s("record_content"), "record_time", Db.now()));
			return res(0, "保存成功");
		});
		s.on("get_statement", r -> {
			// The app sends 审核标注; 审核标志 is taken as the same page.
			String url = db.seed.getJSONObject("statements").optString(r.s("code").replace("审核标志", "审核标注"), null);
			return url == null ? res(1, "没有该说明") : res(0, o("url", url));
		});
		s.on("get_system_message", r -> Db.page(db.t("system_messages").stream()
				.sorted(Db.newest("message_time"))
				.map(m -> Db.pick(m, "id", "title", "text", "message_time")).collect(Collectors.toList()), r));
	}

	/** The user's addresses, the default first. */
	static List<JSONObject> addresses(Db db, JSONObject u) {
		return db.mine("addresses", u).stream().sorted(Comparator.comparingInt((JSONObject a) -> -a.optInt("is_default")))
				.collect(Collectors.toList());
	}

	static JSONObject address(Db db, JSONObject a) {
		JSONObject o = Db.pick(a, "id", "user_id", "receive_name", "phone", "postcode", "street", "is_default", "province_code", "city_code", "area_code");
		for (String k : new String[] {"province", "city", "area"}) {
			Db.o(o, k + "_name", name(db, a.optString(k + "_code")));
		}
		return o;
	}

	/** Province, city and area names of an address, as one text. */
	static String zone(Db db, JSONObject a) {
		return name(db, a.optString("province_code")) + name(db, a.optString("city_code")) + name(db, a.optString("area_code"));
	}

	/** The name of a province, city or area code ("" if unknown). */
	static String name(Db db, String code) {
		for (JSONObject p : db.t("provinces")) {
			if (p.optString("code").equals(code)) {
				return p.optString("name");
			}
		}
		for (JSONObject c : db.t("cities")) {
			if (c.optString("code").equals(code)) {
				return c.optString("name");
			}
			for (JSONObject a : Db.rows(c.optJSONArray("areas"))) {
				if (a.optString("code").equals(code)) {
					return a.optString("name");
				}
			}
		}
		return region(code);
	}

	private static Map<String, String> regions;

	/**
	 * The name of a code that the seed lacks but the app's province/city/area picker offers: its
	 * table is Fast/Helper/address.txt on the class path ("code name" lines); "" if unknown.
	 */
	private static synchronized String region(String code) {
		if (regions == null) {
			regions = new HashMap<String, String>();
			InputStream in = MineApi.class.getResourceAsStream("/Fast/Helper/address.txt");
			if (in != null) {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
					for (String line; (line = r.readLine()) != null;) {
						String[] kv = line.trim().split(" ", 2);
						if (kv.length == 2 && kv[0].matches("\\d{6}")) {
							regions.put(kv[0], kv[1].trim());
						}
					}
				} catch (IOException e) {
					regions.clear();
				}
			}
		}
		return regions.containsKey(code) ? regions.get(code) : "";
	}

	private static void fill(JSONObject a, Req r) {
		for (String k : new String[] {"receive_name", "phone", "postcode", "street", "province_code", "city_code", "area_code"}) {
			Db.o(a, k, r.s(k));
		}
	}

	/** Goods of a relation table (collects, views), newest first; prices as text. */
	private static List<JSONObject> goods(Db db, Req r, String table) {
		JSONObject u = db.user(r);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject x : u == null ? new ArrayList<JSONObject>() : Db.reversed(db.mine(table, u))) {
			JSONObject g = db.get("goods", x.optInt("good_id"));
			l.add(o("id", g.optInt("id"), "pic", g.optString("pic"), "name", g.optString("name"),
					"app_value", Db.fmt(g.optDouble("app_value")), "market_value", Db.fmt(g.optDouble("market_value"))));
		}
		return l;
	}

	/** Items of a relation table (collects, views), newest first; prices as text. */
	private static List<JSONObject> items(Db db, Req r, String table) {
		JSONObject u = db.user(r);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject x : u == null ? new ArrayList<JSONObject>() : Db.reversed(db.mine(table, u))) {
			JSONObject i = ProjectApi.row(db, db.get("items", x.optInt("item_id")));
			l.add(o("id", i.optInt("id"), "name", i.optString("name"), "app_value", Db.fmt(i.optDouble("app_value")),
					"market_value", Db.fmt(i.optDouble("market_value")), "full_name", i.optString("full_name"), "pic", i.optString("pic"),
					"hospital", i.optString("hospital")));
		}
		return l;
	}
}
