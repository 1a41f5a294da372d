/*
 * Handles the reply to an automatic login made after a session expired. If the reply's status
 * matches none of three login-failure strings read from Android resources, it does one of two
 * things. With no retry URL kept, it passes null to the wrapped listener. Otherwise it resends the
 * saved request, with a session ID header, through HttpBaseCls.RequestBean. On a failure status it
 * dismisses the progress dialog and, when a login activity class was given, opens that activity
 * with the LoginType_AutoLogin extra set.
 */
package com.zalraria.android.http.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.common.ConstantUtils;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AutoLoginListener<T> implements Response.Listener<ResponseCls<T>> {

	private Context context;

	private ProgressDialog progressDialog;

	private Class<?> activityLogin;

	private Response.Listener<ResponseCls<T>> listener;

	// 带Session的请求（在Session过期之后，会重新给请求赋予最新的SessionID）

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

	public AutoLoginListener(Context context, ProgressDialog progressDialog,
			Class<?> activityLogin, Response.Listener<ResponseCls<T>> listener,
			String urlRequestAgain, Map<String, String> paramsMapRequestAgain,
			Type typeRequestAgain) {
		this.context = context;
		this.progressDialog = progressDialog;
		this.activityLogin = activityLogin;
		this.listener = listener;
		mUrlRequestAgain = urlRequestAgain;
		mParamsMapRequestAgain = paramsMapRequestAgain;
		this.typeRequestAgain = typeRequestAgain;
	}

	@Override
	public void onResponse(ResponseCls<T> response) {

		String cst_Authentication_LockedUser = ConstantUtils
				.GetAndroidString(context,
						"cst_Authentication_LockedUser");

		String cst_Authentication_ErrorPassword = ConstantUtils
				.GetAndroidString(
						context,
						"cst_Authentication_ErrorPassword");

		String cst_Authentication_UnExitUser = ConstantUtils
				.GetAndroidString(context,
						"cst_Authentication_UnExitUser");
		
		String status = response.getRequestStatus();

		// Only the three failure strings are checked, not a success code. Any other status counts
		// as a successful login, including an unknown one or null, since equals(null) is false.
		if (!cst_Authentication_LockedUser.equals(status)
				&& !cst_Authentication_ErrorPassword.equals(status)
				&& !cst_Authentication_UnExitUser.equals(status)) {

			// 是否在自动登录之后还得重新执行以前的请求
			if (StringUtils.isBlank(mUrlRequestAgain)) {
				// 自动登陆之后不需要在重新发起请求了
				// 则直接以null通知原始的回调函数
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The wrapped listener gets null rather than the login reply, so it must accept a
				// null response here.
				listener.onResponse(null);
			} else {
				// 自动登陆之后还需要再重新发起一次请求
				// 将原始请求中的参数重新设置一下SessionIDValue
				Map<String, String> headers = new HashMap<String, String>();
				// The session ID is read when this reply arrives, after the login, not when the
				// original request was built.
				headers.put(HttpWithSession.SessionParamName,
						HttpWithSession.CurrentSessionIDValue);

				// The same listener and dialog are passed on, so the repeated request's outcome
				// reaches the original callback; the dialog is not dismissed on this path.
				HttpBaseCls.RequestBean(context, mUrlRequestAgain,
						mParamsMapRequestAgain, headers, listener,
						progressDialog,
						HttpWithSession.SessionParamName, typeRequestAgain,
						true);
			}

		} else {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// 登录失败之后重新打开登录的页面
			if (activityLogin != null) {
				Intent intent = new Intent();
				intent.putExtra("LoginType_AutoLogin", true);

				intent.setClass(context, activityLogin);
				context.startActivity(intent);
			}

		}
	}

}
