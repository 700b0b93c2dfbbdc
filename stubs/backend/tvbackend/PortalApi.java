// Test stand-in: the TV portal web page (replaces the operator's portal at 10.236.20.6/Phone/index.html) driving the EVM/media JS objects.
package tvbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/*
 * GET /portal/index.html[?id=N] (any host, e.g. http://portal.example:8080/portal/index.html): channel list from portal.json.
 * Its script calls media.play(url, x, y, w, h) (box in dp), media.stop(), EVM.startApp(package),
 * EVM.getStringValue(key) / EVM.setStringValue(key, value), and defines the global stop() the activity runs on pause.
 * With ?id=N the page plays channel N as soon as it loads.
 * GET <path>.mp4: the video of each channel and item whose link in the data has this path, one small clip
 * (data/live.mp4, a 2 s test pattern); other videos are not found.
 */
final class PortalApi implements Backend.Api {

	public boolean handle(Call c) throws Exception {
		if (c.path.endsWith(".mp4")) {
			Pattern link = Pattern.compile("\"https?://[^/\"]+" + Pattern.quote(c.path) + "\"");
			for (String area : new String[] { "portal", "home", "vote" }) {
				JsonObject d = Store.data(area);
				String json;
				synchronized (d) {
					json = d.toString();
				}
				if (link.matcher(json).find()) {
					c.send(200, "video/mp4", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/backend/data/live.mp4")));
					return true;
				}
			}
			return false;
		}
		if (!c.path.equals("/portal/index.html")) return false;
		JsonObject d = Store.data("portal");
		StringBuilder h = new StringBuilder();
		synchronized (d) {
			JsonObject box = d.getAsJsonObject("box");
			String title = d.get("title").getAsString();
			h.append("<html><head><meta charset=\"UTF-8\"><title>").append(title).append("</title><script>\n")
					.append("function play(url){media.play(url,").append(box.get("x")).append(',').append(box.get("y")).append(',')
					.append(box.get("w")).append(',').append(box.get("h")).append(");document.getElementById('now').innerText=url;}\n")
					.append("function stop(){media.stop();document.getElementById('now').innerText='';}\n")
					.append("function saveHome(){EVM.setStringValue('url',location.href);}\n")
					.append("window.onload=function(){document.getElementById('home').innerText=EVM.getStringValue('url');");
			for (JsonElement e : d.getAsJsonArray("channels")) {
				JsonObject ch = e.getAsJsonObject();
				if (ch.get("id").getAsInt() == c.intParam("id", 0)) h.append("play('").append(ch.get("url").getAsString()).append("');");
			}
			h.append("};\n</script></head><body><h3>").append(title).append("</h3><p>正在播放：<span id=\"now\"></span></p><ul>\n");
			for (JsonElement e : d.getAsJsonArray("channels")) {
				JsonObject ch = e.getAsJsonObject();
				h.append("<li><a id=\"ch").append(ch.get("id").getAsInt()).append("\" href=\"javascript:play('")
						.append(ch.get("url").getAsString()).append("')\">").append(ch.get("name").getAsString()).append("</a></li>\n");
			}
			h.append("</ul><a id=\"stop\" href=\"javascript:stop()\">停止</a><ul>\n");
			for (JsonElement e : d.getAsJsonArray("apps")) {
				JsonObject a = e.getAsJsonObject();
				h.append("<li><a href=\"javascript:EVM.startApp('").append(a.get("package").getAsString()).append("')\">")
						.append(a.get("name").getAsString()).append("</a></li>\n");
			}
			h.append("</ul><p>首页：<span id=\"home\"></span> <a href=\"javascript:saveHome()\">设为首页</a></p></body></html>");
		}
		c.send(200, "text/html;charset=UTF-8", h.toString().getBytes(StandardCharsets.UTF_8));
		return true;
	}
}
