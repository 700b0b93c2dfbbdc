/*
 * Builds a request with method code 0 whose URL BaseRequest.formatUrl builds from a one-entry map
 * holding the username. The reply body is decoded with the response charset and handed to the
 * listener as a raw JSONObject, with no result code checked here. A bad charset or malformed JSON
 * becomes a ParseError.
 */
package com.nornelix.tvpartner.module.personal.request;

import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.NetworkResponse;
import cn.hzgames.http.volley.ParseError;
import cn.hzgames.http.volley.Response;

import com.nornelix.tvpartner.common.http.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeRequset extends BaseRequest<JSONObject> {

	public CodeRequset(String url,String username, Listener<JSONObject> listener) {
		super(0, formatUrl(url, username), listener);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		try {
			String jsonString = new String(response.data, response.charset);
			return Response.success(new JSONObject(jsonString), response);
		} catch (UnsupportedEncodingException | JSONException e) {
			return Response.error(new ParseError(response, e));
		}
	}

	/**
	 * Overload taking a username; it wraps it in a map and delegates to the map-based formatUrl.
	 */
	private static String formatUrl(String url, String username) {
		Map<String, String> mArgs = new HashMap<String, String>();
		// String.valueOf turns a null username into the text "null" instead of putting null in the
		// map.
		mArgs.put("username", String.valueOf(username));
		return formatUrl(url, mArgs);
	}
}
