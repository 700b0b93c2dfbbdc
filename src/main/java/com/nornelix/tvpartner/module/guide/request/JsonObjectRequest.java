/*
 * Issues a GET request whose reply body is decoded with the reply's charset and parsed into a
 * JSONObject, with decoding or JSON failures returned as error results carrying the reply.
 */
package com.nornelix.tvpartner.module.guide.request;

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

public class JsonObjectRequest extends BaseRequest<JSONObject> {

    public JsonObjectRequest(String url, Listener<JSONObject> listener) {
        // 0: GET
        super(0, url, listener);
    }

    /**
     * 格式化请求地址
     */
    private static String formatUrl(String url, String username) {
        // String.valueOf turns a null username into the text "null"; the single-entry map is then
        // passed to the two-argument formatUrl.
        Map<String, String> args = new HashMap<String, String>();
        args.put("username", String.valueOf(username));

        return formatUrl(url, args);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Both exception types are wrapped in a ParseError that keeps the reply, so the listener
        // gets an error result instead of an exception.
        Response<JSONObject> result = null;
        try {
            result =
                    Response.success(
                            new JSONObject(new String(response.data,
                                    response.charset)), response);
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(response, e));
        } catch (JSONException e) {
            result = Response.error(new ParseError(response, e));
        }
        return result;
    }
}
