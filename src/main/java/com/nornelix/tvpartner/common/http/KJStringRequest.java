package com.nornelix.tvpartner.common.http;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.AuthFailureError;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.request.StringRequest;
import cn.hzgames.http.volley.toolbox.RequestParams;

import java.util.Map;

/**
 * A string request. The params are already URL-encoded by the callers: they are appended to the
 * URL as they are, when the request is built (later changes to the map do not count).
 */
public class KJStringRequest extends StringRequest {
	private byte[] mBody;
	private String mContentType;

	/** GET url. */
	public KJStringRequest(String url, Listener<String> l) {
		super(0, url, l);
	}

	/** GET url with params. */
	public KJStringRequest(String url, Map<String, String> params, Listener<String> l) {
		super(0, AsyncHttp.joinUrl(url, params), l);
	}

	/** Multipart POST of the files to url with params. */
	public KJStringRequest(String url, Map<String, String> params, RequestParams files,
			Listener<String> l) {
		super(1, AsyncHttp.joinUrl(url, params), l);
		mBody = files.getBody();
		mContentType = files.getContentType();
	}

	@Override
	public String getBodyContentType() {
		return mContentType == null ? super.getBodyContentType() : mContentType;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return mBody == null ? super.getBody() : mBody;
	}
}
