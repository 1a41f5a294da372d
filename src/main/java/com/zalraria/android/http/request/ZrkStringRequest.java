/*
 * A Volley POST request that sends form parameters and fixed headers, skips the cache, decodes the
 * body as UTF-8 text and keeps the answer's headers so the listener can read them once the
 * response is delivered.
 */
package com.zalraria.android.http.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 以表单形式POST参数、附带指定header的字符串请求
 */
public class ZrkStringRequest extends Request<String> {

    private final Response.Listener<String> listener;

    private final Map<String, String> params;

    private final Map<String, String> headers;

    /** 应答的header，用于取得sessionID */
    private Map<String, String> responseHeaders = new HashMap<String, String>();

    public ZrkStringRequest(String url, Map<String, String> params, Map<String, String> headers,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        // Null maps become empty ones, so getParams and getHeaders never return null.
        this.params = params == null ? new HashMap<String, String>() : params;
        this.headers = headers == null ? new HashMap<String, String>() : headers;
        // With caching off, every request goes to the network.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        if (response.headers != null) {
            // Runs before deliverResponse, so headers read from the listener belong to this
            // answer; until then the map is empty.
            responseHeaders = response.headers;
        }
        // Any charset in Content-Type is ignored; the body is always read as UTF-8.
        String text = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
