/*
 * Settings screen that ties login state, account actions and app options together. onCreate wires
 * each row and button. Display runs at creation and again on every resume: it reads the "userInfo"
 * preferences and LoginActivity.PasswordCurrent to choose between login and logout controls, and
 * it shows the version, push setting and server address. Logging off notifies the server, blanks
 * the saved password and role flags, revokes any ShareSDK authorizations and opens LoginActivity
 * without auto-login. The push switch writes its state straight back to the same preferences file.
 */
package com.zalraria.android.bl.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.WiperSwitch;
import com.zalraria.android.baocun.R;
import com.zalraria.android.common.VersionUtils;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import org.apache.commons.lang.StringUtils;

// <summary>
// 文件描述：设置画面
// </summary>
public class SettingActivity extends WithBackFunActivity implements
    WiperSwitch.OnChangedListener {
    // 修改密码菜单
    RelativeLayout llPassword;
    // 关于我们
    RelativeLayout aboutus;
    // 按钮
    LinearLayout llBtn;
    // 登录按钮
    Button btnLogon;
    // 注销按钮
    Button btnLogoff;
    // 版本状态view
    TextView textViewVersion;
    // 服务器切换按钮
    RelativeLayout serveraddress;
    // 服务器地址 view
    TextView textViewServerAddress;
    // 检查更新按钮
    RelativeLayout rlupdate;
    // 消息推送开关
    WiperSwitch wiperSwitch1;
    
    /**
     * All listeners are attached before Display is called at the end, so the first render works on
     * fully bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置标题
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting_main);
        getWindow().setFeatureInt(
            Window.FEATURE_CUSTOM_TITLE,
            R.layout.activity_setting_main_title);
        
        // 修改密码菜单
        llPassword = (RelativeLayout) findViewById(R.id.llPassword);
        // 关于我们
        aboutus = (RelativeLayout) findViewById(R.id.aboutus);
        // 按钮
        llBtn = (LinearLayout) findViewById(R.id.llBtn);
        // 登录按钮
        btnLogon = (Button) findViewById(R.id.btnLogon);
        // 注销按钮
        btnLogoff = (Button) findViewById(R.id.btnLogoff);
        // 版本状态view
        textViewVersion = (TextView) findViewById(R.id.textViewVersion);
        // 服务器切换按钮
        serveraddress = (RelativeLayout) findViewById(R.id.serveraddress);
        // 服务器地址 view
        textViewServerAddress =
            (TextView) findViewById(R.id.textViewServerAddress);
        // 检查更新按钮
        rlupdate = (RelativeLayout) findViewById(R.id.rlupdate);
        // 消息推送开关
        wiperSwitch1 = (WiperSwitch) findViewById(R.id.wiperSwitch1);
        // The activity itself listens to the switch; OnChanged below stores each toggle.
        wiperSwitch1.setOnChangedListener(this);
        
        // 退出按钮追加事件
        btnLogoff.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // 通知服务器注销
                HttpWithSession.LogOut(null, SettingActivity.this);
                
                // 取得shareInfo
                SharedPreferences shareInfo = getSharedPreferences("userInfo",
                    Context.MODE_PRIVATE);
                // Editor保存
                SharedPreferences.Editor edit = shareInfo.edit();
                // 用户账户
                String userName = shareInfo.getString("userName", "");
                // The user name and account type are written back unchanged while the password and
                // both role flags are emptied. Clearing the password here and PasswordCurrent
                // below is what makes Display show the login button again.
                edit.putString("userName", userName);
                edit.putString("password", "");
                edit.putString("IsOldCarSeller", "");
                edit.putString("IsGarageUser", "");
                edit.putString("type",
                    shareInfo.getString("type", ""));
                edit.commit();
                LoginActivity.PasswordCurrent = "";
                
                // initSDK must run before ClearShareSDKBuffer, which asks ShareSDK for each
                // platform by name.
                ShareSDK.initSDK(SettingActivity.this);
                // 清除微信登录信息
                ClearShareSDKBuffer(Wechat.NAME);
                // 清除新浪微博登录信息
                ClearShareSDKBuffer(SinaWeibo.NAME);
                // 清除QQ空间登录信息
                ClearShareSDKBuffer(QZone.NAME);
                // 清除QQ登录信息
                ClearShareSDKBuffer(QQ.NAME);
                // 清除人人登录信息
                ClearShareSDKBuffer(Renren.NAME);
                
                // 跳转到登入画面
                Intent login = new Intent();
                // 设置来源页面
                login.putExtra("From", "1");
                // 不自动登录
                login.putExtra("LoginType_AutoLogin", "1");
                // 设置目标页面
                login.setClass(SettingActivity.this, LoginActivity.class);
                // Sends the same From extra as the login button plus LoginType_AutoLogin, which
                // the login button leaves out.
                startActivity(login);
            }
        });
        // 登录按钮添加事件
        btnLogon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                // 跳转到登入画面
                Intent login = new Intent();
                // 设置来源页面
                login.putExtra("From", "1");
                // 设置目标页面
                login.setClass(SettingActivity.this, LoginActivity.class);
                // Unlike logoff, this path changes no stored data and adds no auto-login extra.
                startActivity(login);
                
            }
        });
        
        // 修改密码菜单点击
        llPassword.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // 跳转到修改密码画面
                Intent modifyPassIntent = new Intent();
                // 设置目标页面
                modifyPassIntent.setClass(SettingActivity.this,
                    PasswordModifyActivity.class);
                startActivity(modifyPassIntent);
                
            }
        });
        
        // 关于我们
        aboutus.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // 跳转到关于我们画面
                Intent aboutus = new Intent();
                // 设置目标页面
                aboutus.setClass(SettingActivity.this, AboutUsActivity.class);
                startActivity(aboutus);
                
            }
        });
        
        // 服务器切换
        serveraddress.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // The choices come from the arrays_servers resource. The array is final so the
                // item listener can index it with which.
                final String[] list =
                    getResources().getStringArray(R.array.arrays_servers);
                ContextThemeWrapper ctw = new ContextThemeWrapper(
                    SettingActivity.this, R.style.serverAddressDialog);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                builder.setTitle("服务器地址设定");
                builder.setItems(list, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label is refreshed by reading GetURLRoot back rather than reusing
                        // list[which], so it shows what HttpBaseCls reports after the change.
                        HttpBaseCls.SetURLRoot(list[which]);
                        textViewServerAddress.setText(HttpBaseCls
                            .GetURLRoot(SettingActivity.this));
                    }
                });
                // The dialog uses the serverAddressDialog theme through the ContextThemeWrapper;
                // tapping an item closes it.
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        
        // 检查更新
        rlupdate.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                VersionUtils.CheckNewVersion(SettingActivity.this, false);
            }
        });
        
        // 画面显示
        Display();
    }
    
    // <summary>
    // 文件描述：第三方权限清除
    // </summary>
    private void ClearShareSDKBuffer(String platformName) {
        // Called only from the logoff handler after initSDK. Platforms that hold no valid
        // authorization are left untouched.
        Platform platform = ShareSDK.getPlatform(this, platformName);
        // 判断指定平台是否已经完成授权
        if (platform.isValid()) {
            // 此方法必须在移除授权之前，不然移除授权，然后调用该方法的时候就会又新授权了一次
            platform.SSOSetting(false);
            // 移除授权
            platform.removeAccount();
            // Passing true asks ShareSDK to drop stored cookies on the next authorization, so a
            // later login through that platform starts fresh.
            ShareSDK.removeCookieOnAuthorize(true);
        }
    }
    
    // <summary>
    // 文件描述：画面显示
    // </summary>
    private void Display() {
        // 取得shareInfo
        SharedPreferences shareInfo = getSharedPreferences("userInfo",
            Context.MODE_PRIVATE);
        
        // 用户名
        String userName = shareInfo.getString("userName", "");
        // 密码
        String password = shareInfo.getString("password", "");
        // Msg推送
        Boolean bmsgpush = shareInfo.getBoolean("msgpush", true);
        
        // Signed in means a saved user name plus either a remembered password or a non-empty
        // PasswordCurrent. For example, a user who did not tick remember-password but logged in
        // this session still sees logoff and change-password.
        if (StringUtils.isNotBlank(userName)
            && (StringUtils.isNotBlank(password) || StringUtils
                .isNotBlank(LoginActivity.PasswordCurrent))) {
            // 登录按钮隐藏
            btnLogon.setVisibility(View.GONE);
            // 注销按钮表示
            btnLogoff.setVisibility(View.VISIBLE);
            // 修改密码菜单表示
            llPassword.setVisibility(View.VISIBLE);
        } else {
            // 登录按钮表示
            btnLogon.setVisibility(View.VISIBLE);
            // 注销按钮隐藏
            btnLogoff.setVisibility(View.GONE);
            // 修改密码菜单隐藏
            llPassword.setVisibility(View.GONE);
        }
        // 版本状态view
        textViewVersion.setText("V" + VersionUtils.getVersionTxt(this));
        // 消息推送
        wiperSwitch1.setChecked(bmsgpush);
        // 服务器地址
        textViewServerAddress.setText(HttpBaseCls.GetURLRoot(this));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // Display runs again here because the login and password screens opened from this one
        // change the preferences and PasswordCurrent, so returning refreshes the buttons.
        super.onResume();
        // 画面显示
        Display();
    }
    
    /**
     * Stores the switch state under "msgpush", which Display reads back with true as the default
     * when the key was never written.
     */
    @Override
    public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
        // 取得shareInfo
        SharedPreferences shareInfo = getSharedPreferences("userInfo",
            Context.MODE_PRIVATE);
        // Editor保存
        SharedPreferences.Editor edit = shareInfo.edit();
        
        edit.putBoolean("msgpush", checkState);
        edit.commit();
        
    }
}
