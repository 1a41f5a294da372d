/*
 * Stand-in for ShareSDK, a sign-in and share service that cannot be had here.
 * The sign-up page takes the platform's account as it is and hands it to onSignUp.
 */
package cn.sharesdk.tpl;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

public class SignupPage {
    private OnLoginListener listener;
    private String platform;

    public void setOnLoginListener(OnLoginListener listener) {
        this.listener = listener;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void show(Context context, Intent intent) {
        PlatformDb db = ShareSDK.getPlatform(platform).getDb();
        UserInfo info = new UserInfo();
        info.setUserIcon(db.getUserIcon());
        info.setUserName(db.getUserName());
        info.setUserNote(db.getUserId());
        listener.onSignUp(info);
    }
}
