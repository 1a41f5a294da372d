/*
 * Volley error handler for one request. It closes the request's progress dialog, optionally shows
 * a toast, and then forwards the error to the context itself when that context is also a
 * Response.ErrorListener.
 */
package com.zalraria.android.http.errorresponse;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class RequestErrorResponse implements Response.ErrorListener {
    private ProgressDialog progressDialog;
    private Context context;
    private Boolean showMessageWhenFailed;

    public RequestErrorResponse(ProgressDialog progressDialog,
            Context context, Boolean showMessageWhenFailed) {
        this.progressDialog = progressDialog;
        this.context = context;
        this.showMessageWhenFailed = showMessageWhenFailed;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Dismissed first and independently of the message flag, so a failed request does not
        // leave its dialog showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // When the flag is false only the toast is skipped; the error is still forwarded to the
        // context below.
        if(showMessageWhenFailed){
            // Timeouts and connection failures get a connectivity message; any other error type
            // shows its class name and message.
            if (error instanceof TimeoutError 
                    || error instanceof NetworkError
                    || error instanceof NoConnectionError) {
                Toast.makeText(context, "无法连接到服务器，请检查你的网络或者稍后重试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "非常抱歉，系统出现问题了!"+ error.getClass().getName() + ":" + error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
        // 画面自己也处理请求失败时（例如结束加载中的状态），通知画面
        if (context instanceof Response.ErrorListener) {
            ((Response.ErrorListener) context).onErrorResponse(error);
        }
    }

}
