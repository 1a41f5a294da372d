/*
 * Central helper for talking to the server. Relative paths are joined to a root that is either set
 * through SetURLRoot or read from the cst_url_root string resource. RequestBean queues an
 * asynchronous form POST on the application's Volley queue and parses the answer with a shared
 * Gson, and can update the session ID kept in HttpWithSession. PostWithFiles sends a blocking
 * multipart upload and parses its answer the same way.
 */
package com.zalraria.android.http;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalraria.android.application.FMApplication;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.common.ConstantUtils;
import com.zalraria.android.http.errorresponse.RequestErrorResponse;
import com.zalraria.android.http.request.ZrkStringRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 所有服务器请求的基础：URL拼接、Volley请求、Gson解析
 */
public class HttpBaseCls {

    /** 服务器和客户端共用的日期格式 */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * One Gson instance serves every parse, and dates in answers must follow DATE_FORMAT.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    /**
     * Empty until SetURLRoot is called; while it is blank, GetURLRoot reads the string resource
     * again on every call.
     */
    private static String urlRoot = "";

    public static void SetURLRoot(String root) {
        urlRoot = root;
    }

    /** 服务器根地址，以"/"结尾 */
    public static String GetURLRoot(Context ctx) {
        String root = StringUtils.isBlank(urlRoot)
                ? ConstantUtils.GetAndroidString(ctx, "cst_url_root") : urlRoot;
        // A missing trailing slash is added, so callers can append a path that has none.
        return root.endsWith("/") ? root : root + "/";
    }

    /** "/X/Y"和"X/Y"两种写法都拼接到根地址之后 */
    private static String FullUrl(Context ctx, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // Only one leading slash is removed, so "/news/list" and "news/list" both become root plus
        // "news/list".
        return GetURLRoot(ctx) + (url.startsWith("/") ? url.substring(1) : url);
    }

    public static <T> ZrkStringRequest RequestBean(final Context ctx, String url,
            Map<String, String> params, Map<String, String> headers,
            final Response.Listener<ResponseCls<T>> listener, final ProgressDialog progressDialog,
            final String sessionIDName, final Type type, Boolean showMessageWhenFailed) {
        // Built before the request so that a JSON parse failure is reported through the same error
        // handler as a network failure.
        final RequestErrorResponse errorListener =
                new RequestErrorResponse(progressDialog, ctx, showMessageWhenFailed);
        // A one-element array lets the anonymous listener reach its own request; holder[0] is
        // assigned before the request is queued, so it is set when onResponse runs.
        final ZrkStringRequest[] holder = new ZrkStringRequest[1];
        holder[0] = new ZrkStringRequest(FullUrl(ctx, url), params, headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String text) {
                        ResponseCls<T> response;
                        try {
                            // With a null type nothing is parsed and the listener receives null.
                            response = type == null ? null : gson.fromJson(text, type);
                        } catch (RuntimeException e) {
                            errorListener.onErrorResponse(new ParseError(e));
                            return;
                        }
                        // The session ID is taken only when a header name was given and that
                        // header is present; otherwise the stored value stays as it was.
                        if (StringUtils.isNotEmpty(sessionIDName)) {
                            String sessionID = holder[0].getResponseHeaders().get(sessionIDName);
                            if (sessionID != null) {
                                HttpWithSession.CurrentSessionIDValue = sessionID;
                            }
                        }
                        // With no listener the dialog is dismissed here; with a listener, closing
                        // it is left to that listener.
                        if (listener != null) {
                            listener.onResponse(response);
                        } else if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, errorListener);
        FMApplication.getRequestQueue().add(holder[0]);
        return holder[0];
    }

    /** 带文件的同步multipart POST */
    public static <T> ResponseCls<T> PostWithFiles(Context ctx, String url,
            Map<String, String> params, Map<String, File> files, Map<String, String> headers,
            Type type) throws IOException {
        // The boundary is built from the current time, and every part and the closing line use
        // this same string.
        String boundary = "----zrk" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(FullUrl(ctx, url)).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Parameters are written first, then files, then the closing line; each part opens with
        // "--" plus the boundary and the body ends with the boundary followed by "--".
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + file.getKey() + "\"; filename=\"" + file.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                // Each file is read whole into memory before it is written.
                out.write(Files.readAllBytes(file.getValue().toPath()));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.close();
        // Blocks the calling thread; for a 4xx or 5xx status HttpURLConnection throws IOException
        // here instead of giving the body.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        conn.disconnect();
        return gson.fromJson(body.toString("UTF-8"), type);
    }

    /** 服务器上的图片（根地址的相对路径）显示到NetworkImageView */
    public static void LoadImagFromServer(Context ctx, String url, NetworkImageView imageView) {
        // A blank url returns at once without touching the view, so it keeps whatever image it
        // already had.
        if (StringUtils.isBlank(url)) {
            return;
        }
        imageView.setImageUrl(FullUrl(ctx, url), FMApplication.getImageLoader());
    }
}
