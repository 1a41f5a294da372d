/*
 * Signs a user in either with a typed user name and password or through a ShareSDK social
 * platform, then saves the account in the "userInfo" preferences. The form path checks both
 * fields, calls HttpWithSession.LogIn and turns the returned status into a toast or a saved login
 * of type "1". The platform path runs authorize, then the ShareSDK callbacks, then a message to
 * the handler, then handleMessage, then signupListener.onSignin. That last step posts to
 * SystemAccount/ThirdPartyLogin and saves a login of type "2". Both paths end the same way: if the
 * activity was started with the "LoginType_AutoLogin" extra, it hands the account back to the
 * caller and finishes; otherwise it opens MenuActivity.
 */
package com.zalraria.android.fm.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tpl.OnLoginListener;
import cn.sharesdk.tpl.SignupPage;
import cn.sharesdk.tpl.UserInfo;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.BaseActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.common.ConstantUtils;
import com.zalraria.android.fm.activities.bean.AccountInfo;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.security.SecureRandom;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends BaseActivity implements
        View.OnClickListener, Handler.Callback, PlatformActionListener {

    /**
     * Set on every press of the login button before any check runs, so it holds the last typed
     * text even when that text is empty or the login fails.
     */
    public static String PasswordCurrent = "";

    private static final int MSG_SMSSDK_CALLBACK = 1;

    private static final int MSG_AUTH_CANCEL = 2;

    private static final int MSG_AUTH_ERROR = 3;

    /**
     * A message with this code carries an Object[] of {platform name, result map} in msg.obj,
     * built by onComplete and read by handleMessage.
     */
    private static final int MSG_AUTH_COMPLETE = 4;
    private Button btnLogin;
    private EditText editUsername;
    private EditText editPassword;
    private CheckBox checkRemember;

    /**
     * Decides how a successful login ends, for both paths: return a result to the caller (true) or
     * start MenuActivity (false).
     */
    private Boolean IsAutoLog = false;

    /**
     * Platform callbacks post to this handler; it is created in onCreate, before any platform
     * button can be clicked.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        // 三方登录按钮初始化
        iniThirdPartyLogin();
        // Built on onCreate's thread, so handleMessage runs on the main thread, where the toasts
        // and SignupPage are shown.
        handler = new Handler(this);
        findViewById(R.id.tvWeixin).setOnClickListener(this);
        findViewById(R.id.tvWeibo).setOnClickListener(this);
        findViewById(R.id.tvQq).setOnClickListener(this);
        findViewById(R.id.tvQzone).setOnClickListener(this);
        findViewById(R.id.tvRenren).setOnClickListener(this);

        // Only the presence of the extra matters; its value is never read.
        if (getIntent().hasExtra("LoginType_AutoLogin")) {
            IsAutoLog = true;
        }
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new BtnLoginListener());
        editUsername = (EditText) findViewById(R.id.editUserName);
        editPassword = (EditText) findViewById(R.id.editPassword);
        // Fields are prefilled only after a form login (type "1"). After a platform login the type
        // is "2", so the random server password is never put into the form.
        SharedPreferences infos = getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        String userName = infos.getString("userName", "");
        String password = infos.getString("password2", "");
        String type = infos.getString("type", "");
        if ("1".equals(type)) {
            editUsername.setText(userName);
            editPassword.setText(password);
        }
        // The response callbacks of both login paths read this box to decide whether the password
        // is kept.
        checkRemember = (CheckBox) findViewById(R.id.checkRemember);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    private OnLoginListener signupListener;

    /**
     * Starts ShareSDK and builds the listener that handleMessage calls once a platform has
     * returned the user's profile.
     */
    private void iniThirdPartyLogin() {
        ShareSDK.initSDK(this);
        signupListener = new OnLoginListener() {
            public boolean onSignin(String platformName,
                                    HashMap<String, Object> res) {
                // Icon, name and id come from the platform's local account store, which the
                // showUser call in authorize has filled.
                Platform platform = ShareSDK.getPlatform(platformName);
                UserInfo info = new UserInfo();
                info.setUserIcon(platform.getDb().getUserIcon());
                info.setUserName(platform.getDb().getUserName());
                // The platform user id is kept in UserInfo's note field and sent to the server as
                // "UserId".
                info.setUserNote(platform.getDb().getUserId());

                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("platformName", platformName);
                paramsMap.put("UserIcon", info.getUserIcon());
                paramsMap.put("UserName", info.getUserName());
                paramsMap.put("UserId", info.getUserNote());

                // A fresh random int rendered as decimal, which may be negative (for example
                // "-1534"). It is the password sent for this platform account and, if remember is
                // checked, the one saved on the device.
                final String Password = String.valueOf(new SecureRandom().nextInt());
                paramsMap.put("Password", Password);
                // The server reply is parsed into ResponseCls<AccountInfo> through the TypeToken
                // passed near the end of the call.
                HttpBaseCls.RequestBean(LoginActivity.this,
                        "SystemAccount/ThirdPartyLogin", paramsMap, null,
                        new Response.Listener<ResponseCls<AccountInfo>>() {
                            @Override
                            public void onResponse(
                                    ResponseCls<AccountInfo> response) {
                                SharedPreferences infos = getSharedPreferences(
                                        "userInfo", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = infos.edit();
                                // The saved user name is the UserID returned by the server, not
                                // the platform's display name.
                                editor.putString("userName", response.getData().UserID);
                                if (checkRemember.isChecked()) {
                                    editor.putString("password", Password);
                                    editor.putString("password2", Password);
                                } else {
                                    editor.putString("password", "");
                                    editor.putString("password2", "");
                                }
                                // Flags are saved as "1" for true and "" for false, so readers
                                // test for "1".
                                editor.putString("IsOldCarSeller", response.getData().IsOldCarSeller ? "1" : "");
                                editor.putString("IsGarageUser", response.getData().IsGarageUser ? "1" : "");
                                editor.putString("type", "2");
                                editor.commit();

                                // The account goes back to the caller under
                                // "PARA_NAME_AUTO_LONGIN_RETURN_ACCOUNTINFO", together with
                                // RESULT_CODE_AUTO_LOGIN_OK.
                                if (IsAutoLog) {
                                    Intent intent = getIntent();
                                    intent.putExtra("PARA_NAME_AUTO_LONGIN_RETURN_ACCOUNTINFO", response.getData());
                                    setResult(RESULT_CODE_AUTO_LOGIN_OK, intent);
                                    finish();
                                } else {

                                    // This activity is not finished here, so it stays on the back
                                    // stack under MenuActivity.
                                    Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this, MenuActivity.class);

                                    startActivity(intent);
                                }
                            }
                        }, null, "", new TypeToken<ResponseCls<AccountInfo>>() {
                        }.getType(), true);

                // Returning false means handleMessage never opens the SignupPage for this
                // listener.
                return false;
            }

            public boolean onSignUp(UserInfo ui) {
                return true;
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each platform callback acts only for ACTION_USER_INFOR, the action that showUser starts in
     * authorize; other actions are ignored.
     */
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            // Packs the platform name and the result map in the order handleMessage unpacks them.
            msg.obj = new Object[]{platform.getName(), res};
            handler.sendMessage(msg);
        }
    }

    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        // The stack trace is printed for every action, not just ACTION_USER_INFOR.
        t.printStackTrace();
    }

    /**
     * Always returns false, so after this method Handler's own handleMessage also runs.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            case MSG_AUTH_ERROR: {
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
                        .show();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
                // The casts rely on the array layout built in onComplete: the name at index 0 and
                // the map at index 1.
                Object[] objs = (Object[]) msg.obj;
                String platform = (String) objs[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                // onSignin starts the ThirdPartyLogin request itself; the sign-up page opens only
                // if it returns true.
                if (signupListener != null && signupListener.onSignin(platform, res)) {
                    SignupPage signupPage = new SignupPage();
                    signupPage.setOnLoginListener(signupListener);
                    signupPage.setPlatform(platform);
                    signupPage.show(this, null);
                }
            }
            break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvWeibo: {
                // 新浪微博
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                authorize(sina);
            }
            break;
            //QQ
            case R.id.tvQq: {
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                authorize(qq);
            }
            break;

            //QQ空间
            case R.id.tvQzone: {
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                // 先判断是否已经认证过，有则删除认证过的信息
                if (qzone.isValid()) {
                    qzone.removeAccount();
                }
                authorize(qzone);
            }
            break;
            //微信
            case R.id.tvWeixin: {
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                authorize(wechat);
            }
            break;
            // 人人
            case R.id.tvRenren: {
                Platform renren = ShareSDK.getPlatform(Renren.NAME);
                authorize(renren);
            }
            break;
            //其他登录
            case R.id.tvOther: {
                authorize(null);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Registers this activity for the platform's callbacks, then calls showUser(null), which leads
     * to onComplete, onCancel or onError with ACTION_USER_INFOR.
     */
    private void authorize(Platform plat) {

        //设置回调监听
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);

    }

    /**
     * Handles the form login: it checks the fields, calls the server and saves the result.
     */
    class BtnLoginListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final String userName = editUsername.getText().toString();
            final String password = editPassword.getText().toString();
            // Set before the empty checks, so a rejected attempt still overwrites it.
            PasswordCurrent = password;
            // getSystemService may return null, so the keyboard is hidden only when a manager is
            // returned, using the window token of the decor view.
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }

            // StringUtils.isEmpty treats null and "" as empty but lets "  " through. The user name
            // is checked first, so one click shows at most one of the two toasts.
            if (StringUtils.isEmpty(userName)) {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.msg_not_input_userName), Toast.LENGTH_LONG).show();
                editUsername.requestFocus();
            } else if (StringUtils.isEmpty(password)) {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.msg_not_input_password), Toast.LENGTH_LONG).show();
                editPassword.requestFocus();
            } else {
                HttpWithSession.LogIn(LoginActivity.this, new Response.Listener<ResponseCls<AccountInfo>>() {
                            @Override
                            public void onResponse(
                                    ResponseCls<AccountInfo> accountInfo) {
                                // The three status strings are looked up by resource name and
                                // compared with the request status. Wrong password and unknown
                                // user show the same failure message.
                                String cstLocked = ConstantUtils.GetAndroidString(LoginActivity.this, "cst_Authentication_LockedUser");
                                String cstErrorPassword = ConstantUtils.GetAndroidString(LoginActivity.this, "cst_Authentication_ErrorPassword");
                                String cstUnExitUser = ConstantUtils.GetAndroidString(LoginActivity.this, "cst_Authentication_UnExitUser");
                                String msgLocked = ConstantUtils.GetAndroidString(LoginActivity.this, "msg_authentication_locked");
                                String msgFailed = ConstantUtils.GetAndroidString(LoginActivity.this, "msg_authentication_failed");
                                String status = accountInfo.getRequestStatus();
                                if (cstLocked.equals(status)) {
                                    Toast.makeText(LoginActivity.this, msgLocked, Toast.LENGTH_SHORT)
                                            .show();
                                } else if (cstErrorPassword.equals(status) || cstUnExitUser.equals(status)) {
                                    Toast.makeText(LoginActivity.this, msgFailed, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    // Any status other than the three above counts as success and
                                    // saves the login.
                                    SharedPreferences infos = getSharedPreferences(
                                            "userInfo", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = infos.edit();
                                    // Saves the user name exactly as typed. Type "1" is what
                                    // onCreate checks before prefilling the form.
                                    editor.putString("userName", userName);
                                    if (checkRemember.isChecked()) {
                                        editor.putString("password", password);
                                        editor.putString("password2", password);
                                    } else {
                                        editor.putString("password", "");
                                        editor.putString("password2", "");
                                    }
                                    // Flags are saved as "1" or "", the same way the platform path
                                    // saves them.
                                    editor.putString("IsOldCarSeller", accountInfo.getData().IsOldCarSeller?"1":"");
                                    editor.putString("IsGarageUser", accountInfo.getData().IsGarageUser?"1":"");
                                    editor.putString("type", "1");
                                    editor.commit();

                                    // Same ending as the platform path: return the account to the
                                    // caller and finish, or open MenuActivity.
                                    if (IsAutoLog) {
                                        Intent intent = getIntent();
                                        intent.putExtra("PARA_NAME_AUTO_LONGIN_RETURN_ACCOUNTINFO", accountInfo.getData());
                                        setResult(RESULT_CODE_AUTO_LOGIN_OK, intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(LoginActivity.this, MenuActivity.class);

                                        startActivity(intent);
                                    }
                                }
                            }
                        },
                        userName, password);
            }
        }
    }

}
