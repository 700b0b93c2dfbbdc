// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.http.volley.request;

import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.NetworkResponse;
import cn.hzgames.http.volley.ParseError;
import cn.hzgames.http.volley.Request;
import cn.hzgames.http.volley.Response;

import java.io.UnsupportedEncodingException;

/** Delivers the body as a String; a successful body is kept for AsyncHttp.getStringCache(url). */
public class StringRequest extends Request<String> {

	public StringRequest(int method, String url, Listener<String> listener) {
		super(method, url, listener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success(new String(response.data, response.charset), response);
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(response, e));
		}
	}
}
