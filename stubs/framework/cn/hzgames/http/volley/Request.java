// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.http.volley;

import com.android.volley.Cache;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import cn.hzgames.http.volley.request.StringRequest;

/**
 * Base of every request (0 = GET, 1 = POST). The transport is Volley's: each request carries the
 * Volley request that AsyncHttp queues, which calls back into this one for the body and the parsing
 * and delivers to the Listener on the main thread.
 */
public abstract class Request<T> {
	private final Listener<T> mListener;
	private final VolleyRequest mVolleyRequest;

	public Request(int method, String url, Listener<T> listener) {
		mListener = listener;
		mVolleyRequest = new VolleyRequest(method, url);
	}

	public void setRetryPolicy(RetryPolicy retryPolicy) {
		mVolleyRequest.setRetryPolicy(retryPolicy);
	}

	/** POST form fields, raw values. */
	protected Map<String, String> getParams() throws AuthFailureError {
		return null;
	}

	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** getParams() form-encoded in UTF-8, or null when there are none. */
	public byte[] getBody() throws AuthFailureError {
		Map<String, String> params = getParams();
		if (params == null) {
			return null;
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		return body.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Runs on a worker thread; a RuntimeException thrown here reaches onError. */
	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	/** The Volley request that carries this one. */
	public com.android.volley.Request<T> getVolleyRequest() {
		return mVolleyRequest;
	}

	private class VolleyRequest extends com.android.volley.Request<T> {

		VolleyRequest(int method, String url) {
			super(method, url, null);
			// Only string bodies are kept, for AsyncHttp.getStringCache.
			setShouldCache(Request.this instanceof StringRequest);
		}

		@Override
		public String getCacheKey() {
			return getUrl();
		}

		@Override
		public String getBodyContentType() {
			return Request.this.getBodyContentType();
		}

		@Override
		public byte[] getBody() throws com.android.volley.AuthFailureError {
			try {
				return Request.this.getBody();
			} catch (AuthFailureError e) {
				throw new com.android.volley.AuthFailureError(e.getMessage(), e);
			}
		}

		@Override
		protected com.android.volley.Response<T> parseNetworkResponse(
				com.android.volley.NetworkResponse response) {
			Response<T> parsed;
			try {
				parsed = Request.this.parseNetworkResponse(new NetworkResponse(response.data,
						HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
			} catch (RuntimeException e) {
				parsed = Response.error(new ParseError(e));
			}
			if (parsed.error != null) {
				return com.android.volley.Response.error(new com.android.volley.VolleyError(parsed.error));
			}
			Cache.Entry entry = null;
			if (shouldCache()) {
				// Kept whatever cache headers the server sent; with no ttl the next request
				// still goes to the network.
				entry = new Cache.Entry();
				entry.data = response.data;
				entry.responseHeaders = response.headers;
			}
			return com.android.volley.Response.success(parsed.result, entry);
		}

		@Override
		protected void deliverResponse(T result) {
			mListener.onSuccess(result);
			mListener.onFinish();
		}

		@Override
		public void deliverError(com.android.volley.VolleyError error) {
			mListener.onError(error.getCause() instanceof VolleyError
					? (VolleyError) error.getCause() : new VolleyError(error));
			mListener.onFinish();
		}
	}
}
