/*
 * A Volley JsonObjectRequest that authorises each send with Beaconstac's developer token. The
 * short constructor makes a GET with no body. Responses are decoded with the charset from the
 * headers. An empty body parses to an empty object, and an encoding or JSON failure becomes a
 * ParseError for the error listener.
 */
package com.zensadex.beaconstac.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zensadex.beaconstac.core.Beaconstac;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON request to the Beaconstac server, authorised with the developer token.
 */
public class MSJsonObjectRequest extends JsonObjectRequest {

    /**
     * Kept only to reach the Beaconstac instance when headers are built.
     */
    private Context mContext;

    public MSJsonObjectRequest(Context context, String url, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        // The short form is a GET with a null request body.
        this(context, Request.Method.GET, url, null, listener, errorListener);
    }

    public MSJsonObjectRequest(Context context, int method, String url, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        mContext = context;
    }

    /**
     * The token is read when the request is sent, so a token set after queuing is used.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map is returned, so Authorization is the only header this request adds.
        Map<String, String> headers = new HashMap<>();
        // The header is "Token " followed by the token; a null token gives "Token null" through
        // string concatenation.
        headers.put("Authorization", "Token " + Beaconstac.getInstance(mContext).getDevToken());
        return headers;
    }

    /**
     * An empty 2xx body gives an empty object, so listeners always get a JSONObject.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to Volley's default ISO-8859-1 when the Content-Type header
            // names no charset.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is derived from the response's HTTP cache headers.
            return Response.success(jsonString.length() == 0 ? new JSONObject() : new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset becomes a ParseError and reaches the error listener.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            // Malformed JSON becomes a ParseError and reaches the error listener.
            return Response.error(new ParseError(je));
        }
    }
}
