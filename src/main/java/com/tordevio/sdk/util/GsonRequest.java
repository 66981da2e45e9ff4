/*
 * A Volley request that sends optional UTF-8 JSON with caller headers and parses the response with
 * Gson into a fixed class. The two shorter constructors chain to the full one, creating a new Gson
 * and sending no body. Volley calls parseNetworkResponse on its worker thread. If parsing
 * succeeds, it passes the object to deliverResponse and so to the listener; a parse failure goes
 * to the error listener as a ParseError.
 */
package com.tordevio.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request whose JSON response is parsed with Gson into the given class.
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson mGson;
    private final Class<T> mClass;
    private final Map<String, String> mHeaders;
    private final String mBody;
    private final Response.Listener<T> mListener;

    /**
     * A GET request.
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // A convenience overload that only fixes the method to GET.
        this(Method.GET, url, clazz, headers, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Each such request gets its own default Gson; pass a configured one to the full
        // constructor for custom adapters.
        this(new Gson(), method, url, clazz, headers, null, listener, errorListener);
    }

    /**
     * @param body the JSON body sent, or null for none
     */
    public GsonRequest(Gson gson, int method, String url, Class<T> clazz, Map<String, String> headers,
                       String body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mGson = gson;
        mClass = clazz;
        mHeaders = headers;
        mBody = body;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's defaults, so no header is added.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // Declared JSON for every request, even for GETs that send no body.
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body returns null, which Volley takes as no body.
        return mBody != null ? mBody.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type and falls back to UTF-8 when none
            // is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The cache headers are parsed here so Volley can store and reuse the response by its
            // HTTP caching rules.
            return Response.success(mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException | java.io.UnsupportedEncodingException e) {
            // Malformed JSON or an unknown charset becomes a ParseError for the error listener
            // instead of an exception.
            return Response.error(new ParseError(e));
        }
    }
}
