// Stand-in for the app's own server (not in the source), written from the client's calls; see ApiServer.
package server;

import static server.Db.o;
import static server.Db.res;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server stand-in (see ApiServer): projects (items, services at a clinic), their
 * three category levels, specifications, evaluations and collecting them.
 */
final class ProjectApi {
	private ProjectApi() {
	}

	static void routes(ApiServer s) {
		Db db = s.db;
		s.on("get_teethInfo", r -> {
			JSONArray cats = new JSONArray(), acts = new JSONArray();
			for (JSONObject c : seconds(db)) {
				cats.put(o("item_id", c.optInt("second_id"), "first_category", c.optInt("first_id"), "item_category", c.optString("category"),
						"item_pic", c.optString("pic", "img/item.png"), "is_recommend", c.optInt("is_recommend")));
			}
			for (JSONObject a : db.t("item_activities")) {
				acts.put(Db.pick(a, "id", "name", "picname", "begin_time", "end_time", "cover"));
			}
			return res(0, o("advert_list", HomeApi.banners(db, "teeth"), "item_list", cats, "activityList", acts));
		});
		s.on("get_teeth_item", r -> {
			int cat = r.i("item_category_id");
			return Db.page(db.t("items").stream().filter(i -> inCity(area(db, i), r.s("city_code")))
					.filter(i -> cat == 0 || i.optInt("second_id") == cat)
					.sorted(Comparator.comparingInt((JSONObject i) -> i.optInt("sale_no")).reversed())
					.map(i -> row(db, i)).collect(Collectors.toList()), r);
		});
		s.on("get_three_category", r -> Db.page(Db.rows(new JSONArray(db.seed.getJSONArray("item_categories").toString())), r));
		s.on("get_itemList", r -> Db.page(items(db, r, ""), r));
		s.on("item_search", r -> Db.page(items(db, r, r.s("keyword")), r));
		s.on("get_item_detail", r -> {
			JSONObject i = db.get("items", r.i("item_id")), u = db.user(r);
			if (i == null) {
				return res(1, "项目不存在");
			}
			if (u != null) {
				db.touch("item_views", u, "item_id", i.optInt("id"));
			}
			JSONObject d = db.get("doctors", i.optInt("doctor_id"));
			return res(0, o("item_id", i.optInt("id"), "item_name", i.optString("name"), "item_category", category(db, i.optInt("second_id")),
					"item_category_id", i.optInt("second_id"), "item_pic", i.optString("pic"),
					"item_pics", new JSONArray().put(o("url", "", "pic", "/" + i.optString("pic"))),
					"item_market_value", i.optDouble("market_value"), "item_app_value", i.optDouble("app_value"),
					"item_doctor", d.optString("full_name"), "doctor_id", d.optInt("id"), "doctor_pic", d.optString("head_portrait"),
					"doctor_hospital", ConsultApi.hospital(db, d).optString("name"), "doctor_position", d.optString("name"),
					"item_detail_url", "/page/item_detail.html", "item_purchase_notice", "/page/item_notice.html",
					"is_collect", db.rel("item_collects", u, "item_id", i.optInt("id")) != null ? 1 : 0,
					"is_concern", ConsultApi.concern(db, u, d.optInt("id"))));
		});
		// MyPopupwindow_AddProject_Card: the specifications of a project, read into Mine_Project_Xiangqing.root_project_specification.
		s.on("get_item_specification", r -> {
			JSONObject i = db.get("items", r.i("item_id"));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject sp : Db.rows(i == null ? null : i.optJSONArray("specs"))) {
				l.add(o("item_specification_id", sp.optInt("id"), "item_specification_name", sp.optString("name"),
						"price", sp.optDouble("price"), "yufu", sp.optDouble("yufu")));
			}
			return Db.page(l, r);
		});
		s.on("get_item_evaluation", r -> Db.page(Db.reversed(db.where("item_evaluations", e -> e.optInt("item_id") == r.i("item_id"))).stream()
				.map(e -> Db.pick(e, "point", "evaluation", "pic", "no_name", "time", "item_specification_name", "nickname", "head_portrait"))
				.collect(Collectors.toList()), r));
		s.on("collect_item", r -> {
			JSONObject u = db.user(r), i = db.get("items", r.i("item_id"));
			if (u == null || i == null) {
				return res(1, u == null ? "请先登录" : "项目不存在").put("is_cancel", 1);
			}
			JSONObject c = db.rel("item_collects", u, "item_id", i.optInt("id"));
			if (c != null) {
				db.t("item_collects").remove(c);
				return res(0, "取消收藏成功").put("is_cancel", 1);
			}
			db.touch("item_collects", u, "item_id", i.optInt("id"));
			return res(0, "收藏成功").put("is_cancel", 0);
		});
		s.on("get_guess", r -> {
			// Items of the categories the user viewed or collected come first, then the best sellers.
			JSONObject u = db.user(r);
			Set<Integer> liked = new HashSet<Integer>();
			if (u != null) {
				for (String t : new String[] {"item_views", "item_collects"}) {
					for (JSONObject v : db.mine(t, u)) {
						JSONObject i = db.get("items", v.optInt("item_id"));
						if (i != null) {
							liked.add(i.optInt("second_id"));
						}
					}
				}
			}
			return Db.page(db.t("items").stream()
					.sorted(Comparator.comparing((JSONObject i) -> !liked.contains(i.optInt("second_id")))
							.thenComparing(Comparator.comparingInt((JSONObject i) -> i.optInt("sale_no")).reversed()))
					.map(i -> {
						JSONObject d = db.get("doctors", i.optInt("doctor_id"));
						return o("item_id", i.optInt("id"), "item_name", i.optString("name"), "item_category", category(db, i.optInt("second_id")),
								"doctor", d.optString("full_name"), "doctor_hospital", ConsultApi.hospital(db, d).optString("name"),
								"item_market_value", i.optDouble("market_value"), "item_app_value", i.optDouble("app_value"), "item_pic", i.optString("pic"));
					}).collect(Collectors.toList()), r);
		});
	}

	/** Items filtered by area, the three category levels and a keyword; sort_attr 2 = cheapest, 3 = newest, else best-selling. */
	static List<JSONObject> items(Db db, Req r, String keyword) {
		int first = r.i("first_category_id"), second = r.i("item_category_id"), third = r.i("third_category_id"), sort = r.i("sort_attr");
		Comparator<JSONObject> by = sort == 2 ? Comparator.comparingDouble(i -> i.optDouble("app_value"))
				: sort == 3 ? Db.newest("release_time")
				: Comparator.comparingInt((JSONObject i) -> i.optInt("sale_no")).reversed();
		return db.t("items").stream().filter(i -> inCity(area(db, i), r.s("city_code")))
				.filter(i -> first == 0 || first(db, i.optInt("second_id")) == first)
				.filter(i -> second == 0 || i.optInt("second_id") == second)
				.filter(i -> third == 0 || i.optInt("third_id") == third)
				.filter(i -> keyword.isEmpty() || (i.optString("name") + " " + row(db, i).optString("category") + " "
						+ row(db, i).optString("full_name") + " " + row(db, i).optString("hospital")).contains(keyword))
				.sorted(by).map(i -> row(db, i)).collect(Collectors.toList());
	}

	/** The row that item lists show. */
	static JSONObject row(Db db, JSONObject i) {
		JSONObject d = db.get("doctors", i.optInt("doctor_id")), h = ConsultApi.hospital(db, d);
		return o("id", i.optInt("id"), "name", i.optString("name"), "category", category(db, i.optInt("second_id")), "pic", i.optString("pic"),
				"market_value", i.optDouble("market_value"), "app_value", i.optDouble("app_value"), "full_name", d.optString("full_name"),
				"hospital", h.optString("name"), "hospital_name", h.optString("name"), "doctor_position", d.optString("name"),
				"release_time", i.optString("release_time"), "sale_no", i.optInt("sale_no"));
	}

	/** The second-level categories, each with its first_id. */
	static List<JSONObject> seconds(Db db) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject f : Db.rows(db.seed.optJSONArray("item_categories"))) {
			for (JSONObject c : Db.rows(f.optJSONArray("second_category"))) {
				l.add(Db.o(Db.pick(c, "second_id", "category", "is_recommend", "pic"), "first_id", f.optInt("first_id")));
			}
		}
		return l;
	}

	static String category(Db db, int secondId) {
		for (JSONObject c : seconds(db)) {
			if (c.optInt("second_id") == secondId) {
				return c.optString("category");
			}
		}
		return "";
	}

	static int first(Db db, int secondId) {
		for (JSONObject c : seconds(db)) {
			if (c.optInt("second_id") == secondId) {
				return c.optInt("first_id");
			}
		}
		return 0;
	}

	/** The area code of the item's clinic. */
	static String area(Db db, JSONObject item) {
		return ConsultApi.hospital(db, db.get("doctors", item.optInt("doctor_id"))).optString("area_code");
	}

	/**
	 * Whether an area code lies in what a city_code filter names: "", "0" or none = anywhere; a
	 * city code (320200) its areas; a province code (320000) its cities; else that area.
	 */
	static boolean inCity(String area, String filter) {
		if (filter.isEmpty() || "0".equals(filter)) {
			return true;
		}
		if (filter.length() == 6 && filter.endsWith("0000")) {
			return area.startsWith(filter.substring(0, 2));
		}
		if (filter.length() == 6 && filter.endsWith("00")) {
			return area.startsWith(filter.substring(0, 4));
		}
		return area.equals(filter);
	}
}
