/*
 * Builds requests that send no session header of their own: the caller's headers pass straight to
 * HttpBaseCls.RequestBean. Responses arrive as ResponseCls envelopes, and an adapter listener
 * unwraps each one so the caller's listener receives only the data payload. The shorter overload
 * fills in true for showMessageWhenFailed.
 */
package com.zalraria.android.http;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.http.request.ZrkStringRequest;

import java.lang.reflect.Type;
import java.util.Map;

public class HttpNoSession {

    /**
     * 不需要sessionID验证的Request方式
     */
    public static <T>ZrkStringRequest BeanRequest(Context activity, final String url, Map<String, String> paramsMap, Map<String, String> headers,
                                                  final Response.Listener<T> nativeListener, ProgressDialog progressDialog,
                                                  Type type, Boolean showMessageWhenFailed) {

        // nativeListener is required here, because this adapter calls it on every response and is
        // always handed on to HttpBaseCls.
        Response.Listener<ResponseCls<T>> listener = new Response.Listener<ResponseCls<T>>() {
            @Override
            public void onResponse(ResponseCls<T> response) {
            nativeListener.onResponse(response.getData());
            }
        };

        // An empty string is passed as the session ID name, and the request object from
        // HttpBaseCls is returned unchanged.
        ZrkStringRequest request = HttpBaseCls.RequestBean(activity, url, paramsMap, headers,
                listener, progressDialog, "", type, showMessageWhenFailed);
        return request;
    }

    /**
     * 不需要sessionID验证的Request方式，默认提示请求失败信息
     */
    public static <T>ZrkStringRequest BeanRequest(Context activity, final String url, Map<String, String> paramsMap, Map<String, String> headers,
                                                  final Response.Listener<T> nativeListener, ProgressDialog progressDialog, Type type) {
        return BeanRequest(activity, url, paramsMap, headers, nativeListener, progressDialog, type,  true);

    }
}
