// Stand-in for the app's own server (not in the source), written from the client's calls; see ApiServer.
package server;

import static server.Db.o;
import static server.Db.res;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server stand-in (see ApiServer): the shopping cart, with goods lines and project
 * (item) lines.
 */
final class CartApi {
	private CartApi() {
	}

	static void routes(ApiServer s) {
		Db db = s.db;
		s.on("get_shopping_cart2", r -> {
			// total (the badge) counts the lines of both kinds
			JSONObject u = db.user(r);
			JSONArray goods = new JSONArray(), items = new JSONArray();
			if (u != null) {
				for (JSONObject c : db.mine("cart_goods", u)) {
					JSONObject g = db.get("goods", c.optInt("good_id")), sp = Db.spec(g, c.optInt("spec_id"));
					goods.put(o("good_shopping_id", c.optInt("id"), "id", g.optInt("id"), "pic", g.optString("pic"), "good_category", GoodsApi.category(db, g),
							"good_name", g.optString("name"), "app_value", sp.optDouble("price"), "good_specification_id", sp.optInt("id"),
							"good_specification_name", sp.optString("name"), "amount", c.optInt("amount")));
				}
				for (JSONObject c : db.mine("cart_items", u)) {
					JSONObject i = db.get("items", c.optInt("item_id")), sp = Db.spec(i, c.optInt("spec_id"));
					items.put(o("item_shopping_id", c.optInt("id"), "id", i.optInt("id"), "pic", i.optString("pic"),
							"category", ProjectApi.category(db, i.optInt("second_id")), "name", i.optString("name"), "yufu_price", sp.optDouble("yufu"),
							"item_specification_id", sp.optInt("id"), "item_specification_name", sp.optString("name"), "amount", c.optInt("amount")));
				}
			}
			return o("state", u == null ? 1 : 0, "total", goods.length() + items.length(), "info", o("goodlist", goods, "itemlist", items));
		});
		s.on("add_good_cart2", r -> {
			JSONObject u = db.user(r), g = db.get("goods", r.i("good_id"));
			if (u == null || g == null) {
				return res(1, u == null ? "请先登录" : "商品不存在");
			}
			int amount = r.i("amount"), max = g.optInt("purchase_quantity");
			JSONObject sp = Db.spec(g, r.i("good_specification_id"));
			if (amount < 1 || amount > max || sp == null) {
				return res(1, "商品件数有误");
			}
			JSONObject c = db.first("cart_goods", x -> x.optInt("user_id") == u.optInt("id") && x.optInt("good_id") == g.optInt("id")
					&& x.optInt("spec_id") == sp.optInt("id"));
			if (c != null) {
				c.put("amount", Math.min(max, c.optInt("amount") + amount));
			} else {
				db.add("cart_goods", o("user_id", u.optInt("id"), "good_id", g.optInt("id"), "spec_id", sp.optInt("id"), "amount", amount));
			}
			return res(0, "加入购物车成功");
		});
		s.on("add_item_cart", r -> {
			JSONObject u = db.user(r), i = db.get("items", r.i("item_id"));
			if (u == null || i == null) {
				return res(1, u == null ? "请先登录" : "项目不存在");
			}
			JSONObject sp = Db.spec(i, r.i("item_specification_id"));
			if (sp == null) {
				return res(1, "项目规格有误");
			}
			if (db.first("cart_items", x -> x.optInt("user_id") == u.optInt("id") && x.optInt("item_id") == i.optInt("id")
					&& x.optInt("spec_id") == sp.optInt("id")) != null) {
				return res(1, "该项目已在购物车中");
			}
			db.add("cart_items", o("user_id", u.optInt("id"), "item_id", i.optInt("id"), "spec_id", sp.optInt("id"), "amount", 1));
			return res(0, "加入购物车成功");
		});
		// Deleting a goods line answers state 1 on success, as its caller checks; a project line answers 0.
		s.on("delete_good_cart", r -> remove(db, "cart_goods", r.i("good_shopping_id"), r) ? res(1, "删除成功") : res(2, "删除失败"));
		s.on("delete_item_cart", r -> remove(db, "cart_items", r.i("item_shopping_id"), r) ? res(0, "删除成功") : res(1, "删除失败"));
	}

	private static boolean remove(Db db, String table, int id, Req r) {
		JSONObject u = db.user(r), c = db.get(table, id);
		return u != null && c != null && c.optInt("user_id") == u.optInt("id") && db.t(table).remove(c);
	}
}
