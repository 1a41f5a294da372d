/*
 * Stand-in for ShareSDK, a sign-in and share service that cannot be had here.
 */
package cn.sharesdk.tpl;

import java.util.HashMap;

public interface OnLoginListener {
    boolean onSignin(String platform, HashMap<String, Object> res);

    boolean onSignUp(UserInfo info);
}
