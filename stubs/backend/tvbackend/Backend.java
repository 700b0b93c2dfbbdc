// Test stand-in: local HTTP server replacing the maker's backend servers (api/server/tvguide/forum... hosts) on 127.0.0.1:8080 and :8091.
package tvbackend;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class Backend {

	interface Api {
		boolean handle(Call c) throws Exception;
	}

	static final Api[] APIS = { new HomeApi(), new GuideApi(), new AccountApi(), new PortalApi(), new ForumApi(), new VoteApi(), new GameApi(), new ServiceApi() };

	private static boolean started;

	public static synchronized void start() {
		if (started) return;
		try {
			for (int port : new int[] { 8080, 8091 }) {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				s.createContext("/", ex -> {
					try {
						Call c = new Call(ex);
						boolean done = false;
						for (Api a : APIS) {
							if (a.handle(c)) { done = true; break; }
						}
						if (!done) c.send(404, "text/plain", "not found".getBytes());
					} catch (Throwable e) {
						e.printStackTrace();
						try {
							ex.sendResponseHeaders(500, -1);
						} catch (Exception ignored) {
						}
					} finally {
						ex.close();
					}
				});
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "tvbackend");
					t.setDaemon(true);
					return t;
				}));
				Thread t = new Thread(s::start); // the dispatcher thread inherits daemon from its starter
				t.setDaemon(true);
				t.start();
				t.join();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		started = true;
	}

	/** The sms code last sent to this phone by smsauth / forget/token (what the user would read on the phone), or null. */
	public static String smsCode(String phone) {
		com.google.gson.JsonObject d = Store.data("account");
		synchronized (d) {
			com.google.gson.JsonElement c = d.getAsJsonObject("codes").get(phone);
			return c == null ? null : c.getAsString();
		}
	}
}
