// Stand-in for the app's own server (not in the source), written from the client's calls; see ApiServer.
package server;

import static server.Db.o;
import static server.Db.res;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Part of the server stand-in (see ApiServer): the user's wealth: points, coupons, commission,
 * the cash balance with its records, and withdrawals.
 */
final class WealthApi {
	private WealthApi() {
	}

	static void routes(ApiServer s) {
		Db db = s.db;
		s.on("get_point", r -> {
			JSONObject u = db.user(r);
			return res(u == null ? 1 : 0, "").put("point", u == null ? 0 : u.optInt("point"));
		});
		s.on("get_my_point", r -> {
			// type 1 = income, 2 = expense, else all
			JSONObject u = db.user(r);
			int type = r.i("type");
			return Db.page(u == null ? new ArrayList<JSONObject>() : db.mine("point_records", u).stream()
					.filter(p -> type != 1 && type != 2 || p.optInt("type") == type)
					.sorted(Db.newest("date"))
					.map(p -> Db.pick(p, "date", "detail", "remarks", "point_mode")).collect(Collectors.toList()), r);
		});
		s.on("get_my_coupon", r -> {
			JSONObject u = db.user(r);
			return Db.page(u == null ? new ArrayList<JSONObject>() : coupons(db, u, r.i("state")).stream()
					.map(c -> o("price", Db.fmt(c.optDouble("price")), "no", c.optString("no"), "deadline", c.optString("deadline"),
							"coupon_content", c.optString("coupon_content")))
					.collect(Collectors.toList()), r);
		});
		s.on("get_commission", r -> {
			JSONObject u = db.user(r);
			if (u == null) {
				return res(1, "请先登录");
			}
			return res(0, o("commission_sum", Db.fmt(commission(db, u)), "commission_no_clear", Db.fmt(u.optDouble("commission_no_clear")),
					"commission_is_clear", Db.fmt(commission(db, u) - u.optDouble("commission_no_clear"))));
		});
		s.on("get_my_commission_record", r -> {
			JSONObject u = db.user(r);
			return Db.page(u == null ? new ArrayList<JSONObject>() : db.mine("commission_records", u).stream()
					.sorted(Db.newest("date"))
					.map(c -> Db.pick(c, "date", "money", "full_name", "contact_no")).collect(Collectors.toList()), r);
		});
		s.on("get_my_sum", r -> {
			JSONObject u = db.user(r);
			if (u == null) {
				return res(1, o("sum", 0, "sum_record", new org.json.JSONArray())).put("total", 0);
			}
			JSONObject p = Db.page(db.mine("cash_records", u).stream()
					.sorted(Db.newest("data"))
					.map(c -> Db.pick(c, "data", "money", "transaction_mode")).collect(Collectors.toList()), r);
			return o("state", 0, "total", p.get("total"), "info", o("sum", u.optDouble("sum"), "sum_record", p.get("info")));
		});
		s.on("apply_withdraw", r -> {
			JSONObject u = db.user(r);
			double money = Db.money(r.d("money"));
			if (u == null) {
				return res(1, "请先登录");
			}
			if (money <= 0 || money > u.optDouble("sum")) {
				return res(1, "提取金额有误");
			}
			if (r.s("withdraw_account").isEmpty() || r.i("withdraw_to") != 1 && r.i("withdraw_to") != 2) {
				return res(1, "提取账户有误");
			}
			u.put("sum", Db.money(u.optDouble("sum") - money));
			db.add("withdrawals", o("user_id", u.optInt("id"), "money", money, "withdraw_account", r.s("withdraw_account"),
					"withdraw_to", r.i("withdraw_to"), "remarks", r.s("remarks"), "time", Db.now()));
			cash(db, u, money, 3);
			return res(0, "提取申请已提交");
		});
	}

	/** All commission: what is not yet settled plus the settlement records. */
	static double commission(Db db, JSONObject u) {
		double sum = u.optDouble("commission_no_clear", 0);
		for (JSONObject c : db.mine("commission_records", u)) {
			sum += c.optDouble("money", 0);
		}
		return Db.money(sum);
	}

	/** Adds a cash record: mode 1 refund, 2 commission, 3 withdrawal, 4 purchase, 5 failed withdrawal. */
	static void cash(Db db, JSONObject u, double money, int mode) {
		db.add("cash_records", o("user_id", u.optInt("id"), "data", Db.now(), "money", Db.money(money), "transaction_mode", mode));
	}

	/** The user's coupons in a state (3 unused, 2 used, 1 expired; 0 all); an unused one past its deadline counts as expired. */
	static List<JSONObject> coupons(Db db, JSONObject u, int state) {
		String now = Db.now();
		return db.mine("coupons", u).stream().filter(c -> state == 0 || state(c, now) == state)
				.sorted(Comparator.comparing((JSONObject c) -> c.optString("deadline"))).collect(Collectors.toList());
	}

	private static int state(JSONObject c, String now) {
		return c.optInt("state") == 3 && c.optString("deadline").compareTo(now) < 0 ? 1 : c.optInt("state");
	}

	/** The user's unused coupon with this number, or null. */
	static JSONObject coupon(Db db, JSONObject u, String no) {
		for (JSONObject c : coupons(db, u, 3)) {
			if (!no.isEmpty() && no.equals(c.optString("no"))) {
				return c;
			}
		}
		return null;
	}
}
