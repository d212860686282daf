// Stand-in for the app's own server (not in the source), written from the client's calls; see ApiServer.
package server;

import static server.Db.o;
import static server.Db.res;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server stand-in (see ApiServer): goods orders, project (item) orders with their
 * appointments, evaluations and balance (retainage) payments, and the WeChat prepay call.
 * Goods order states: 1 unpaid, 2 paid (awaiting receipt), 3 refunded, 4 received (to evaluate),
 * 5 finished, 6 closed. Item order states: 1 unpaid, 2 paid, 3 consumed, 4 refunded, 5 closed,
 * 6 done, 7 refunding. Nothing the app sends marks an order paid: ApiServer.pay does.
 */
final class OrderApi {
	private OrderApi() {
	}

	static void routes(ApiServer s) {
		Db db = s.db;
		init(db);
		s.on("add_good_order", r -> {
			JSONObject u = db.user(r);
			if (u == null) {
				return res(1, "请先登录");
			}
			JSONObject in;
			try {
				in = new JSONObject(r.s("good_order_json"));
			} catch (org.json.JSONException e) {
				return res(1, "订单数据有误");
			}
			JSONObject a = db.get("addresses", in.optInt("address_id"));
			if (a == null || a.optInt("user_id") != u.optInt("id")) {
				return res(1, "您还未选择收货地址");
			}
			JSONArray lines = new JSONArray();
			double total = 0;
			for (JSONObject x : Db.rows(in.optJSONArray("goods"))) {
				JSONObject g = db.get("goods", x.optInt("good_id")), sp = g == null ? null : Db.spec(g, x.optInt("good_specification_id"));
				if (sp == null || x.optInt("good_num") < 1) {
					return res(1, "商品信息有误");
				}
				lines.put(o("good_id", g.optInt("id"), "spec_id", sp.optInt("id"), "number", x.optInt("good_num"), "value", sp.optDouble("price")));
				total += x.optInt("good_num") * sp.optDouble("price");
			}
			if (lines.length() == 0) {
				return res(1, "您还没有选择商品");
			}
			JSONObject order = db.add("good_orders", o("user_id", u.optInt("id"), "state", 1, "order_time", Db.now(), "payment_time", "",
					"address_id", a.optInt("id"), "lines", lines, "tracking_number", ""));
			order.put("order_no", number("G", order));
			receiver(db, order);
			discount(db, u, order, total, in.optInt("is_point"), in.optInt("use_point"), in.optString("coupon_no"));
			for (JSONObject l : Db.rows(lines)) {
				db.t("cart_goods").removeIf(c -> c.optInt("user_id") == u.optInt("id") && c.optInt("good_id") == l.optInt("good_id")
						&& c.optInt("spec_id") == l.optInt("spec_id"));
			}
			return res(0, "提交订单成功").put("order_no", order.getString("order_no"));
		});
		s.on("good_list_num", r -> {
			JSONObject u = db.user(r), n = new JSONObject();
			for (int k = 1; k <= 8; k++) {
				n.put("state_" + k, u == null ? 0 : goodOrders(db, u, k).size());
			}
			return res(u == null ? 1 : 0, n);
		});
		s.on("get_myGoodList", r -> {
			JSONObject u = db.user(r);
			return Db.page(u == null ? new java.util.ArrayList<JSONObject>() : goodOrders(db, u, r.i("state")).stream().map(g -> {
				JSONArray d = new JSONArray();
				for (JSONObject l : Db.rows(g.optJSONArray("lines"))) {
					d.put(line(db, l, "app_value"));
				}
				return o("good_order_id", g.optInt("id"), "order_no", g.optString("order_no"), "state", g.optInt("state"),
						"order_time", g.optString("order_time"), "payment_price", g.optDouble("payment_price"), "order_detail", d);
			}).collect(Collectors.toList()), r);
		});
		s.on("get_myGood_detail", r -> {
			JSONObject g = own(db, "good_orders", r, "id", r.s("good_order_id"));
			if (g == null) {
				return res(1, "订单不存在");
			}
			JSONArray d = new JSONArray();
			for (JSONObject l : Db.rows(g.optJSONArray("lines"))) {
				d.put(line(db, l, "value"));
			}
			return res(0, o("good_order_no", g.optString("order_no"), "good_total", g.optDouble("good_total"), "payment_price", g.optDouble("payment_price"),
					"tracking_number", g.optString("tracking_number"), "receive_man", g.optString("receive_man"), "receive_phone", g.optString("receive_phone"),
					"receive_zone", g.optString("receive_zone"), "receive_address", g.optString("receive_address"),
					"coupon_money", Db.fmt(g.optDouble("coupon_money")), "point_free", Db.fmt(g.optDouble("point_free")),
					"order_time", g.optString("order_time"), "payment_time", g.optString("payment_time"), "good_detail", d));
		});
		s.on("cancel_good_order", r -> {
			JSONObject g = own(db, "good_orders", r, "id", r.s("good_order_id"));
			if (g == null || g.optInt("state") != 1) {
				return res(1, "该订单不能取消");
			}
			g.put("state", 6);
			giveBack(db, db.get("users", g.optInt("user_id")), g);
			return res(0, "订单已取消");
		});
		s.on("refund_order", r -> {
			JSONObject g = own(db, "good_orders", r, "order_no", r.s("order_no"));
			if (g == null || g.optInt("state") != 2) {
				return res(1, "该订单不能退款");
			}
			// The amount paid goes back to the cash balance.
			g.put("state", 3);
			JSONObject u = db.get("users", g.optInt("user_id"));
			u.put("sum", Db.money(u.optDouble("sum") + g.optDouble("payment_price")));
			WealthApi.cash(db, u, g.optDouble("payment_price"), 1);
			return res(0, "退款成功，款项已退回现金账户");
		});
		s.on("confirm_good", r -> {
			JSONObject g = own(db, "good_orders", r, "order_no", r.s("order_no"));
			if (g == null || g.optInt("state") != 2) {
				return res(1, "该订单不能确认收货");
			}
			g.put("state", 4);
			return res(0, "确认收货成功");
		});
		s.on("add_item_order", r -> {
			JSONObject u = db.user(r), i = db.get("items", r.i("item_id"));
			if (u == null || i == null) {
				return res(1, u == null ? "请先登录" : "项目不存在");
			}
			JSONObject sp = Db.spec(i, r.i("item_specification_id"));
			if (sp == null) {
				return res(1, "项目规格有误");
			}
			JSONObject order = db.add("item_orders", o("user_id", u.optInt("id"), "state", 1, "item_id", i.optInt("id"), "spec_id", sp.optInt("id"),
					"order_time", Db.now(), "payment_time", "", "is_appointed", 0, "lock_state", 0, "order_style", 0, "is_evaluted", 0,
					"payment_all", sp.optDouble("price")));
			order.put("order_no", number("P", order));
			// The deposit (预付款) is what is paid now.
			discount(db, u, order, sp.optDouble("yufu"), r.i("is_point"), r.i("use_point"), r.s("coupon_no"));
			db.t("cart_items").removeIf(c -> c.optInt("user_id") == u.optInt("id") && c.optInt("item_id") == i.optInt("id")
					&& c.optInt("spec_id") == sp.optInt("id"));
			return res(0, "下单成功").put("order_no", order.getString("order_no"));
		});
		s.on("item_order_num", r -> {
			JSONObject u = db.user(r), n = new JSONObject();
			for (int k = 1; k <= 8; k++) {
				n.put("state_" + k, u == null ? 0 : itemOrders(db, u, k).size());
			}
			return res(u == null ? 1 : 0, n);
		});
		s.on("get_myItemList", r -> {
			JSONObject u = db.user(r);
			return Db.page(u == null ? new java.util.ArrayList<JSONObject>() : itemOrders(db, u, r.i("state")).stream().map(x -> {
				JSONObject i = db.get("items", x.optInt("item_id")), sp = Db.spec(i, x.optInt("spec_id"));
				JSONObject d = o("item_id", i.optInt("id"), "item_specification_name", sp.optString("name"), "market_value", i.optDouble("market_value"),
						"app_value", sp.optDouble("price"), "name", i.optString("name"), "pic", i.optString("pic"), "number", "1");
				JSONObject row = Db.pick(x, "id", "order_no", "state", "order_time", "payment_time", "payment_price", "payment_all", "is_appointed",
						"lock_state", "order_style", "is_evaluted");
				Db.o(row, "item_order_id", x.optInt("id"));
				Db.o(row, "user_id", String.valueOf(x.optInt("user_id")));
				return Db.o(row, "order_detail", new JSONArray().put(d));
			}).collect(Collectors.toList()), r);
		});
		s.on("cancel_item_order", r -> {
			JSONObject x = own(db, "item_orders", r, "id", r.s("item_order_id"));
			if (x == null || x.optInt("state") != 1) {
				return res(1, "该订单不能关闭");
			}
			x.put("state", 5);
			giveBack(db, db.get("users", x.optInt("user_id")), x);
			return res(0, "订单已关闭");
		});
		s.on("create_item_order_retainage", r -> {
			JSONObject x = db.first("item_orders", i -> i.optString("order_no").equals(r.s("item_order_no")));
			if (x == null || x.optInt("state") != 3 || x.optInt("order_style") != 4) {
				return res(1, "该订单没有待结算的尾款");
			}
			if (!x.has("retainage_no")) {
				x.put("retainage_no", "R" + x.optString("order_no").substring(1));
			}
			return res(0, "尾款订单已生成").put("retainage_no", x.getString("retainage_no"))
					.put("payment_price", Db.money(x.optDouble("payment_all") - x.optDouble("payment_price")));
		});
		s.on("get_appointment_order", r -> {
			JSONObject i = db.get("items", r.i("item_id"));
			if (i == null) {
				return res(1, new JSONArray());
			}
			JSONObject d = db.get("doctors", i.optInt("doctor_id")), h = ConsultApi.hospital(db, d);
			return res(0, new JSONArray().put(o("item_name", i.optString("name"), "doctor_id", d.optInt("id"), "doctor_name", d.optString("full_name"),
					"position", h.optString("address"), "hospital", h.optString("name"))));
		});
		s.on("add_appointment", r -> {
			JSONObject x = own(db, "item_orders", r, "id", r.s("item_order_id"));
			if (x == null || x.optInt("state") != 2 || x.optInt("is_appointed") != 0) {
				return res(1, "该订单不能预约");
			}
			if (r.s("name").isEmpty() || r.s("sex").isEmpty()) {
				return res(1, "请填写患者姓名和性别");
			}
			JSONObject i = db.get("items", x.optInt("item_id"));
			db.add("appointments", o("user_id", x.optInt("user_id"), "item_order_id", x.optInt("id"), "item_id", i.optInt("id"),
					"doctor_id", i.optInt("doctor_id"), "name", r.s("name"), "sex", r.s("sex"), "detail", r.s("detail"), "apply_time", Db.now(),
					"visit_time", "", "code", "", "state", 0));
			x.put("is_appointed", 1);
			return res(0, "预约申请已提交，请等待审核");
		});
		s.on("get_my_appointmentList", r -> {
			JSONObject u = db.user(r);
			return Db.page(u == null ? new java.util.ArrayList<JSONObject>() : db.mine("appointments", u).stream()
					.sorted(Db.newest("apply_time"))
					.map(a -> Db.pick(a, "id", "apply_time", "name", "state")).collect(Collectors.toList()), r);
		});
		s.on("get_my_appointment", r -> {
			JSONObject a = own(db, "appointments", r, "id", r.s("appointment_id"));
			if (a == null) {
				return res(1, "预约不存在");
			}
			JSONObject i = db.get("items", a.optInt("item_id")), d = db.get("doctors", a.optInt("doctor_id")), h = ConsultApi.hospital(db, d);
			JSONObject x = db.get("item_orders", a.optInt("item_order_id"));
			return res(0, o("code", a.optString("code"), "visit_time", a.optString("visit_time"), "contact_no", h.optString("phone"),
					"apply_time", a.optString("apply_time"), "item_name", i.optString("name"), "detail", a.optString("detail"),
					"doctor_name", d.optString("full_name"), "hospital", h.optString("name"), "position", h.optString("address"),
					"item_specification_name", x == null ? "" : Db.spec(i, x.optInt("spec_id")).optString("name"), "state", a.optInt("state")));
		});
		s.on("add_evaluation_item", r -> {
			JSONObject x = own(db, "item_orders", r, "order_no", r.s("item_order_no"));
			// A finished order (6) is reviewed through 评价; a consumed one the clinic unlocked (3, lock_state 1) through 编辑.
			boolean open = x != null && (x.optInt("state") == 6 || x.optInt("state") == 3 && x.optInt("lock_state") == 1);
			if (!open || x.optInt("is_evaluted") != 0) {
				return res(1, "该订单不能评价");
			}
			if (r.s("evaluation").length() < 5) {
				return res(1, "评价内容不得少于5个字");
			}
			JSONObject u = db.get("users", x.optInt("user_id")), i = db.get("items", x.optInt("item_id"));
			String pic = r.s("pic").isEmpty() ? "" : Arrays.stream(r.s("pic").split(",")).map(p -> p.trim().replaceFirst("^/+", ""))
					.filter(p -> !p.isEmpty()).collect(Collectors.joining(","));
			// The app sends no_name 1 when "anonymous" is ticked; the lists read 2 as anonymous.
			db.add("item_evaluations", o("item_id", i.optInt("id"), "point", Math.max(0, Math.min(5, r.i("point"))), "evaluation", r.s("evaluation"),
					"pic", pic, "no_name", r.i("no_name") == 1 ? 2 : 1, "time", Db.now(),
					"item_specification_name", Db.spec(i, x.optInt("spec_id")).optString("name"),
					"nickname", u.optString("nickname"), "head_portrait", u.optString("head_portrait")));
			x.put("is_evaluted", 1);
			return res(0, "评价成功");
		});
		s.on("AddWeiXinOrder", r -> {
			JSONObject x = payable(db, r.s("order_no"));
			if (x == null) {
				return res(1, "订单不存在或已支付");
			}
			// Prepay parameters of a stand-in: the WeChat stand-in reports unpaid unless a test says otherwise.
			String nonce = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36);
			// The appid, partnerid and prepayid are fixed text built from the order number, and
			// sign is only the hex hash code of the order number plus nonce. WeChat Pay works
			// differently: its prepayid comes from its own order call, and its sign is a digest
			// over all the parameters and the merchant key.
			return res(0, o("appid", "wx-stand-in", "partnerid", "stand-in", "prepayid", "wx" + r.s("order_no"), "noncestr", nonce,
					"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString((r.s("order_no") + nonce).hashCode()),
					"packages", "Sign=WXPay"));
		});
	}

	/** Marks the order with this number (goods, item or retainage) paid; false if there is none to pay. */
	static boolean pay(Db db, String no) {
		JSONObject x = payable(db, no);
		if (x == null) {
			return false;
		}
		JSONObject u = db.get("users", x.optInt("user_id"));
		if (no.equals(x.optString("retainage_no"))) {
			Db.o(x, "order_style", 3);
			WealthApi.cash(db, u, x.optDouble("payment_all") - x.optDouble("payment_price"), 4);
			return true;
		}
		Db.o(x, "state", 2);
		Db.o(x, "payment_time", Db.now());
		WealthApi.cash(db, u, x.optDouble("payment_price"), 4);
		// sales counts go up
		for (JSONObject l : Db.rows(x.optJSONArray("lines"))) {
			JSONObject g = db.get("goods", l.optInt("good_id"));
			Db.o(g, "sale_no", g.optInt("sale_no") + l.optInt("number"));
		}
		if (!x.has("lines")) {
			JSONObject i = db.get("items", x.optInt("item_id"));
			Db.o(i, "sale_no", i.optInt("sale_no") + 1);
		}
		return true;
	}

	/** The unpaid order (or unsettled retainage) with this number, or null. */
	static JSONObject payable(Db db, String no) {
		JSONObject x = db.first("good_orders", g -> g.optString("order_no").equals(no));
		if (x == null) {
			x = db.first("item_orders", i -> i.optString("order_no").equals(no) || i.optString("retainage_no").equals(no));
		}
		if (x == null || no.isEmpty()) {
			return null;
		}
		return no.equals(x.optString("retainage_no")) ? (x.optInt("order_style") == 4 ? x : null) : x.optInt("state") == 1 ? x : null;
	}

	/**
	 * Sets an order's amounts: points (is_point 1: whole yuan of use_point at 100 points each, at most
	 * the balance) and a coupon of the user's, unused, come off the amount.
	 */
	private static void discount(Db db, JSONObject u, JSONObject order, double amount, int isPoint, int usePoint, String couponNo) throws Exception {
		int yuan = isPoint == 1 ? Math.min(Math.min(usePoint, u.optInt("point")) / 100, (int) amount) : 0;
		if (yuan > 0) {
			u.put("point", u.optInt("point") - yuan * 100);
			db.add("point_records", o("user_id", u.optInt("id"), "type", 2, "date", Db.now(), "detail", "-" + yuan * 100,
					"remarks", "订单" + order.optString("order_no") + "抵扣", "point_mode", "积分抵扣"));
		}
		JSONObject c = WealthApi.coupon(db, u, couponNo);
		double coupon = c == null ? 0 : Math.min(c.optDouble("price"), amount - yuan);
		if (c != null) {
			c.put("state", 2).put("order_no", order.optString("order_no"));
		}
		order.put("point_free", yuan).put("coupon_money", coupon).put("payment_price", Db.money(amount - yuan - coupon));
		if (order.has("lines")) {
			order.put("good_total", Db.money(amount));
		}
	}

	/** Gives back the points and coupon of a closed order. */
	private static void giveBack(Db db, JSONObject u, JSONObject order) throws Exception {
		int points = order.optInt("point_free") * 100;
		if (points > 0) {
			u.put("point", u.optInt("point") + points);
			db.add("point_records", o("user_id", u.optInt("id"), "type", 1, "date", Db.now(), "detail", "+" + points,
					"remarks", "订单" + order.optString("order_no") + "取消退回", "point_mode", "退回"));
		}
		for (JSONObject c : db.where("coupons", c -> order.optString("order_no").equals(c.optString("order_no")))) {
			c.put("state", 3).remove("order_no");
		}
	}

	/** The row of a table with this key value that belongs to the user sent, or null. */
	static JSONObject own(Db db, String table, Req r, String key, String value) {
		JSONObject u = db.user(r);
		return u == null || value.isEmpty() ? null
				: db.first(table, x -> x.optInt("user_id") == u.optInt("id") && x.optString(key).equals(value));
	}

	/** The user's goods orders in a state (0 = all), newest first. */
	static List<JSONObject> goodOrders(Db db, JSONObject u, int state) {
		return db.mine("good_orders", u).stream().filter(g -> state == 0 || g.optInt("state") == state)
				.sorted(Db.newest("order_time")).collect(Collectors.toList());
	}

	/** The user's item orders of a list tab: 0 all, 3 consumed and done (3, 6), else that state (the 退款单 tab labels each row 已退款). */
	static List<JSONObject> itemOrders(Db db, JSONObject u, int tab) {
		return db.mine("item_orders", u).stream().filter(x -> tab == 0 || x.optInt("state") == tab
				|| tab == 3 && x.optInt("state") == 6)
				.sorted(Db.newest("order_time")).collect(Collectors.toList());
	}

	/** A goods order line as the lists show it; the price under the key given. */
	private static JSONObject line(Db db, JSONObject l, String priceKey) {
		JSONObject g = db.get("goods", l.optInt("good_id"));
		return o("good_id", g.optInt("id"), "name", g.optString("name"), "pic", g.optString("pic"), priceKey, l.optDouble("value"),
				"number", l.optInt("number"), "good_specification_name", Db.spec(g, l.optInt("spec_id")).optString("name"));
	}

	private static String number(String prefix, JSONObject order) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format(Locale.ROOT, "%04d", order.optInt("id"));
	}

	/** Completes the seeded orders: line prices, totals, the address snapshot, deposits. */
	private static void init(Db db) {
		for (JSONObject g : db.t("good_orders")) {
			double total = 0;
			for (JSONObject l : Db.rows(g.optJSONArray("lines"))) {
				Db.o(l, "value", Db.spec(db.get("goods", l.optInt("good_id")), l.optInt("spec_id")).optDouble("price"));
				total += l.optInt("number") * l.optDouble("value");
			}
			Db.o(g, "good_total", Db.money(total));
			Db.o(g, "payment_price", Db.money(total - g.optDouble("point_free") - g.optDouble("coupon_money")));
			receiver(db, g);
		}
		for (JSONObject x : db.t("item_orders")) {
			JSONObject sp = Db.spec(db.get("items", x.optInt("item_id")), x.optInt("spec_id"));
			Db.o(x, "payment_all", sp.optDouble("price"));
			Db.o(x, "payment_price", sp.optDouble("yufu"));
		}
	}

	/** Copies the receiver from the order's address. */
	static void receiver(Db db, JSONObject g) {
		JSONObject a = db.get("addresses", g.optInt("address_id"));
		Db.o(g, "receive_man", a.optString("receive_name"));
		Db.o(g, "receive_phone", a.optString("phone"));
		Db.o(g, "receive_zone", MineApi.zone(db, a));
		Db.o(g, "receive_address", a.optString("street"));
	}
}
