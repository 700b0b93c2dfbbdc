// Test stand-in: customer-service FAQ endpoints of the local backend, replacing the maker's question/list and question/searchbytitle.
package tvbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class ServiceApi implements Backend.Api {

	public synchronized boolean handle(Call c) throws Exception {
		boolean list = c.path.equals("/hbxp_tvpartner/question/list");
		if (!list && !c.path.equals("/hbxp_tvpartner/question/searchbytitle")) return false;
		// list: typeid (one type, or several joined by '|') and area ("" = all); search: title contains the text
		String typeid = "|" + c.param("typeid") + "|", area = c.param("area"), title = c.param("title");
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : Store.data("service").getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject();
			if (list ? typeid.contains("|" + q.getAsJsonObject("type").get("id").getAsInt() + "|")
					&& (area == null || area.isEmpty() || q.get("area").getAsString().isEmpty() || q.get("area").getAsString().equals(area))
					: title != null && !title.trim().isEmpty() && q.get("title").getAsString().toLowerCase().contains(title.trim().toLowerCase()))
				found.add(q);
		}
		found.sort((a, b) -> b.get("importance").getAsInt() - a.get("importance").getAsInt());
		JsonArray out = new JsonArray();
		found.forEach(out::add);
		c.json(out);
		return true;
	}
}
