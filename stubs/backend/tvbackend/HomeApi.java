// Test stand-in: home/news/notice/live/life endpoints of the maker's app server, plus the images, the update apk and the pages it links to.
package tvbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class HomeApi implements Backend.Api {

	public boolean handle(Call c) throws Exception {
		String p = c.path;
		JsonObject d = Store.data("home");
		synchronized (d) {
			if (p.startsWith("/img/")) {
				c.send(200, "image/png", ForumApi.png(p, 64, 64));
			} else if (p.endsWith("/common/scrollsite/loadimgs")) {
				JsonArray b = d.getAsJsonObject("banners").getAsJsonArray(String.valueOf(c.intParam("id", 0)));
				c.json(b == null ? new JsonArray() : b);
			} else if (p.endsWith("/global/version/latest")) {
				JsonObject v = d.getAsJsonObject("version").deepCopy();
				v.addProperty("url", "http://api.example:8080/download/tvpartner-" + v.get("name").getAsString() + ".apk");
				c.json(v);
			} else if (p.startsWith("/download/") && p.endsWith(".apk")) {
				c.send(200, "application/vnd.android.package-archive", apk(d.getAsJsonObject("version")));
			} else if (p.endsWith("/common/news/list")) {
				int type = c.intParam("typeid", 0);
				List<JsonObject> news = new ArrayList<>();
				for (JsonElement e : d.getAsJsonArray("news")) {
					if (e.getAsJsonObject().get("typeid").getAsInt() == type) news.add(e.getAsJsonObject());
				}
				c.json(pageById(news, c.intParam("from", 0), c.intParam("length", 10)));
			} else if (p.endsWith("/common/introimg/list")) {
				List<JsonObject> points = new ArrayList<>();
				for (JsonElement e : d.getAsJsonArray("points")) points.add(e.getAsJsonObject());
				c.json(pageById(points, c.intParam("from", 0), c.intParam("length", 10)));
			} else if (p.endsWith("/common/introimg/detailjson")) {
				JsonObject i = byId(d.getAsJsonObject("introimg").getAsJsonArray(c.param("table")), c.intParam("id", 0));
				if (i == null) {
					c.json(new JsonObject());
				} else {
					JsonObject v = new JsonObject();
					v.add("id", i.get("id"));
					v.add("link", i.get("link"));
					v.add("content", i.get("content"));
					v.add("typeid", i.get("typeid"));
					c.json(v);
				}
			} else if (p.endsWith("/common/introimg/detail")) {
				JsonObject i = byId(d.getAsJsonObject("introimg").getAsJsonArray(c.param("table")), c.intParam("id", 0));
				page(c, i == null ? null : i.get("title").getAsString(), i == null ? null : i.get("content").getAsString());
			} else if (p.endsWith("/common/life/load")) {
				JsonObject l = byId(d.getAsJsonArray("life"), c.intParam("id", 0));
				JsonObject u = new JsonObject();
				if (l != null) {
					u.add("id", l.get("id"));
					u.add("note", l.get("note"));
					u.addProperty("url", "http://api.example:8080/life/page?id=" + l.get("id").getAsInt());
				}
				c.json(u);
			} else if (p.equals("/life/page")) {
				JsonObject l = byId(d.getAsJsonArray("life"), c.intParam("id", 0));
				page(c, l == null ? null : l.get("note").getAsString(), l == null ? null : l.get("content").getAsString());
			} else if (p.endsWith("/common/notice/preview")) {
				JsonObject n = byId(d.getAsJsonArray("notices"), c.intParam("id", 0));
				page(c, n == null ? null : n.get("title").getAsString(), n == null ? null : n.get("content").getAsString());
			} else {
				return false;
			}
		}
		return true;
	}

	static JsonObject byId(JsonArray a, int id) {
		if (a == null) return null;
		for (JsonElement e : a) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
		}
		return null;
	}

	/** Newest first; from = id of the last item already shown (0 = from the top), at most length items. */
	static JsonArray pageById(List<JsonObject> items, long from, int length) {
		List<JsonObject> l = new ArrayList<>(items);
		l.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
		JsonArray out = new JsonArray();
		for (JsonObject o : l) {
			if (out.size() < length && (from <= 0 || o.get("id").getAsLong() < from)) out.add(o);
		}
		return out;
	}

	/** Offset paging: items from index from, at most length. */
	static JsonArray pageByOffset(List<JsonObject> items, int from, int length) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(from, 0); i < items.size() && out.size() < length; i++) out.add(items.get(i));
		return out;
	}

	private static void page(Call c, String title, String content) throws Exception {
		if (title == null) {
			c.send(404, "text/html;charset=UTF-8", "<html><body>未找到</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><img src=\"http://api.example:8080/img/" + Math.abs(title.hashCode()) + ".png\"/><p>" + content
				+ "</p></body></html>";
		c.send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** A small zip standing in for the update apk, naming the version it carries. */
	private static byte[] apk(JsonObject version) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write((version.get("code") + " " + version.get("name").getAsString()).getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		return out.toByteArray();
	}
}
