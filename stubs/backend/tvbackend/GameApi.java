// Test stand-in: game-centre endpoints of the local backend, replacing the maker's game server (list, snapshots, apk downloads, statistics pings, game-launch account refresh).
package tvbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class GameApi implements Backend.Api {
	private static final String BASE = "http://api.example:8080/tvpartner/game/";

	public synchronized boolean handle(Call c) throws Exception {
		JsonObject d = Store.data("game");
		String p = c.path;
		if (p.startsWith("/tvpartner/game/img/")) {
			boolean icon = p.contains("/icon");
			c.send(200, "image/png", ForumApi.png(p, icon ? 96 : 240, icon ? 96 : 400));
		} else if (p.equals("/tvpartner/game/list")) {
			List<JsonObject> all = new ArrayList<>();
			for (JsonElement e : d.getAsJsonArray("games")) all.add(e.getAsJsonObject());
			all.sort((a, b) -> b.get("importance").getAsInt() - a.get("importance").getAsInt());
			int from = Math.max(0, c.intParam("from", 0)), length = c.intParam("length", 30);
			JsonArray out = new JsonArray();
			for (JsonObject g : all.subList(Math.min(from, all.size()), Math.min(all.size(), from + length))) {
				JsonObject o = g.deepCopy();
				long id = g.get("id").getAsLong();
				o.addProperty("url", BASE + "apk/" + id + ".apk");
				o.addProperty("icon", BASE + "img/icon" + id + ".png");
				o.addProperty("imgAd", BASE + "img/ad" + id + ".png");
				o.addProperty("size", apk(g).length);
				out.add(o);
			}
			c.json(out);
		} else if (p.equals("/app/game/snapshots")) {
			JsonObject g = game(d, c.param("id"));
			JsonObject r = new JsonObject();
			JsonArray data = new JsonArray();
			r.addProperty("ret", g == null ? 10004 : 10000);
			for (int i = 1; g != null && i <= d.getAsJsonObject("snapshots").get(g.get("id").getAsString()).getAsInt(); i++) {
				JsonObject s = new JsonObject();
				s.addProperty("gid", g.get("id").getAsLong());
				s.addProperty("url", BASE + "img/snap" + g.get("id").getAsString() + "_" + i + ".png");
				data.add(s);
			}
			r.add("data", data);
			c.json(r);
		} else if (p.startsWith("/tvpartner/game/apk/")) {
			JsonObject g = game(d, p.substring("/tvpartner/game/apk/".length()).replace(".apk", ""));
			if (g == null) {
				c.send(404, "text/plain", "no such game".getBytes());
				return true;
			}
			byte[] apk = apk(g);
			String range = c.ex.getRequestHeaders().getFirst("Range");
			int start = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			if (range != null) c.ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (apk.length - 1) + "/" + apk.length);
			c.send(range == null ? 200 : 206, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, start, apk.length));
		} else if (p.equals("/tvpartner/statistics/game") || p.matches("/api/game\\d+")) {
			// download clicks count into the list's "download"; launches and finished downloads are kept per game
			JsonObject g = game(d, p.startsWith("/api/") ? p.substring("/api/game".length()) : c.param("id"));
			String action = p.startsWith("/api/") ? "install" : String.valueOf(c.param("action"));
			JsonObject r = new JsonObject();
			r.addProperty("ret", g == null ? 10004 : 10000);
			if (g != null && action.equals("download")) g.addProperty("download", g.get("download").getAsInt() + 1);
			else if (g != null) {
				JsonObject m = d.getAsJsonObject(action.equals("launch") ? "launches" : "installs");
				String id = g.get("id").getAsString();
				m.addProperty(id, m.has(id) ? m.get(id).getAsInt() + 1 : 1);
			}
			c.json(r);
		} else if (p.equals("/tvpartner/account2/game") || p.equals("/app/account2/game")) {
			// the launch refreshes the app account of the token (10007/10008/10009 for a bad token)
			JsonObject r = AccountApi.ret(AccountApi.tokenRet(c.param("token")));
			JsonObject u = AccountApi.tokenUser(c.param("token"));
			if (u != null) {
				synchronized (Store.data("account")) {
					u = u.deepCopy();
				}
				u.remove("password");
				u.addProperty("token", c.param("token"));
				r.add("account", u);
			}
			c.json(r);
		} else return false;
		return true;
	}

	/** A small zip named like an apk, holding a manifest stand-in and the game's name and version. */
	private static byte[] apk(JsonObject g) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] files = { "AndroidManifest.xml", "<manifest package=\"" + g.get("packageName").getAsString() + "\" android:versionName=\""
				+ g.get("version").getAsString() + "\"/>", "assets/game.txt", g.get("name").getAsString() + "\n" + g.get("description").getAsString() };
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < files.length; i += 2) {
				ZipEntry e = new ZipEntry(files[i]);
				e.setTime(1420070400000L); // fixed, so every download of a game has the same bytes
				zip.putNextEntry(e);
				zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return out.toByteArray();
	}

	private static JsonObject game(JsonObject d, String id) {
		for (JsonElement e : d.getAsJsonArray("games"))
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		return null;
	}
}
