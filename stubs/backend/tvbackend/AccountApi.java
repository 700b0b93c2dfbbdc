// Test stand-in: account endpoints of the maker's app server (sms code, regist, login, password reset, profile, favourites, feedback) and the forum login.php.
package tvbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * Store.data("account") layout (synchronize on that JsonObject while touching it):
 * {
 *   "users":     [ {"id":long, "username":"11-digit phone", "password", "nickname", "avatar":url, "gender":0|1,
 *                   "address", "area", "mail"} ],
 *   "tokens":    { "<app token>": {"uid":long, "expire":epoch ms} },            app server tokens (login/regist)
 *   "forum":     { "<forum uid = user id as string>": {"token", "username", "nickname", "avatar", "allowadmincp":0} },
 *                                                                                 forum users, made by login.php
 *   "codes":     { "<phone>": "<6-digit sms code>" },                             pending sms codes (regist / reset)
 *   "favorites": [ {"id", "uid", "title", "url", "createtime":epoch ms} ],
 *   "feedback":  [ {"uid", "content", "createtime"} ]
 * }
 * Ret codes: 10000 ok, 10001 failure, 10002 phone registered, 10003 nickname taken, 10004 wrong user/password,
 * 10006 bad phone, 10007 invalid token, 10008 expired token, 10009 empty token, 10011 user not found, 10015 bad code.
 */
final class AccountApi implements Backend.Api {
	static final long TOKEN_LIFE = 7L * 24 * 3600 * 1000;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<Long, byte[]> AVATARS = new HashMap<>();

	public boolean handle(Call c) throws Exception {
		String p = c.path;
		JsonObject d = Store.data("account");
		synchronized (d) {
			if (p.endsWith("/appapi/login.php")) {
				forumLogin(c, d);
			} else if (p.endsWith("/account2/smsauth")) {
				c.json(ret(sendCode(d, c.param("username"), false)));
			} else if (p.endsWith("/account2/forget/token")) {
				c.json(ret(sendCode(d, c.param("username"), true)));
			} else if (p.endsWith("/account2/regist")) {
				regist(c, d);
			} else if (p.endsWith("/account2/login")) {
				login(c, d);
			} else if (p.endsWith("/account2/password/reset")) {
				c.json(ret(reset(d, c.param("username"), c.param("token"), c.param("password"))));
			} else if (p.endsWith("/account2/avatar") || p.endsWith("/account2/nickname") || p.endsWith("/account2/gender")
					|| p.endsWith("/account2/address") || p.endsWith("/account2/area")) {
				profile(c, d, p.substring(p.lastIndexOf('/') + 1));
			} else if (p.contains("/account2/avatar/")) {
				byte[] img = AVATARS.get(Long.parseLong(p.substring(p.lastIndexOf('/') + 1)));
				if (img == null) c.send(404, "text/plain", new byte[0]);
				else c.send(200, "image/jpeg", img);
			} else if (p.endsWith("/common/favorite/list") || p.endsWith("/common/favorite/close")
					|| p.endsWith("/common/favorite/clean") || p.endsWith("/common/favorite/add")) {
				favorite(c, d, p.substring(p.lastIndexOf('/') + 1));
			} else if (p.endsWith("/global/feedback")) {
				int r = tokenRet(c.param("token"));
				if (r == 10000) {
					JsonObject f = new JsonObject();
					f.addProperty("uid", tokenUser(c.param("token")).get("id").getAsLong());
					f.addProperty("content", c.param("content"));
					f.addProperty("createtime", Store.now());
					d.getAsJsonArray("feedback").add(f);
				}
				c.json(ret(r));
			} else {
				return false;
			}
		}
		return true;
	}

	static JsonObject ret(int r) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", r);
		return o;
	}

	/** 10000 when the app token is valid, else 10009 (empty), 10007 (unknown) or 10008 (expired). */
	static int tokenRet(String token) {
		if (token == null || token.isEmpty()) return 10009;
		JsonObject d = Store.data("account");
		synchronized (d) {
			JsonObject t = d.getAsJsonObject("tokens").getAsJsonObject(token);
			if (t == null) return 10007;
			return t.get("expire").getAsLong() < Store.now() ? 10008 : 10000;
		}
	}

	/** The user of a valid app token, or null. */
	static JsonObject tokenUser(String token) {
		if (tokenRet(token) != 10000) return null;
		JsonObject d = Store.data("account");
		synchronized (d) {
			return user(d, "id", d.getAsJsonObject("tokens").getAsJsonObject(token).get("uid").getAsString());
		}
	}

	private static JsonObject user(JsonObject d, String field, String value) {
		for (JsonElement e : d.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.has(field) && u.get(field).getAsString().equals(value)) return u;
		}
		return null;
	}

	private static boolean phone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static int sendCode(JsonObject d, String phone, boolean forget) {
		if (!phone(phone)) return 10006;
		boolean known = user(d, "username", phone) != null;
		if (forget && !known) return 10011;
		if (!forget && known) return 10002;
		d.getAsJsonObject("codes").addProperty(phone, String.format("%06d", RANDOM.nextInt(1000000)));
		return 10000;
	}

	private static boolean codeOk(JsonObject d, String phone, String code) {
		JsonElement c = d.getAsJsonObject("codes").get(phone);
		if (c == null || !c.getAsString().equals(code)) return false;
		d.getAsJsonObject("codes").remove(phone);
		return true;
	}

	private static JsonObject account(JsonObject u) {
		JsonObject a = u.deepCopy();
		a.remove("password");
		return a;
	}

	/** Login/regist answer: a new token valid TOKEN_LIFE ms, expire as epoch ms. */
	private static void loginResult(Call c, JsonObject d, JsonObject u) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		long expire = Store.now() + TOKEN_LIFE;
		JsonObject t = new JsonObject();
		t.add("uid", u.get("id"));
		t.addProperty("expire", expire);
		d.getAsJsonObject("tokens").add(token, t);
		JsonObject o = ret(10000);
		o.addProperty("token", token);
		o.add("id", u.get("id"));
		o.addProperty("expire", expire);
		JsonObject a = account(u);
		a.addProperty("token", token);
		a.addProperty("expire", expire);
		o.add("data", a);
		c.json(o);
	}

	private static void regist(Call c, JsonObject d) throws Exception {
		String phone = c.param("username"), nickname = c.param("nickname");
		int r = !phone(phone) ? 10006
				: user(d, "username", phone) != null ? 10002
				: user(d, "nickname", nickname) != null ? 10003
				: !codeOk(d, phone, c.param("authcode")) ? 10015 : 10000;
		if (r != 10000) {
			c.json(ret(r));
			return;
		}
		long id = 0;
		for (JsonElement e : d.getAsJsonArray("users")) id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
		JsonObject u = new JsonObject();
		u.addProperty("id", id + 1);
		u.addProperty("username", phone);
		u.addProperty("password", c.param("password"));
		u.addProperty("nickname", nickname);
		u.addProperty("avatar", "");
		u.addProperty("gender", 0);
		u.addProperty("address", "");
		u.addProperty("area", "");
		u.addProperty("mail", "");
		d.getAsJsonArray("users").add(u);
		loginResult(c, d, u);
	}

	private static void login(Call c, JsonObject d) throws Exception {
		String phone = c.param("username");
		JsonObject u = user(d, "username", phone);
		if (!phone(phone)) c.json(ret(10006));
		else if (u == null || !u.get("password").getAsString().equals(c.param("password"))) c.json(ret(10004));
		else loginResult(c, d, u);
	}

	private static int reset(JsonObject d, String phone, String code, String password) {
		JsonObject u = user(d, "username", phone);
		if (u == null) return 10011;
		if (!codeOk(d, phone, code)) return 10015;
		u.addProperty("password", password);
		return 10000;
	}

	private static void profile(Call c, JsonObject d, String field) throws Exception {
		int r = tokenRet(c.param("token"));
		if (r != 10000) {
			c.json(ret(r));
			return;
		}
		JsonObject u = tokenUser(c.param("token"));
		if (field.equals("avatar")) {
			List<byte[]> f = c.files("avatar");
			if (f.isEmpty()) {
				c.json(ret(10001));
				return;
			}
			long id = u.get("id").getAsLong();
			AVATARS.put(id, f.get(0));
			u.addProperty("avatar", "http://api.tvpartner.example:8080/tvpartner/account2/avatar/" + id + "?v=" + Store.now());
		} else {
			String v = c.param(field);
			if (v == null || v.isEmpty()) {
				c.json(ret(10001));
				return;
			}
			JsonObject other = user(d, field, v);
			if (field.equals("nickname") && other != null && other != u) {
				c.json(ret(10003));
				return;
			}
			if (field.equals("gender")) u.addProperty(field, Integer.parseInt(v));
			else u.addProperty(field, v);
		}
		JsonObject o = ret(10000);
		o.add("data", account(u));
		c.json(o);
	}

	private static void favorite(Call c, JsonObject d, String action) throws Exception {
		int r = tokenRet(c.param("token"));
		if (r != 10000) {
			c.json(ret(r));
			return;
		}
		long uid = tokenUser(c.param("token")).get("id").getAsLong();
		JsonArray all = d.getAsJsonArray("favorites");
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : all) {
			if (e.getAsJsonObject().get("uid").getAsLong() == uid) mine.add(e.getAsJsonObject());
		}
		JsonObject o = ret(10000);
		switch (action) {
		case "list":
			o.add("favorites", HomeApi.pageById(mine, c.intParam("from", 0), c.intParam("length", 10)));
			break;
		case "close":
			int cid = c.intParam("cid", 0);
			JsonObject hit = null;
			for (JsonObject f : mine) {
				if (f.get("id").getAsInt() == cid) hit = f;
			}
			if (hit == null) o = ret(10001);
			else all.remove(hit);
			break;
		case "clean":
			for (JsonObject f : mine) all.remove(f);
			break;
		default: // add
			int id = 0;
			for (JsonElement e : all) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
			JsonObject f = new JsonObject();
			f.addProperty("id", id + 1);
			f.addProperty("uid", uid);
			f.addProperty("title", c.param("title"));
			f.addProperty("url", c.param("url"));
			f.addProperty("createtime", Store.now());
			all.add(f);
			o.add("favorite", f);
		}
		c.json(o);
	}

	/** login.php: checks the app account and makes (or refreshes) its forum user with a new forum token. */
	private static void forumLogin(Call c, JsonObject d) throws Exception {
		JsonObject u = user(d, "username", String.valueOf(c.param("username")));
		JsonObject o = new JsonObject();
		if (u == null || !u.get("password").getAsString().equals(c.param("password"))) {
			o.addProperty("errornum", "E00001");
			o.addProperty("errormsg", "用户名或密码错误");
			c.json(o);
			return;
		}
		String uid = u.get("id").getAsString();
		JsonObject f = new JsonObject();
		f.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		f.add("username", u.get("username"));
		f.add("nickname", u.get("nickname"));
		f.add("avatar", u.get("avatar"));
		f.addProperty("allowadmincp", 0);
		d.getAsJsonObject("forum").add(uid, f);
		JsonObject data = new JsonObject();
		data.add("token", f.get("token"));
		data.addProperty("uid", uid);
		data.add("allowadmincp", f.get("allowadmincp"));
		o.addProperty("errornum", "E00000");
		o.addProperty("errormsg", "");
		o.add("data", data);
		c.json(o);
	}
}
