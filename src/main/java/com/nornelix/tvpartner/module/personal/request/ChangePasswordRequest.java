/*
 * Sends token, username and password as form parameters through getParams, with request method
 * code 1, and reduces the JSON reply to an Integer. parseNetworkResponse decodes the body with the
 * response charset and maps it onto the private Result. It succeeds only when ret equals
 * G.ERROR_SUCCESS, delivering that value to the listener; any other code becomes a CustomError
 * that carries it.
 */
package com.nornelix.tvpartner.module.personal.request;

import cn.hzgames.http.volley.AuthFailureError;
import cn.hzgames.http.volley.CustomError;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.NetworkResponse;
import cn.hzgames.http.volley.ParseError;
import cn.hzgames.http.volley.Response;
import cn.hzgames.utils.ApplicationUtil;

import com.nornelix.tvpartner.common.http.BaseRequest;
import com.nornelix.tvpartner.common.utils.G;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ChangePasswordRequest extends BaseRequest<Integer> {
	private final Map<String, String> mRequestArgs = new HashMap<String, String>();

	public ChangePasswordRequest(String url,String username, String code, String password, Listener<Integer> listener) {
		// formatUrl gets a null argument map; the fields travel through getParams instead of the
		// URL.
		super(1, formatUrl(url,null), listener);
		// The code argument is sent under the key token.
		mRequestArgs.put("token", code);
		mRequestArgs.put("username", username);
		mRequestArgs.put("password", password);
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return mRequestArgs;
	}

	@Override
	protected Response<Integer> parseNetworkResponse(
			NetworkResponse response) {
		try {
			String jsonString = new String(response.data, response.charset);
			Result extraInfo = ApplicationUtil.fromJson(jsonString, Result.class);
			// A matching ret is delivered as the success value; any other ret is wrapped in a
			// CustomError so the listener's error path sees the server code.
			return extraInfo.ret == G.ERROR_SUCCESS? Response.success(extraInfo.ret, response) : Response.<Integer>error(new CustomError(extraInfo.ret,response));
		} catch (UnsupportedEncodingException e) {
			// A charset the platform cannot decode becomes a ParseError.
			return Response.error(new ParseError(response, e));
		}
	}

	/**
	 * Mapping target for the reply; only ret is read from it.
	 */
	private static final class Result {
		private int ret;
	}
}
