// Stand-in for the app's own server (not in the source), written from the client's calls; see ApiServer.
package server;

import static server.Db.o;
import static server.Db.res;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the server stand-in (see ApiServer): account and profile endpoints (login, third-party
 * login, register, password, user info, uploads).
 */
final class AccountApi {
	private AccountApi() {
	}

	static void routes(ApiServer s) {
		Db db = s.db;
		s.on("LoginInfo", r -> {
			JSONObject u = db.user(r);
			return u == null ? res(1, "用户名或密码错误") : res(0, login(db, u));
		});
		s.on("third_login", r -> {
			String kind = r.s("oauth_name"), openid = r.s("oauth_openid");
			if (kind.isEmpty() || openid.isEmpty()) {
				return res(1, "授权失败");
			}
			JSONObject u = db.first("users", x -> kind.equals(x.optString("oauth_name")) && openid.equals(x.optString("oauth_openid")));
			if (u == null) {
				// A user of its own; the name and password it answers are its credentials from now on.
				u = newUser(db, kind + "_" + openid, Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36));
				u.put("oauth_name", kind).put("oauth_openid", openid).put("phone", "");
				if (!r.s("nick_name").isEmpty()) {
					u.put("nickname", r.s("nick_name"));
				}
			}
			return res(0, login(db, u).put("user_name", u.getString("user_name")).put("password", u.getString("password")));
		});
		s.on("check_account", r -> taken(db, r.s("user_name")) ? res(0, "该手机号已注册") : res(1, "该手机号可以注册"));
		s.on("Register", r -> {
			String name = r.s("user_name"), pass = r.s("password");
			if (name.isEmpty() || pass.length() < 6) {
				return res(1, "手机号或密码有误");
			}
			if (taken(db, name)) {
				return res(1, "该手机号已注册");
			}
			JSONObject u = newUser(db, name, pass).put("phone", name).put("referee", r.s("referee"));
			return res(0, Db.pick(u, "head_portrait", "user_name", "nickname"));
		});
		s.on("update_userPassword", r -> {
			JSONObject u = db.first("users", x -> r.s("user_name").equals(x.optString("user_name")) && !r.s("user_name").isEmpty());
			if (u == null) {
				return res(1, "该手机号未注册");
			}
			if (!r.s("new_password").matches("[0-9A-Za-z]{6,}")) {
				return res(1, "密码格式有误");
			}
			u.put("password", r.s("new_password"));
			return res(0, "密码修改成功");
		});
		s.on("get_userInfo", r -> {
			JSONObject u = db.user(r);
			return u == null ? res(1, "请先登录") : res(0, Db.pick(u, "nickname", "head_portrait", "birthday", "sex", "full_name"));
		});
		s.on("update_userInfo", r -> {
			JSONObject u = db.user(r);
			if (u == null) {
				return res(1, "请先登录");
			}
			if (r.s("nickname").isEmpty()) {
				return res(1, "用户昵称不能为空");
			}
			if (!r.s("head_portrait").isEmpty()) {
				u.put("head_portrait", r.s("head_portrait").replaceFirst("^/+", ""));
			}
			u.put("nickname", r.s("nickname")).put("full_name", r.s("full_name"));
			String birthday = date(r.s("birthday"));
			if (birthday != null) {
				u.put("birthday", birthday);
			}
			if (!r.s("sex").isEmpty()) {
				u.put("sex", r.s("sex"));
			}
			return res(0, "保存成功");
		});
		s.on("getUpload", r -> {
			byte[] file = r.files.get("file");
			if (file == null || file.length == 0) {
				return res(1, "没有文件");
			}
			String name = r.s("file"), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
			String path = "upload/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + (db.uploads.size() + 1) + ext;
			db.uploads.put(path, file);
			// A leading slash: the gallery shows url + path, other views url + "/" + path.
			return res(0, "/" + path);
		});
	}

	static boolean taken(Db db, String phone) {
		return !phone.isEmpty() && db.first("users", u -> phone.equals(u.optString("user_name"))) != null;
	}

	/** A new user with an empty history; full_name and sex stay null until the profile is saved. */
	static JSONObject newUser(Db db, String name, String pass) throws JSONException {
		String tail = name.length() > 4 ? name.substring(name.length() - 4) : name;
		return db.add("users", o("user_name", name, "password", pass, "nickname", "用户" + tail,
				"head_portrait", "img/avatar.png", "birthday", new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date()),
				"sex", null, "full_name", null, "sum", 0, "point", 0, "commission_no_clear", 0));
	}

	/** What login answers; the money fields as text. */
	static JSONObject login(Db db, JSONObject u) throws JSONException {
		return o("phone", u.optString("phone"), "birthday", u.optString("birthday"), "head_portrait", u.optString("head_portrait"),
				"nickname", u.optString("nickname"), "sum", Db.fmt(u.optDouble("sum")),
				"commission", Db.fmt(WealthApi.commission(db, u)), "point", String.valueOf(u.optInt("point")));
	}

	/** "2015-5-3" or "2015-05-03 ..." as "2015-05-03 00:00:00"; null if no date. */
	static String date(String s) {
		Matcher m = Pattern.compile("^(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(s);
		return m.find() ? String.format(java.util.Locale.ROOT, "%s-%02d-%02d 00:00:00", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
	}
}
