/*
 * A network request that decodes the vote-check reply body as JSON into a VoteIsHavedObject and
 * hands it to the listener.
 */
package com.nornelix.tvpartner.module.vote.request;

import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.NetworkResponse;
import cn.hzgames.http.volley.ParseError;
import cn.hzgames.http.volley.Response;
import cn.hzgames.utils.ApplicationUtil;

import com.google.gson.reflect.TypeToken;
import com.nornelix.tvpartner.common.http.BaseRequest;
import com.nornelix.tvpartner.module.vote.entry.VoteIsHavedObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class VoteIsHavedRequest extends BaseRequest<VoteIsHavedObject>
{
    /**
     * The Gson target type is built once and shared by every parse.
     */
    private static final Type msTypeOfR = new TypeToken<VoteIsHavedObject>()
    {}.getType();

    public VoteIsHavedRequest(String url, Listener<VoteIsHavedObject> listener)
    {
        super(0, url, listener);
    }

    @Override
    protected Response<VoteIsHavedObject> parseNetworkResponse(NetworkResponse response)
    {
        Response<VoteIsHavedObject> parsedResponse;
        try
        {
            // The body bytes are decoded with the charset the response reports. Only an
            // unsupported charset is turned into a ParseError here instead of a result.
            String json = new String(response.data, response.charset);
            VoteIsHavedObject results = ApplicationUtil.fromJson(json, msTypeOfR);
            parsedResponse = Response.success(results, response);
        }
        catch (UnsupportedEncodingException e)
        {
            parsedResponse = Response.error(new ParseError(response, e));
        }
        return parsedResponse;
    }
}
