/*
 * Fragment screens share this base: each registers itself with the application on creation and
 * forwards a login result to the listener a subclass sets. The account arrives either from the
 * auto-login screen's result or from a server reply passed to ExecuteAfterLogin.
 */
package com.zalraria.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.zalraria.android.application.FMApplication;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.fm.activities.bean.AccountInfo;
import com.zalraria.android.http.ListenerAfterLogin;

/**
 * 使用Fragment的画面的基类，与BaseActivity、WithBackFunActivity相同的处理
 */
public class BaseFragmentActivity extends FragmentActivity implements IExecuteAfterLogin {

	/**
	 * While null, an auto-login result is dropped and ExecuteAfterLogin only logs a warning.
	 */
	private ListenerAfterLogin listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FMApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BaseActivity.REQUEST_CODE_AUTO_LOGIN
				&& resultCode == BaseActivity.RESULT_CODE_AUTO_LOGIN_OK && listener != null) {
			listener.onResponse((AccountInfo) data.getSerializableExtra(
					BaseActivity.PARA_NAME_AUTO_LONGIN_RETURN_ACCOUNTINFO));
		}
	}

	protected void setAfterLoginListenner(ListenerAfterLogin listener) {
		this.listener = listener;
	}

	@Override
	public void ExecuteAfterLogin(ResponseCls<AccountInfo> response) {
		if (listener == null) {
			Log.w("BaseFragmentActivity", "未指定登录成功后执行的操作");
		} else {
			listener.onResponse(response.getData());
		}
	}

	public void onBackPicClick(View v) {
		// Sends a synthetic back-key press through the key handling, then closes the screen.
		this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		finish();
	}
}
