package com.nornelix.tvpartner.common.http;

import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.Request;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Base of the app's typed requests: method 0 = GET, 1 = POST (form fields from getParams()).
 */
public abstract class BaseRequest<T> extends Request<T> {

	public BaseRequest(int method, String url, Listener<T> listener) {
		super(method, url, listener);
	}

	/**
	 * 格式化请求地址: url with args appended URL-encoded (UTF-8); a null map leaves url as it is.
	 */
	protected static String formatUrl(String url, Map<String, String> args) {
		if (args == null) {
			return url;
		}
		StringBuilder formatted = new StringBuilder(url);
		char separator = url.contains("?") ? '&' : '?';
		for (Map.Entry<String, String> entry : args.entrySet()) {
			formatted.append(separator).append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
			separator = '&';
		}
		return formatted.toString();
	}
}
