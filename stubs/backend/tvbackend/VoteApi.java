// Test stand-in: vote endpoints of the local backend, replacing the maker's poll server (section list, has-voted check, vote page and its detail page).
package tvbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class VoteApi implements Backend.Api {
	private static final String P = "/hbxp_tvpartner/poll/";

	public synchronized boolean handle(Call c) throws Exception {
		JsonObject d = Store.data("vote");
		if (c.path.startsWith(P + "img/")) {
			c.send(200, "image/png", ForumApi.png(c.path, 320, 180));
			return true;
		}
		if (c.path.equals(P + "section/listall")) list(c, d);
		else if (c.path.equals(P + "content/votejudgetop")) {
			JsonObject s = section(d, c.intParam("secid", 0));
			String user = c.param("userid");
			JsonObject r = new JsonObject();
			r.addProperty("ret", !userExists(user) ? 10002 : s == null ? 10003 : choice(d, s, user) != null ? 10001 : 10000);
			r.addProperty("message", new String[] { "未投票", "已投票", "用户不存在", "投票不存在" }[r.get("ret").getAsInt() - 10000]);
			c.json(r);
		} else if (c.path.equals(P + "content/votejudge")) page(c, d, null);
		else if (c.path.equals(P + "content/vote")) page(c, d, vote(d, section(d, c.intParam("secid", 0)), c.param("userid"), c.intParam("objid", 0)));
		else if (c.path.equals(P + "content/detail")) detail(c, d);
		else return false;
		return true;
	}

	/** section/listall?from&length: sections newest first, with counted votes and votestatus for userid. */
	private void list(Call c, JsonObject d) throws Exception {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : d.getAsJsonArray("sections")) all.add(e.getAsJsonObject());
		all.sort((a, b) -> Long.compare(b.get("subtime").getAsLong(), a.get("subtime").getAsLong()));
		int from = Math.max(0, c.intParam("from", 0)), length = c.intParam("length", 5);
		String user = c.param("userid") != null ? c.param("userid") : lastUser();
		JsonArray out = new JsonArray();
		for (JsonObject s : all.subList(Math.min(from, all.size()), Math.min(all.size(), from + length))) {
			JsonObject o = s.deepCopy();
			o.addProperty("votestatus", choice(d, s, user) != null || !open(s) ? 0 : 1);
			o.getAsJsonObject("content").addProperty("secid", s.get("id").getAsInt());
			o.getAsJsonObject("content").remove("video");
			for (JsonElement e : o.getAsJsonArray("voteobjects")) {
				e.getAsJsonObject().addProperty("contentid", s.getAsJsonObject("content").get("id").getAsLong());
				e.getAsJsonObject().addProperty("votenum", count(d, s, e.getAsJsonObject()));
			}
			out.add(o);
		}
		c.json(out);
	}

	/** Records the vote of user for objid; returns the toast text for the page. */
	private static String vote(JsonObject d, JsonObject s, String user, int objid) {
		if (s == null || !userExists(user)) return "投票失败，请重新登录";
		if (choice(d, s, user) != null) return "您已经投过票了";
		if (!open(s)) return "不在投票时间内";
		for (JsonElement e : s.getAsJsonArray("voteobjects"))
			if (e.getAsJsonObject().get("id").getAsInt() == objid) {
				String sec = s.get("id").getAsString();
				if (!d.getAsJsonObject("votes").has(sec)) d.getAsJsonObject("votes").add(sec, new JsonObject());
				d.getAsJsonObject("votes").getAsJsonObject(sec).addProperty(user, objid);
				return "投票成功";
			}
		return "请选择投票项";
	}

	/** The WebView page votejudge?secid&userid: vote links while the user may vote, else the results. */
	private void page(Call c, JsonObject d, String toast) throws Exception {
		JsonObject s = section(d, c.intParam("secid", 0));
		String user = c.param("userid");
		if (s == null || !userExists(user)) {
			html(c, "<p>" + (s == null ? "投票不存在" : "请先登录") + "</p>", "投票区", toast);
			return;
		}
		Integer mine = choice(d, s, user);
		boolean result = mine != null || !open(s);
		JsonObject content = s.getAsJsonObject("content");
		StringBuilder b = head(s);
		b.append("<p><a href=\"#\" onclick=\"votejsinterface.skipUrl('").append(P).append("content/detail?id=").append(s.get("id"))
				.append("');return false;\">查看详情</a>");
		if (content.has("video"))
			b.append(" <a href=\"#\" onclick=\"votejsinterface.skipVideoUrl('").append(content.get("video").getAsString())
					.append("');return false;\">观看视频</a>");
		b.append("</p>").append(result ? "<p>投票结果：</p>" : "<p>请选择一项投票（每人限投一次）：</p>").append("<ul>");
		int total = 0;
		for (JsonElement e : s.getAsJsonArray("voteobjects")) total += count(d, s, e.getAsJsonObject());
		for (JsonElement e : s.getAsJsonArray("voteobjects")) {
			JsonObject o = e.getAsJsonObject();
			b.append("<li>").append(esc(o.get("name").getAsString())).append(" ");
			if (result) {
				int n = count(d, s, o);
				b.append(n).append("票 (").append(total == 0 ? 0 : n * 100 / total).append("%)")
						.append(mine != null && mine == o.get("id").getAsInt() ? " ✔我的选择" : "");
			} else b.append("<a href=\"vote?secid=").append(s.get("id")).append("&userid=").append(URLEncoder.encode(user, StandardCharsets.UTF_8))
					.append("&objid=").append(o.get("id")).append("\">投票</a>");
			b.append("</li>");
		}
		html(c, b.append("</ul>").toString(), result ? "投票结果" : s.get("viewtype").getAsInt() == 1 ? "详情" : "投票区", toast);
	}

	/** content/detail?id=<secid> (reached through skipUrl on the portal host): the section's content. */
	private void detail(Call c, JsonObject d) throws Exception {
		JsonObject s = section(d, c.intParam("id", 0));
		if (s == null) html(c, "<p>内容不存在</p>", "详情", null);
		else {
			StringBuilder b = head(s).append("<ul>");
			for (JsonElement e : s.getAsJsonArray("voteobjects"))
				b.append("<li>").append(esc(e.getAsJsonObject().get("name").getAsString())).append("</li>");
			html(c, b.append("</ul>").toString(), "详情", null);
		}
	}

	private static StringBuilder head(JsonObject s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
		JsonObject content = s.getAsJsonObject("content");
		return new StringBuilder("<h3>").append(esc(s.get("secname").getAsString())).append("</h3><img style=\"width:100%\" src=\"")
				.append(content.get("contpic").getAsString()).append("\"><p>").append(esc(content.get("name").getAsString()))
				.append("</p><p>投票时间:").append(f.format(new Date(s.get("votestart").getAsLong()))).append(" - ")
				.append(f.format(new Date(s.get("voteend").getAsLong()))).append("</p>");
	}

	private static void html(Call c, String body, String title, String toast) throws Exception {
		String script = "votejsinterface.setTitle('" + title + "');" + (toast == null ? "" : "votejsinterface.showToast('" + toast + "');");
		c.send(200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body>" + body + "<script>" + script + "</script></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject section(JsonObject d, int id) {
		for (JsonElement e : d.getAsJsonArray("sections"))
			if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
		return null;
	}

	/** The voteobject id the user voted for in section s, or null. */
	private static Integer choice(JsonObject d, JsonObject s, String user) {
		JsonObject v = d.getAsJsonObject("votes").getAsJsonObject(s.get("id").getAsString());
		return v == null || user == null || !v.has(user) ? null : v.get(user).getAsInt();
	}

	private static int count(JsonObject d, JsonObject s, JsonObject o) {
		int n = o.get("votenum").getAsInt();
		JsonObject v = d.getAsJsonObject("votes").getAsJsonObject(s.get("id").getAsString());
		if (v != null) for (JsonElement e : v.asMap().values()) if (e.getAsInt() == o.get("id").getAsInt()) n++;
		return n;
	}

	private static boolean open(JsonObject s) {
		return Store.now() >= s.get("votestart").getAsLong() && Store.now() <= s.get("voteend").getAsLong();
	}

	private static boolean userExists(String user) {
		JsonObject d = Store.data("account");
		synchronized (d) {
			for (JsonElement e : d.getAsJsonArray("users"))
				if (e.getAsJsonObject().get("username").getAsString().equals(user)) return true;
			return false;
		}
	}

	/** listall carries no user: the user of the newest app token (the device's last login) stands in. */
	private static String lastUser() {
		JsonObject d = Store.data("account");
		String token = null;
		synchronized (d) {
			for (java.util.Map.Entry<String, JsonElement> e : d.getAsJsonObject("tokens").entrySet())
				if (token == null || e.getValue().getAsJsonObject().get("expire").getAsLong()
						> d.getAsJsonObject("tokens").getAsJsonObject(token).get("expire").getAsLong()) token = e.getKey();
		}
		JsonObject u = token == null ? null : AccountApi.tokenUser(token);
		return u == null ? null : u.get("username").getAsString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
