/*
 * Callback that receives the AccountInfo of a completed login.
 */
package com.zalraria.android.http;

import com.zalraria.android.fm.activities.bean.AccountInfo;

public interface ListenerAfterLogin {
    public void onResponse(AccountInfo accountInfo);

}
