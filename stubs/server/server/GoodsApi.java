// Stand-in for the app's own server (not in the source), written from the client's calls; see ApiServer.
package server;

import static server.Db.o;
import static server.Db.res;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server stand-in (see ApiServer): the shop (全球购): goods, their categories and
 * countries, specifications, evaluations and collecting them.
 */
final class GoodsApi {
	private GoodsApi() {
	}

	static void routes(ApiServer s) {
		Db db = s.db;
		s.on("get_qq_info", r -> {
			JSONArray cats = new JSONArray(), countries = new JSONArray(), acts = new JSONArray();
			for (JSONObject c : db.t("good_categories")) {
				// good_id is the category's id: the app sends it back as good_category_id.
				cats.put(o("good_id", c.optInt("id"), "good_name", c.optString("name"), "good_description", c.optString("description"),
						"good_pic", c.optString("pic")));
			}
			for (JSONObject c : db.t("countries")) {
				countries.put(Db.pick(c, "sort", "id", "name", "pic"));
			}
			for (JSONObject a : db.t("activities")) {
				acts.put(Db.pick(a, "id", "name", "cover", "begin_time", "end_time", "picname"));
			}
			return res(0, o("advertlist", HomeApi.banners(db, "shop"), "good_categorylist", cats, "countrylist", countries, "activitylist", acts));
		});
		s.on("get_good_list", r -> Db.page(goods(db, r, g -> r.i("good_category_id") == 0 || g.optInt("category_id") == r.i("good_category_id")), r));
		s.on("get_country_good_list", r -> Db.page(goods(db, r, g -> g.optInt("country_id") == r.i("country_id")), r));
		s.on("good_search", r -> Db.page(goods(db, r, g -> (r.i("good_category_id") == 0 || g.optInt("category_id") == r.i("good_category_id"))
				&& (g.optString("name") + " " + category(db, g)).contains(r.s("keyword"))), r));
		s.on("get_good_detail", r -> {
			JSONObject g = db.get("goods", r.i("good_id")), u = db.user(r);
			if (g == null) {
				return res(1, "商品不存在");
			}
			if (u != null) {
				db.touch("good_views", u, "good_id", g.optInt("id"));
			}
			JSONArray rec = new JSONArray();
			for (int id : Db.ints(g.optJSONArray("recommend"))) {
				JSONObject x = db.get("goods", id);
				rec.put(o("id", id, "name", x.optString("name"), "pic", x.optString("pic"), "pics", pics(x), "market_value", x.optDouble("market_value"),
						"app_value", x.optDouble("app_value"), "purchase_quantity", x.optInt("purchase_quantity")));
			}
			return res(0, o("good_pic", g.optString("pic"), "good_pics", pics(g), "good_name", g.optString("name"), "good_category", category(db, g),
					"good_market_value", g.optDouble("market_value"), "good_app_value", g.optDouble("app_value"),
					"good_detail_url", "/page/good_detail.html", "good_purchase_notice_url", "/page/good_notice.html",
					"good_purchase_quantity", g.optInt("purchase_quantity"), "recommend_good", rec,
					"is_collect", db.rel("good_collects", u, "good_id", g.optInt("id")) != null ? 1 : 0));
		});
		s.on("get_good_specification", r -> {
			JSONObject g = db.get("goods", r.i("good_id"));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject sp : Db.rows(g == null ? null : g.optJSONArray("specs"))) {
				// "spcification" as the app's model spells it
				l.add(o("good_spcification_id", sp.optInt("id"), "good_specification_name", sp.optString("name"), "price", sp.optDouble("price")));
			}
			return Db.page(l, r);
		});
		s.on("get_good_evaluation", r -> Db.page(Db.reversed(db.where("good_evaluations", e -> e.optInt("good_id") == r.i("good_id"))).stream()
				.map(e -> Db.pick(e, "point", "evaluation", "pic", "no_name", "time", "good_specification_name", "nickname", "head_portrait"))
				.collect(Collectors.toList()), r));
		s.on("collect_good", r -> {
			JSONObject u = db.user(r), g = db.get("goods", r.i("good_id"));
			if (u == null || g == null) {
				return res(1, u == null ? "请先登录" : "商品不存在").put("is_cancel", 1);
			}
			JSONObject c = db.rel("good_collects", u, "good_id", g.optInt("id"));
			if (c != null) {
				db.t("good_collects").remove(c);
				return res(0, "取消收藏成功").put("is_cancel", 1);
			}
			db.touch("good_collects", u, "good_id", g.optInt("id"));
			return res(0, "收藏成功").put("is_cancel", 0);
		});
	}

	/**
	 * Goods that pass the filter, sorted as the app asks: price_addr 1 dearest / 2 cheapest first,
	 * then sale_addr 1 most / 2 fewest sold, then multiple_addr 1 newest / 2 oldest.
	 */
	static List<JSONObject> goods(Db db, Req r, Predicate<JSONObject> filter) {
		Comparator<JSONObject> by = (a, b) -> 0;
		by = by.thenComparing(order(r.i("price_addr"), Comparator.comparingDouble(g -> g.optDouble("app_value"))));
		by = by.thenComparing(order(r.i("sale_addr"), Comparator.comparingInt(g -> g.optInt("sale_no"))));
		by = by.thenComparing(order(r.i("multiple_addr"), Comparator.comparing(g -> g.optString("release_time"))));
		return db.t("goods").stream().filter(filter).sorted(by).map(g -> row(db, g)).collect(Collectors.toList());
	}

	/** code 1 = descending, 2 = ascending, else no order. */
	private static Comparator<JSONObject> order(int code, Comparator<JSONObject> asc) {
		return code == 1 ? asc.reversed() : code == 2 ? asc : (a, b) -> 0;
	}

	/** The row that goods lists show. */
	static JSONObject row(Db db, JSONObject g) {
		return o("id", g.optInt("id"), "name", g.optString("name"), "good_category", category(db, g), "pic", g.optString("pic"),
				"market_value", g.optDouble("market_value"), "app_value", g.optDouble("app_value"),
				"release_time", g.optString("release_time"), "sale_no", g.optInt("sale_no"));
	}

	static String category(Db db, JSONObject g) {
		JSONObject c = db.get("good_categories", g.optInt("category_id"));
		return c == null ? "" : c.optString("name");
	}

	/** The banner pictures of a good; they start with "/" (the app shows url + pic). */
	static JSONArray pics(JSONObject g) {
		return HomeApi.pics(new JSONArray().put(g.optString("pic")), "/");
	}
}
