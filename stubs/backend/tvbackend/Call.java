// Test stand-in: one HTTP request/response of the local backend (query, form and multipart parameters).
package tvbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Call {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	final String method, host, path;
	final int port;
	final HttpExchange ex;
	private final Map<String, String> params = new HashMap<>();
	private final Map<String, List<byte[]>> files = new HashMap<>();

	Call(HttpExchange ex) throws Exception {
		this.ex = ex;
		method = ex.getRequestMethod();
		String h = ex.getRequestHeaders().getFirst("Host");
		if (h == null) h = "localhost";
		int i = h.lastIndexOf(':');
		host = i > 0 ? h.substring(0, i) : h;
		path = ex.getRequestURI().getPath();
		port = ex.getLocalAddress().getPort();
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0) return;
		if (type != null && type.startsWith("multipart/")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			parseForm(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	private void parseForm(String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
			params.putIfAbsent(k, v);
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		for (String part : all.split(java.util.regex.Pattern.quote(delim))) {
			int sep = part.indexOf("\r\n\r\n");
			if (sep < 0) continue;
			String head = part.substring(0, sep);
			String data = part.substring(sep + 4);
			if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) continue;
			String name = m.group(1);
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				files.computeIfAbsent(name, k -> new ArrayList<>()).add(bytes);
			} else {
				params.putIfAbsent(name, URLDecoder.decode(new String(bytes, StandardCharsets.UTF_8), StandardCharsets.UTF_8));
			}
		}
	}

	String param(String name) {
		return params.get(name);
	}

	int intParam(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	List<byte[]> files(String name) {
		return files.getOrDefault(name, new ArrayList<>());
	}

	void json(Object body) throws Exception {
		send(200, "application/json;charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	void send(int status, String contentType, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
		ex.getResponseBody().close();
	}
}
