/*
 * Logs in with username and password as request parameters, using a 10-second timeout and one
 * retry. A reply whose errornum equals E00000, ignoring case, has token, uid and allowadmincp
 * copied from its data object into static fields and into a ForumUser. That ForumUser is persisted
 * through ForumUserKeeper before a null success is delivered. Any other errornum yields a
 * ServerError, and a bad charset or malformed JSON a ParseError.
 */
package com.nornelix.tvpartner.module.personal.request;

import android.app.Activity;

import cn.hzgames.http.volley.AuthFailureError;
import cn.hzgames.http.volley.DefaultRetryPolicy;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.NetworkResponse;
import cn.hzgames.http.volley.ParseError;
import cn.hzgames.http.volley.Response;
import cn.hzgames.http.volley.ServerError;

import com.nornelix.tvpartner.common.http.BaseRequest;
import com.nornelix.tvpartner.common.utils.ForumUser;
import com.nornelix.tvpartner.common.utils.ForumUserKeeper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginForumRequest extends BaseRequest<Void> {
	private Activity mActivity;
	/**
	 * Static, so shared by all instances and overwritten by each successful login; msAllowadmincp
	 * is 2 until then.
	 */
	protected static String msToken = "";
	protected static String msUid = "";
	public static int msAllowadmincp = 2;
	private final Map<String, String> mRequestArgs = new HashMap<String, String>();

	public LoginForumRequest(Activity activity,String url, String username, String password, Listener<Void> listener) {
		super(1, url, listener);
		mActivity = activity;
		mRequestArgs.put("username", username);
		mRequestArgs.put("password", password);
		// 10000 ms initial timeout, one retry, backoff multiplier 1.0, so the retry waits the same
		// 10 seconds.
		setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
	}


	@Override
	protected Response<Void> parseNetworkResponse(
			NetworkResponse response) {
		try {
			String jsonString = new String(response.data, response.charset);
			JSONObject jsonObject = new JSONObject(jsonString);
			//判断返回状态，成功则保存token；失败，返回错误
			if (jsonObject.optString("errornum").equalsIgnoreCase("E00000")) {
				msToken = jsonObject.optJSONObject("data").optString("token");
				msUid = jsonObject.optJSONObject("data").optString("uid");
				// optInt yields 0 when allowadmincp is missing.
				msAllowadmincp = jsonObject.optJSONObject("data").optInt("allowadmincp");
				ForumUser forumUser = new ForumUser();
				forumUser.setToken(msToken);
				forumUser.setUid(msUid);
				forumUser.setAllowadmincp(msAllowadmincp);
				// Persisted during parsing, so the stored user already exists when the listener
				// gets the success.
				ForumUserKeeper.writeAccessToken(mActivity, forumUser);
				return Response.success(null, response);
			} else {
				return Response.error(new ServerError(response));
			}
		} catch (UnsupportedEncodingException | JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public String getBodyContentType() {
		return super.getBodyContentType();
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return mRequestArgs;
	}
}
