/*
 * Registers an account by sending username, password, nickname and authcode as request parameters
 * with method code 1. The reply is handled the same way as in LoginRequest. When ret equals
 * G.ERROR_SUCCESS, an AuthenticToken built from id, token and expire is saved through
 * AuthenticTokenKeeper. The sent password is then set on the returned Account, which goes to the
 * listener. Any other ret becomes a CustomError, and a charset failure a ParseError.
 */
package com.nornelix.tvpartner.module.personal.request;

import android.content.Context;

import cn.hzgames.http.volley.AuthFailureError;
import cn.hzgames.http.volley.CustomError;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.NetworkResponse;
import cn.hzgames.http.volley.ParseError;
import cn.hzgames.http.volley.Response;
import cn.hzgames.utils.ApplicationUtil;

import com.nornelix.tvpartner.common.http.BaseRequest;
import com.nornelix.tvpartner.common.utils.Account;
import com.nornelix.tvpartner.common.utils.AuthenticToken;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.common.utils.G;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class RegistRequest extends BaseRequest<Account> {
	private final Context mContext;
	private final Map<String, String> mRequestArgs = new HashMap<String, String>();
	private final String mPassword;

	public RegistRequest(Context tContext, String url, String username, String password, String code, String nickName,
	                     Listener<Account> listener) {
		// No retry policy is set here, unlike the login request, and formatUrl gets a null
		// argument map, so the fields go only through getParams.
		super(1, formatUrl(url, null), listener);
		mContext = tContext;
		mPassword = password;
		mRequestArgs.put("username", username);
		mRequestArgs.put("password", password);
		mRequestArgs.put("nickname", nickName);
		// The code argument is sent under the key authcode.
		mRequestArgs.put("authcode", code);
	}


	@Override
	protected Response<Account> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, response.charset);
			Result result = ApplicationUtil.fromJson(jsonString, Result.class);
			if (result.ret == G.ERROR_SUCCESS) {
				AuthenticToken accessToken = new AuthenticToken();
				// The reply's id becomes the token's uid, as in LoginRequest.
				accessToken.setUid(result.id);
				accessToken.setToken(result.token);
				accessToken.setExpireTime(result.expire);
				// Saved during parsing, so a successful registration also leaves the user signed
				// in before the listener runs.
				AuthenticTokenKeeper.writeAccessToken(mContext, accessToken);
				// The Account carries the password that was sent, whatever the reply's data held.
				result.data.password = mPassword;
				return Response.success(result.data, response);
			} else {
				// A non-success ret is passed to the error listener inside CustomError.
				return Response.error(new CustomError(result.ret, response));
			}
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(response, e));
		}
	}


	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return mRequestArgs;
	}

	/**
	 * Mapping target for the reply: ret, token, id, expire and the Account under data.
	 */
	private static final class Result{
		private long ret;
		private String token;
		private long id;
		private long expire;
		private Account data;
	}
}
