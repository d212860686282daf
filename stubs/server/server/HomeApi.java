// Stand-in for the app's own server (not in the source), written from the client's calls; see ApiServer.
package server;

import static server.Db.o;
import static server.Db.res;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server stand-in (see ApiServer): cities and areas, the home page, cases, activities,
 * daily posts, the kids' dental school, hot keywords and the encyclopedia (baike) words.
 */
final class HomeApi {
	private HomeApi() {
	}

	static void routes(ApiServer s) {
		Db db = s.db;
		s.on("get_city_item", r -> Db.page(db.t("cities").stream().map(c -> Db.pick(c, "name", "code")).collect(Collectors.toList()), r));
		s.on("get_area_id", r -> {
			JSONObject c = db.first("cities", x -> ProjectApi.inCity(x.optString("code"), r.s("city_code")) && !r.s("city_code").isEmpty());
			return Db.page(Db.rows(c == null ? null : new JSONArray(c.getJSONArray("areas").toString())), r);
		});
		s.on("get_indexInfo", r -> {
			JSONArray acts = new JSONArray(), items = new JSONArray();
			for (JSONObject a : db.t("activities")) {
				acts.put(Db.pick(a, "id", "name", "pic", "begin_time", "end_time", "cover"));
			}
			for (JSONObject a : db.t("item_activities")) {
				items.put(Db.pick(a, "id", "name", "cover", "begin_time", "end_time"));
			}
			return res(0, o("advertlist", banners(db, "home"), "activity_item", items, "activityList", acts));
		});
		s.on("get_case_category", r -> Db.page(ProjectApi.seconds(db).stream()
				.map(c -> o("item_category_id", c.optInt("second_id"), "category", c.optString("category"))).collect(Collectors.toList()), r));
		s.on("get_indexInfo_down", r -> {
			// The cases of a city's clinics, of one second-level category (0 = all), newest first.
			JSONObject u = db.user(r);
			int cat = r.i("item_category_id");
			return Db.page(db.t("cases").stream()
					.filter(c -> ProjectApi.inCity(ConsultApi.hospital(db, doctor(db, c)).optString("area_code"), r.s("city_code")))
					.filter(c -> cat == 0 || c.optInt("second_id") == cat)
					.sorted(Db.newest("add_time"))
					.map(c -> {
						JSONObject d = doctor(db, c);
						return o("doctor_id", d.optInt("id"), "full_name", d.optString("full_name"), "head_portrait", d.optString("head_portrait"),
								"case_no", ConsultApi.cases(db, d.optInt("id")), "case_id", c.optInt("id"), "title", c.optString("title"),
								"pic_pro", c.optString("pic_pro"), "pic_aft", c.optString("pic_aft"), "add_time", c.optString("add_time"),
								"category", ProjectApi.category(db, c.optInt("second_id")), "id", c.optInt("id"),
								"is_concern", ConsultApi.concern(db, u, d.optInt("id")));
					}).collect(Collectors.toList()), r);
		});
		s.on("get_item_case_detail", r -> {
			JSONObject c = db.get("cases", r.i("item_case_id")), u = db.user(r);
			if (c == null) {
				return res(1, new JSONArray());
			}
			JSONObject d = doctor(db, c), w = db.get("baike_words", c.optInt("baike_word_id"));
			return res(0, new JSONArray().put(o("doctor_id", d.optInt("id"), "doctor_full_name", d.optString("full_name"),
					"doctor_head_portrait", d.optString("head_portrait"), "zan", c.optInt("zan"), "case_no", ConsultApi.cases(db, d.optInt("id")),
					"is_concern", ConsultApi.concern(db, u, d.optInt("id")), "category", ProjectApi.category(db, c.optInt("second_id")),
					"title", c.optString("title"), "pic_pro", c.optString("pic_pro"), "pic_aft", c.optString("pic_aft"), "add_time", c.optString("add_time"),
					"baike_word_ids", c.optInt("baike_word_id"), "baike_word_name", w == null ? "" : w.optString("name"))));
		});
		s.on("get_item_history", r -> {
			JSONObject c = db.get("cases", r.i("item_case_id"));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject h : Db.rows(c == null ? null : c.optJSONArray("history"))) {
				l.add(o("detail", h.optString("detail"), "pic", pics(h.optJSONArray("pics"), ""), "add_time", h.optString("add_time")));
			}
			return Db.page(l, r);
		});
		s.on("get_case_item", r -> {
			JSONObject c = db.get("cases", r.i("item_case_id"));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int id : Db.ints(c == null ? null : c.optJSONArray("items"))) {
				l.add(ProjectApi.row(db, db.get("items", id)));
			}
			return Db.page(l, r);
		});
		s.on("get_aactivity", r -> {
			JSONObject a = db.get("activities", r.i("activity_id"));
			JSONArray goods = new JSONArray();
			for (int id : Db.ints(a == null ? null : a.optJSONArray("goods"))) {
				JSONObject g = db.get("goods", id);
				goods.put(o("good_id", id, "good_name", g.optString("name"), "category_name", GoodsApi.category(db, g), "good_pic", g.optString("pic"),
						"market_value", g.optDouble("market_value"), "app_value", g.optDouble("app_value"), "sale_no", g.optInt("sale_no")));
			}
			return o("state", a == null ? 1 : 0, "total", goods.length(),
					"info", o("activity_pic", pics(a == null ? null : a.optJSONArray("pics"), ""), "activity_good", goods));
		});
		s.on("item_activity_detail", r -> {
			JSONObject a = db.get("item_activities", r.i("item_activity_id"));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int id : Db.ints(a == null ? null : a.optJSONArray("items"))) {
				l.add(ProjectApi.row(db, db.get("items", id)));
			}
			JSONObject p = Db.page(l, r);
			return o("state", a == null ? 1 : 0, "total", p.getInt("total"),
					"info", o("activity_pic", pics(a == null ? null : a.optJSONArray("pics"), ""), "item_list", p.get("info")));
		});
		s.on("get_dailyList", r -> Db.page(db.t("daily_posts").stream().sorted(Db.newest("release_time"))
				.map(p -> o("id", p.optInt("id"), "web_url", "/page/daily.html?id=" + p.optInt("id"), "pic", p.optString("pic", "img/news.png"),
						"title", p.optString("title"), "brief", p.optString("brief"), "release_time", p.optString("release_time")))
				.collect(Collectors.toList()), r));
		s.on("getteethschoolHomeInfo", r -> {
			JSONArray types = new JSONArray(), news = new JSONArray();
			for (JSONObject t : db.t("school_types")) {
				types.put(o("type_id", t.optInt("id"), "type_name", t.optString("name")));
			}
			for (JSONObject n : news(db, 0)) {
				news.put(Db.pick(n, "news_id", "news_title", "news_release_time", "news_url", "news_picture"));
			}
			return res(0, o("advList", banners(db, "school"), "special_typeList", types, "teethschool_newsList", news));
		});
		s.on("getteethschool_NewsList", r -> {
			int type = r.i("teethschool_news_type_id");
			JSONObject t = db.get("school_types", type);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject n : news(db, type)) {
				l.add(Db.o(n, "news_picture", "/" + n.optString("news_picture")));
			}
			return Db.page(l, r).put("sub_picture", t == null ? "" : t.optString("picture"));
		});
		s.on("getteethschool_TypeList", r -> Db.page(db.t("school_types").stream().map(t -> Db.pick(t, "id", "name", "picture"))
				.collect(Collectors.toList()), r));
		s.on("get_hot_keyword", r -> Db.page(db.t("hot_keywords").stream()
				.sorted(Comparator.comparingInt((JSONObject k) -> k.optInt("search_number")).reversed())
				.map(k -> Db.pick(k, "id", "keyword", "search_number")).collect(Collectors.toList()), r));
		s.on("search_baike_word", r -> Db.page(db.t("baike_words").stream()
				.filter(w -> (w.optString("name") + " " + w.optString("brief")).contains(r.s("keyword")))
				.map(w -> Db.pick(w, "id", "name", "brief")).collect(Collectors.toList()), r));
		// Zixun_BaiKe: one word, its page, and the projects of the cases filed under it.
		s.on("get_baike_word_detail", r -> {
			JSONObject w = db.get("baike_words", r.i("baike_word_id"));
			if (w == null) {
				return res(1, "词条不存在");
			}
			List<JSONObject> items = new ArrayList<JSONObject>();
			List<Integer> seen = new ArrayList<Integer>();
			for (JSONObject c : db.where("cases", c -> c.optInt("baike_word_id") == w.optInt("id"))) {
				for (int id : Db.ints(c.optJSONArray("items"))) {
					JSONObject i = db.get("items", id);
					if (i != null && !seen.contains(id)) {
						seen.add(id);
						items.add(Db.o(ProjectApi.row(db, i), "item_id", id));
					}
				}
			}
			return res(0, o("id", w.optInt("id"), "name", w.optString("name"), "brief", w.optString("brief"), "url", "/page/baike.html",
					"item_list", Db.arr(items)));
		});
	}

	static JSONObject doctor(Db db, JSONObject c) {
		return db.get("doctors", c.optInt("doctor_id"));
	}

	/** School news of a type (0 = all), newest first, as the lists show them. */
	static List<JSONObject> news(Db db, int type) {
		return db.t("school_news").stream().filter(n -> type == 0 || n.optInt("type_id") == type)
				.sorted(Db.newest("release_time"))
				.map(n -> {
					JSONObject t = db.get("school_types", n.optInt("type_id"));
					return o("news_id", n.optInt("id"), "news_title", n.optString("title"), "type_id", n.optInt("type_id"),
							"type_name", t == null ? "" : t.optString("name"), "news_picture", n.optString("picture", "img/news.png"),
							"jianyao", n.optString("jianyao"), "news_release_time", n.optString("release_time"),
							"news_url", "/page/news.html?id=" + n.optInt("id"));
				}).collect(Collectors.toList());
	}

	/** A banner list; its pictures start with "/" (the app shows url + pic). */
	static JSONArray banners(Db db, String which) {
		JSONArray a = new JSONArray(), p = db.seed.optJSONObject("banners").optJSONArray(which);
		for (int i = 0; p != null && i < p.length(); i++) {
			a.put(o("id", i + 1, "url", "", "pic", "/" + p.optString(i)));
		}
		return a;
	}

	/** [{url, pic}] of picture paths, each after prefix ("" or "/"). */
	static JSONArray pics(JSONArray paths, String prefix) {
		JSONArray a = new JSONArray();
		for (int i = 0; paths != null && i < paths.length(); i++) {
			a.put(o("url", "", "pic", prefix + paths.optString(i)));
		}
		return a;
	}
}
