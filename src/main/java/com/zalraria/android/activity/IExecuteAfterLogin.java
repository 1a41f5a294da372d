/*
 * Declares the callback that receives a login response carrying account information.
 */
package com.zalraria.android.activity;

import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.fm.activities.bean.AccountInfo;

public interface IExecuteAfterLogin 
{	
	public void ExecuteAfterLogin(ResponseCls<AccountInfo> response);
}
