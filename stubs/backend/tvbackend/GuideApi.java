// Test stand-in: TV guide endpoints of the maker's servers (now/next/hourly/daily/search lists, praise, episode comments).
package tvbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/*
 * guide.json: stations, serialtypes, serials (with praise count "positive"), schedule (one day's slots per station,
 * "HH:mm" begin/end, repeated every day; slot id = episode id) and comments. Program dates are sent as ISO-8601
 * strings with offset (e.g. 2015-03-01T06:00:00+08:00), which com.google.gson's Date adapter reads.
 */
final class GuideApi implements Backend.Api {
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	public boolean handle(Call c) throws Exception {
		String p = c.path;
		JsonObject d = Store.data("guide");
		synchronized (d) {
			LocalDateTime now = LocalDateTime.now();
			LocalDate today = now.toLocalDate();
			int nowMin = now.getHour() * 60 + now.getMinute();
			List<JsonObject> list = new ArrayList<>();
			if (p.endsWith("/tv/guide/currentplay")) {
				for (JsonObject s : slots(d)) {
					if (min(s, "begin") <= nowMin && nowMin < min(s, "end")) list.add(program(d, s, today));
				}
			} else if (p.endsWith("/tv/guide/immientplay")) {
				for (JsonObject s : slots(d)) list.add(program(d, s, min(s, "begin") > nowMin ? today : today.plusDays(1)));
				list.sort(Comparator.comparing(o -> o.get("begintime").getAsString()));
			} else if (p.endsWith("/tv/guide/timedplay")) {
				int at = c.intParam("beginhour", 0) * 60;
				for (JsonObject s : slots(d)) {
					if (min(s, "begin") <= at && at < min(s, "end")) list.add(program(d, s, today));
				}
			} else if (p.endsWith("/tv/station/daily")) {
				LocalDate day = today.with(DayOfWeek.MONDAY).plusDays(c.intParam("day", 0));
				for (JsonObject s : slots(d)) {
					if (s.get("station").getAsInt() == c.intParam("stationid", 0)) list.add(program(d, s, day));
				}
				list.sort(Comparator.comparing(o -> o.get("begintime").getAsString()));
			} else if (p.endsWith("/tv/search/playbill")) {
				String key = c.param("key") == null ? "" : c.param("key");
				int station = c.intParam("stationid", 0);
				for (JsonObject s : slots(d)) {
					JsonObject o = program(d, s, today);
					String text = o.getAsJsonObject("episode").get("name").getAsString()
							+ o.getAsJsonObject("episode").getAsJsonObject("serial").get("name").getAsString()
							+ o.getAsJsonObject("station").get("name").getAsString();
					if ((station == 0 || s.get("station").getAsInt() == station) && text.contains(key)) list.add(o);
				}
				list.sort(Comparator.comparing(o -> o.get("begintime").getAsString()));
			} else if (p.endsWith("/tv/serial/addpraise")) {
				JsonObject serial = HomeApi.byId(d.getAsJsonArray("serials"), c.intParam("serialid", 0));
				if (serial == null) {
					c.send(404, "text/plain", new byte[0]);
				} else {
					serial.addProperty("positive", serial.get("positive").getAsInt() + 1);
					JsonObject r = new JsonObject();
					r.add("positive", serial.get("positive"));
					c.json(r);
				}
				return true;
			} else if (p.endsWith("/tv/episode/comment/get")) {
				int episode = c.intParam("episodeid", 0);
				List<JsonObject> all = comments(d, episode);
				JsonObject r = AccountApi.ret(10000);
				r.addProperty("num", all.size());
				r.add("data", HomeApi.pageById(all, c.intParam("order", 0) == 0 ? 0 : c.intParam("from", 0), c.intParam("length", 10)));
				c.json(r);
				return true;
			} else if (p.endsWith("/tv/episode/comment/add")) {
				c.json(AccountApi.ret(addComment(d, c)));
				return true;
			} else {
				return false;
			}
			c.json(HomeApi.pageByOffset(list, c.intParam("from", 0), c.intParam("length", 10)));
		}
		return true;
	}

	private static List<JsonObject> slots(JsonObject d) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : d.getAsJsonArray("schedule")) l.add(e.getAsJsonObject());
		return l;
	}

	private static int min(JsonObject slot, String field) {
		String[] hm = slot.get(field).getAsString().split(":");
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	private static String time(LocalDate day, int minutes) {
		return day.atStartOfDay().plusMinutes(minutes).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}

	private static List<JsonObject> comments(JsonObject d, int episode) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : d.getAsJsonArray("comments")) {
			if (e.getAsJsonObject().get("episodeid").getAsInt() == episode) l.add(e.getAsJsonObject());
		}
		return l;
	}

	/** One slot aired on the given day, as the app's Program. */
	private static JsonObject program(JsonObject d, JsonObject slot, LocalDate day) {
		int id = slot.get("id").getAsInt();
		JsonObject serialData = HomeApi.byId(d.getAsJsonArray("serials"), slot.get("serial").getAsInt());
		JsonObject serial = serialData.deepCopy();
		serial.add("serialtype", HomeApi.byId(d.getAsJsonArray("serialtypes"), serialData.get("serialtype").getAsInt()));
		long serialComments = 0;
		for (JsonObject s : slots(d)) {
			if (s.get("serial").getAsInt() == serialData.get("id").getAsInt()) serialComments += comments(d, s.get("id").getAsInt()).size();
		}
		serial.addProperty("comments", serialComments);
		JsonObject episode = new JsonObject();
		episode.addProperty("id", id);
		episode.addProperty("importance", 1);
		episode.addProperty("label", "ep" + id);
		episode.add("name", slot.get("name"));
		episode.addProperty("comments", comments(d, id).size());
		episode.add("serial", serial);
		JsonObject o = new JsonObject();
		o.addProperty("id", day.getDayOfWeek().getValue() * 1000 + id);
		o.addProperty("label", "p" + id);
		o.addProperty("begintime", time(day, min(slot, "begin")));
		o.addProperty("endtime", time(day, min(slot, "end")));
		o.add("episode", episode);
		o.add("station", HomeApi.byId(d.getAsJsonArray("stations"), slot.get("station").getAsInt()));
		return o;
	}

	private static int addComment(JsonObject d, Call c) {
		int r = AccountApi.tokenRet(c.param("token"));
		if (r != 10000) return r;
		JsonObject slot = HomeApi.byId(d.getAsJsonArray("schedule"), c.intParam("episodeid", 0));
		String content = c.param("content");
		if (slot == null || content == null || content.isEmpty()) return 10001;
		JsonObject u = AccountApi.tokenUser(c.param("token"));
		int id = 0;
		for (JsonElement e : d.getAsJsonArray("comments")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
		JsonObject m = new JsonObject();
		m.addProperty("id", id + 1);
		m.add("episodeid", slot.get("id"));
		m.add("accountId", u.get("id"));
		m.add("nickname", u.get("nickname"));
		m.addProperty("content", content);
		m.addProperty("timestamp", LocalDateTime.now().format(STAMP));
		m.add("serialId", slot.get("serial"));
		d.getAsJsonArray("comments").add(m);
		return 10000;
	}
}
