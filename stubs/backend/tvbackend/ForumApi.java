// Test stand-in: forum (河北吧) endpoints of the local backend, replacing the maker's forum appapi index.php, its attachments and avatars.
package tvbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import javax.imageio.ImageIO;

final class ForumApi implements Backend.Api {
	private static final String ATTACH = "/upload/data/attachment/forum/";
	private static final String BASE = "http://forum.example:8091";

	public synchronized boolean handle(Call c) throws Exception {
		JsonObject d = Store.data("forum");
		if (c.path.startsWith(ATTACH)) {
			String aid = c.path.substring(ATTACH.length()).replaceAll("\\..*", "");
			JsonObject a = d.getAsJsonObject("attachments").getAsJsonObject(aid);
			if (a == null) c.send(404, "text/plain", "no attachment".getBytes());
			else if (a.has("data")) {
				byte[] b = Base64.getDecoder().decode(a.get("data").getAsString());
				c.send(200, (b[0] & 0xff) == 0xff ? "image/jpeg" : "image/png", b);
			} else c.send(200, "image/png", png("attach" + aid, a.get("width").getAsInt(), a.get("height").getAsInt()));
			return true;
		}
		if (c.path.equals("/upload/uc_server/avatar.php")) {
			c.send(200, "image/png", png("avatar" + c.param("uid"), 48, 48));
			return true;
		}
		if (!c.path.equals("/upload/appapi/index.php")) return false;
		String mod = String.valueOf(c.param("mod"));
		if (mod.equals("group_info")) threads(c, d);
		else if (mod.equals("group_thread2")) posts(c, d);
		else if (mod.equals("post_newthread") || mod.equals("post_reply")) post(c, d, mod.equals("post_newthread"));
		else c.json(result("E00009", "未知的操作"));
		return true;
	}

	/** mod=group_info: threads of fid, newest reply first (sticky first), paged by page/pagesize. */
	private void threads(Call c, JsonObject d) throws Exception {
		int fid = c.intParam("fid", 2);
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : d.getAsJsonArray("threads"))
			if (e.getAsJsonObject().get("fid").getAsInt() == fid) list.add(e.getAsJsonObject());
		list.sort((a, b) -> a.get("displayorder").getAsInt() != b.get("displayorder").getAsInt()
				? b.get("displayorder").getAsInt() - a.get("displayorder").getAsInt()
				: Long.compare(last(d, b).get("dateline").getAsLong(), last(d, a).get("dateline").getAsLong()));
		JsonArray out = new JsonArray();
		for (JsonObject t : page(list, c.intParam("page", 1), c.intParam("pagesize", 20))) {
			List<JsonObject> posts = postsOf(d, t.get("tid").getAsInt());
			JsonObject first = posts.get(0), last = posts.get(posts.size() - 1);
			JsonObject o = new JsonObject();
			o.addProperty("author", first.get("author").getAsString());
			o.addProperty("authorid", first.get("authorid").getAsInt());
			o.addProperty("dateline", date(first));
			o.addProperty("digest", t.get("digest").getAsInt());
			o.addProperty("fid", fid);
			o.addProperty("displayorder", t.get("displayorder").getAsString());
			o.addProperty("lastname", last.get("author").getAsString());
			o.addProperty("lastpost", date(last));
			o.addProperty("lastposter", last.get("author").getAsString());
			o.addProperty("replies", posts.size() - 1);
			o.addProperty("subject", t.get("subject").getAsString());
			o.addProperty("tid", t.get("tid").getAsInt());
			o.addProperty("views", t.get("views").getAsInt());
			o.addProperty("typeid", 0);
			o.addProperty("ispicture", first.get("message").getAsString().contains("<attach>") ? 1 : 0);
			o.add("post", post(d, first, 1));
			out.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("threadlist", out);
		JsonObject r = result("E00000", "");
		r.add("data", data);
		c.json(r);
	}

	/** mod=group_thread2: posts of tid in order, paged by page/pagesize; page 1 counts a view. */
	private void posts(Call c, JsonObject d) throws Exception {
		int tid = c.intParam("tid", 0), page = c.intParam("page", 1), size = c.intParam("pagesize", 20);
		JsonObject t = thread(d, tid);
		JsonObject r = result(t == null ? "E00003" : "E00000", t == null ? "主题不存在" : "");
		JsonArray out = new JsonArray();
		r.add("data", out);
		if (t == null) {
			c.json(r);
			return;
		}
		if (page == 1) t.addProperty("views", t.get("views").getAsInt() + 1);
		List<JsonObject> posts = postsOf(d, tid);
		int position = (page - 1) * size;
		for (JsonObject p : page(posts, page, size)) out.add(post(d, p, ++position));
		r.addProperty("pagetotal", String.valueOf((posts.size() + size - 1) / size));
		r.addProperty("page", String.valueOf(page));
		r.addProperty("subject", t.get("subject").getAsString());
		r.addProperty("fid", t.get("fid").getAsInt());
		r.addProperty("tid", tid);
		r.addProperty("postno", posts.size());
		r.addProperty("favid", 0);
		r.addProperty("is_fav", 0);
		r.addProperty("pid", posts.get(0).get("pid").getAsInt());
		c.json(r);
	}

	/** mod=post_newthread / post_reply: checks the forum login, stores the post and its attach[] images. */
	private void post(Call c, JsonObject d, boolean newThread) throws Exception {
		String author = forumUser(c.param("uid"), c.param("token"));
		String subject = newThread ? String.valueOf(c.param("subject")).trim() : "";
		String message = c.param("message") == null ? "" : c.param("message");
		List<byte[]> files = c.files("attach[]");
		int fid = c.intParam("fid", 2), tid = c.intParam("tid", 0);
		if (author == null) {
			c.json(result("E00001", "用户信息异常"));
			return;
		}
		if (newThread && subject.isEmpty() || message.trim().isEmpty() && files.isEmpty()) {
			c.json(result("E00002", newThread && subject.isEmpty() ? "请输入标题" : "请输入内容"));
			return;
		}
		if (!newThread && thread(d, tid) == null) {
			c.json(result("E00003", "主题不存在"));
			return;
		}
		List<BufferedImage> images = new ArrayList<>();
		for (byte[] f : files) images.add(ImageIO.read(new ByteArrayInputStream(f)));
		if (images.contains(null)) {
			c.json(result("E00004", "附件不是图片"));
			return;
		}
		int pid = nextId(d.getAsJsonArray("posts"), "pid");
		StringBuilder html = new StringBuilder(message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		JsonObject attachments = d.getAsJsonObject("attachments");
		for (int i = 0; i < files.size(); i++) {
			int aid = attachments.size() + 1;
			while (attachments.has(String.valueOf(aid))) aid++;
			JsonObject a = new JsonObject();
			a.addProperty("pid", pid);
			a.addProperty("width", images.get(i).getWidth());
			a.addProperty("height", images.get(i).getHeight());
			a.addProperty("data", Base64.getEncoder().encodeToString(files.get(i)));
			attachments.add(String.valueOf(aid), a);
			html.append("<attach>").append(aid).append("</attach>");
		}
		if (newThread) {
			tid = nextId(d.getAsJsonArray("threads"), "tid");
			JsonObject t = new JsonObject();
			t.addProperty("tid", tid);
			t.addProperty("fid", fid);
			t.addProperty("subject", subject);
			t.addProperty("views", 0);
			t.addProperty("displayorder", 0);
			t.addProperty("digest", 0);
			d.getAsJsonArray("threads").add(t);
		} else fid = thread(d, tid).get("fid").getAsInt();
		JsonObject p = new JsonObject();
		p.addProperty("pid", pid);
		p.addProperty("tid", tid);
		p.addProperty("fid", fid);
		p.addProperty("authorid", Integer.parseInt(c.param("uid")));
		p.addProperty("author", author);
		p.addProperty("dateline", Store.now() / 1000);
		p.addProperty("first", newThread ? 1 : 0);
		p.addProperty("subject", subject);
		p.addProperty("message", html.toString());
		d.getAsJsonArray("posts").add(p);
		c.json(result("E00000", "发送成功"));
	}

	/** Post as the app reads it: attachments map (aid → urls and sizes) for every <attach> in the message. */
	private static JsonObject post(JsonObject d, JsonObject p, int position) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "tid", "pid", "fid", "authorid", "first" }) o.addProperty(k, p.get(k).getAsInt());
		JsonObject attachments = new JsonObject();
		d.getAsJsonObject("attachments").entrySet().forEach(e -> {
			JsonObject a = e.getValue().getAsJsonObject();
			if (a.get("pid").getAsInt() != p.get("pid").getAsInt()) return;
			String url = BASE + ATTACH + e.getKey() + (a.has("data") ? ".jpg" : ".png");
			JsonObject x = new JsonObject();
			x.addProperty("attachment", url);
			x.addProperty("aid", e.getKey());
			x.addProperty("remote", 0);
			x.addProperty("isimage", 1);
			x.addProperty("thumbattachurl", url);
			x.addProperty("thumbheight", a.get("height").getAsInt());
			x.addProperty("thumbwidth", a.get("width").getAsInt());
			attachments.add(e.getKey(), x);
		});
		o.add("attachments", attachments);
		o.addProperty("author", p.get("author").getAsString());
		o.addProperty("authoravatar", BASE + "/upload/uc_server/avatar.php?uid=" + p.get("authorid").getAsInt() + "&size=small");
		o.addProperty("authorname", p.get("author").getAsString());
		o.addProperty("dateline", date(p));
		o.addProperty("dbdateline", p.get("dateline").getAsString());
		o.addProperty("message", p.get("message").getAsString());
		o.addProperty("position", position);
		JsonObject power = new JsonObject();
		power.addProperty("delete", 0);
		power.addProperty("rate", 0);
		o.add("power", power);
		o.addProperty("subject", p.get("subject").getAsString());
		return o;
	}

	/** Name of the forum user with this uid and token in the account data, or null. */
	private static String forumUser(String uid, String token) {
		JsonObject d = Store.data("account");
		synchronized (d) {
			JsonObject f = uid == null ? null : d.getAsJsonObject("forum").getAsJsonObject(uid);
			if (f == null || !f.get("token").getAsString().equals(token)) return null;
			return f.get("nickname").getAsString().isEmpty() ? f.get("username").getAsString() : f.get("nickname").getAsString();
		}
	}

	private static JsonObject thread(JsonObject d, int tid) {
		for (JsonElement e : d.getAsJsonArray("threads"))
			if (e.getAsJsonObject().get("tid").getAsInt() == tid) return e.getAsJsonObject();
		return null;
	}

	private static List<JsonObject> postsOf(JsonObject d, int tid) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : d.getAsJsonArray("posts"))
			if (e.getAsJsonObject().get("tid").getAsInt() == tid) list.add(e.getAsJsonObject());
		list.sort((a, b) -> a.get("pid").getAsInt() - b.get("pid").getAsInt());
		return list;
	}

	private static JsonObject last(JsonObject d, JsonObject t) {
		List<JsonObject> posts = postsOf(d, t.get("tid").getAsInt());
		return posts.get(posts.size() - 1);
	}

	private static <T> List<T> page(List<T> list, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
	}

	private static int nextId(JsonArray a, String key) {
		int max = 0;
		for (JsonElement e : a) max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
		return max + 1;
	}

	private static String date(JsonObject p) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(p.get("dateline").getAsLong() * 1000));
	}

	private static JsonObject result(String errornum, String errormsg) {
		JsonObject r = new JsonObject();
		r.addProperty("errornum", errornum);
		r.addProperty("errormsg", errormsg);
		return r;
	}

	/** A w×h PNG of one colour picked from the seed; the images of the forum, vote and game data. */
	static byte[] png(String seed, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((seed.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
