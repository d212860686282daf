// Stand-in for the app's own server (not in the source), written from the client's calls; see ApiServer.
package server;

import static server.Db.o;
import static server.Db.res;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Part of the server stand-in (see ApiServer): doctors, their filters, and following them.
 */
final class ConsultApi {
	private ConsultApi() {
	}

	static void routes(ApiServer s) {
		Db db = s.db;
		s.on("get_second_category", r -> {
			List<JSONObject> l = ProjectApi.seconds(db).stream().map(c -> o("id", c.optInt("second_id"), "category", c.optString("category")))
					.collect(Collectors.toList());
			return Db.page(l, r);
		});
		s.on("get_doctorList", r -> Db.page(doctors(db, r, ""), r));
		s.on("doctor_search", r -> Db.page(doctors(db, r, r.s("keyword")), r));
		s.on("concern_doctor", r -> {
			JSONObject u = db.user(r), d = db.get("doctors", r.i("doctor_id"));
			if (u == null || d == null) {
				return res(1, u == null ? "请先登录" : "医生不存在").put("is_cancel", 0);
			}
			JSONObject f = db.rel("follows", u, "doctor_id", d.optInt("id"));
			if (f != null) {
				db.t("follows").remove(f);
				return res(0, "取消关注成功").put("is_cancel", 0);
			}
			db.touch("follows", u, "doctor_id", d.optInt("id"));
			return res(0, "关注成功").put("is_cancel", 1);
		});
		// Zixun_Doctor_details: the doctor's card, whether the user follows them, their projects and cases.
		s.on("get_doctor_detail", r -> {
			JSONObject d = db.get("doctors", r.i("doctor_id"));
			if (d == null) {
				return res(1, "医生不存在");
			}
			int id = d.optInt("id");
			List<JSONObject> items = db.where("items", i -> i.optInt("doctor_id") == id).stream()
					.map(i -> Db.o(ProjectApi.row(db, i), "item_id", i.optInt("id"))).collect(Collectors.toList());
			List<JSONObject> cases = db.where("cases", c -> c.optInt("doctor_id") == id).stream()
					.map(c -> o("case_id", c.optInt("id"), "title", c.optString("title"), "category", ProjectApi.category(db, c.optInt("second_id")),
							"head_portrait", d.optString("head_portrait"), "pic_pro", c.optString("pic_pro"), "pic_aft", c.optString("pic_aft"),
							"add_time", c.optString("add_time")))
					.collect(Collectors.toList());
			return res(0, o("id", id, "full_name", d.optString("full_name"), "name", d.optString("name"), "head_portrait", d.optString("head_portrait"),
					"hospital_name", hospital(db, d).optString("name"), "profile", d.optString("profile"), "personal_style", d.optString("personal_style"),
					"is_concern", concern(db, db.user(r), id), "item_list", Db.arr(items), "case_list", Db.arr(cases)));
		});
		s.on("get_myconcern", r -> {
			JSONObject u = db.user(r);
			if (u == null) {
				return Db.page(new java.util.ArrayList<JSONObject>(), r);
			}
			List<JSONObject> l = new java.util.ArrayList<JSONObject>();
			for (JSONObject f : Db.reversed(db.mine("follows", u))) {
				JSONObject d = db.get("doctors", f.optInt("doctor_id"));
				l.add(o("id", d.optInt("id"), "name", d.optString("name"), "case_num", cases(db, d.optInt("id")),
						"head_portrait", d.optString("head_portrait"), "hospital", hospital(db, d).optString("name"),
						"full_name", d.optString("full_name"), "concern_time", f.optString("time")));
			}
			return Db.page(l, r);
		});
	}

	/** Doctors in an area (or city), of a second-level category, with a keyword; attr 2 = fewest cases first. */
	static List<JSONObject> doctors(Db db, Req r, String keyword) {
		String city = r.s("city_code");
		int cat = r.i("item_category_id");
		Comparator<JSONObject> byCases = Comparator.comparingInt(d -> cases(db, d.optInt("id")));
		return db.t("doctors").stream()
				.filter(d -> ProjectApi.inCity(hospital(db, d).optString("area_code"), city))
				.filter(d -> cat == 0 || Db.ints(d.optJSONArray("categories")).contains(cat))
				.filter(d -> keyword.isEmpty() || (d.optString("full_name") + d.optString("name") + hospital(db, d).optString("name")
						+ categories(db, d)).contains(keyword))
				.sorted(r.i("attr") == 2 ? byCases : byCases.reversed())
				.map(d -> o("id", d.optInt("id"), "full_name", d.optString("full_name"), "hospital_name", hospital(db, d).optString("name"),
						"head_portrait", d.optString("head_portrait"), "name", d.optString("name"), "xing", d.optInt("xing"),
						"case_no", cases(db, d.optInt("id"))))
				.collect(Collectors.toList());
	}

	static JSONObject hospital(Db db, JSONObject doctor) {
		JSONObject h = db.get("hospitals", doctor.optInt("hospital_id"));
		return h != null ? h : new JSONObject();
	}

	static int cases(Db db, int doctorId) {
		return db.where("cases", c -> c.optInt("doctor_id") == doctorId).size();
	}

	static String categories(Db db, JSONObject doctor) {
		StringBuilder b = new StringBuilder();
		for (int id : Db.ints(doctor.optJSONArray("categories"))) {
			b.append(ProjectApi.category(db, id)).append(' ');
		}
		return b.toString();
	}

	/** 1 when the user follows the doctor. */
	static int concern(Db db, JSONObject user, int doctorId) {
		return db.rel("follows", user, "doctor_id", doctorId) != null ? 1 : 0;
	}
}
