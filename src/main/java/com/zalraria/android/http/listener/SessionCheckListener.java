/*
 * Checks the status of a session-bound request's reply before handing it on. Status "0" passes the
 * reply to the wrapped listener and dismisses the dialog. Status "1" marks the session as invalid
 * and calls HttpWithSession.AutoLogin with the saved URL, parameters and type so the request can
 * be repeated. Any other status dismisses a showing dialog and shows an error toast.
 */
package com.zalraria.android.http.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.http.HttpWithSession;

import java.lang.reflect.Type;
import java.util.Map;

public class SessionCheckListener<T> implements Response.Listener<ResponseCls<T>> {

	private ProgressDialog progressDialog;

	private Response.Listener<ResponseCls<T>> listener;

	private Context context;

	/**
	 * 带Session的请求重新的请求URL
	 */
	private String mUrlRequestAgain;
	/**
	 * 带Session的请求重新的请求参数
	 */
	private Map<String, String> mParamsMapRequestAgain;

	/**
	 * 带Session的请求重新的请求，响应完成后需要转化成的对象类型
	 */
	private Type typeRequestAgain;

	public SessionCheckListener(Context ctx,
			Response.Listener<ResponseCls<T>> listener,
			ProgressDialog progressDialog, String urlRequestAgain,
			Map<String, String> paramsMapRequestAgain, Type typeRequestAgain) {
		this.context = ctx;
		this.progressDialog = progressDialog;
		this.listener = listener;
		mUrlRequestAgain = urlRequestAgain;
		mParamsMapRequestAgain = paramsMapRequestAgain;
		this.typeRequestAgain = typeRequestAgain;
	}

	@Override
	public void onResponse(ResponseCls<T> response) {

		String result = response.getRequestStatus();

		// Comparing from the literal means a null status does not throw; it falls to the last
		// branch.
		if ("0".equals(result)) {
			if (listener != null) {
				listener.onResponse(response);
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		} else if ("1".equals(result)) {// session无效Invalid

			// 自动登录，并将原始的回调函数传递过去，以供后续自动登录完成之后还需要再重新发起一次请求
			HttpWithSession.AutoLogin(context, progressDialog, listener,
					mUrlRequestAgain, mParamsMapRequestAgain, typeRequestAgain);

		} else {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				// The toast is shown only when a dialog was showing, so with no dialog an
				// unexpected status produces no message.
				Toast.makeText(context, "非常抱歉，系统出现问题了！", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}
