/*
 * Registers each activity with the application when it is created, and passes a login result on to
 * one listener held by the activity. A result can arrive two ways: as the activity result of an
 * auto-login request (codes 901 and 902), or through a direct ExecuteAfterLogin call. Both paths
 * hand the AccountInfo to the listener that subclasses set with setAfterLoginListenner. With no
 * listener set, the direct path logs a warning and the activity-result path ignores the result.
 */
package com.zalraria.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalraria.android.application.FMApplication;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.fm.activities.bean.AccountInfo;
import com.zalraria.android.http.ListenerAfterLogin;

/**
 * 可扩展为框架的Activity类
 * 
 * 
 */
public class BaseActivity extends Activity implements IExecuteAfterLogin {

	public static final String PARA_NAME_AUTO_LONGIN_RETURN_ACCOUNTINFO ="PARA_NAME_AUTO_LONGIN_RETURN_ACCOUNTINFO";

	public static final int REQUEST_CODE_AUTO_LOGIN = 901;

	public static final int RESULT_CODE_AUTO_LOGIN_OK =  902;

	private ListenerAfterLogin listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FMApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only this exact pair of codes goes to the listener; a cancelled login or any other
		// request still reaches the superclass only.
		if ( requestCode==REQUEST_CODE_AUTO_LOGIN && resultCode== RESULT_CODE_AUTO_LOGIN_OK )
		{
			if ( listener != null ) 
			{
				listener.onResponse((AccountInfo) data.getSerializableExtra(PARA_NAME_AUTO_LONGIN_RETURN_ACCOUNTINFO));
			}
		}
	}
	
	protected void setAfterLoginListenner(ListenerAfterLogin listener)
	{
		this.listener = listener;
	}

	@Override
	public void ExecuteAfterLogin(ResponseCls<AccountInfo> response) 
	{
		if ( listener==null )
		{
			Log.w("BaseActivity", "未指定登录成功后执行的操作");
		} 
		else
		{
			// Only the payload goes on; the response wrapper itself is not passed.
			listener.onResponse(response.getData());
		}
	}
}
