// Test stand-in: in-memory data of the local backend, loaded once from stubs/backend/data/<area>.json.
package tvbackend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class Store {
	private static final Map<String, JsonObject> AREAS = new HashMap<>();

	public static synchronized JsonObject data(String area) {
		return AREAS.computeIfAbsent(area, a -> {
			try {
				return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/data/" + a + ".json")), StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	static long now() {
		return System.currentTimeMillis();
	}
}
