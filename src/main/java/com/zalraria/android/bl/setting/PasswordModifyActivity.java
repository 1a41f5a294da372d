/*
 * Screen where a signed-in user changes the password. The submit button checks the three fields
 * locally, then posts the user name saved in the "userInfo" preferences, together with the old and
 * new passwords, to /SystemAccount/ChangePass through HttpWithSession. The response listener
 * compares the reply with three server codes from ConstantUtils to show a locked or failed
 * message. Any other reply counts as success and updates the remembered password and the static
 * LoginActivity.PasswordCurrent.
 */
package com.zalraria.android.bl.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.common.ConstantUtils;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.http.HttpWithSession;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

// <summary>
// 文件描述：修改密码画面
// </summary>
public class PasswordModifyActivity extends WithBackFunActivity {
    
    // 旧密码
    EditText editPassOld;
    // 新密码
    EditText passNew;
    // 确认新密码
    EditText editConfirm;
    // 提交按钮
    Button btnLogon;
    
    /**
     * The title feature is requested before setContentView and set after it, and the views are
     * looked up only once the layout exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置标题
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting_modify_pass);
        getWindow().setFeatureInt(
            Window.FEATURE_CUSTOM_TITLE,
            R.layout.activity_setting_modify_pass_title);
        
        // 旧密码
        editPassOld = (EditText) findViewById(R.id.editPassOld);
        // 新密码
        passNew = (EditText) findViewById(R.id.passNew);
        // 确认新密码
        editConfirm = (EditText) findViewById(R.id.editConfirm);
        // 提交按钮
        btnLogon = (Button) findViewById(R.id.btnLogon);
        
        // 修改密码处理
        btnLogon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Fields are read at click time so the latest typed values are used. They are
                // final so the response listener below can store the new password.
                final String oldPass = editPassOld.getText().toString();
                final String password_new = passNew.getText().toString();
                final String password_new_confirm =
                    editConfirm.getText().toString();
                
                // Blank means empty or whitespace only, so "   " is rejected too. Each failed
                // check shows a short toast and returns before any request is made.
                if (StringUtils.isBlank(oldPass)) {
                    Toast.makeText(PasswordModifyActivity.this,
                        "请输入原始密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isBlank(password_new)) {
                    Toast.makeText(PasswordModifyActivity.this,
                        "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The comparison is case-sensitive, so "Abc" and "abc" fail. Once it passes, the
                // new and confirm values are identical, which is why the confirm value can be sent
                // as PasswordNew.
                if (!StringUtils.equals(password_new, password_new_confirm)) {
                    Toast.makeText(PasswordModifyActivity.this, "两次输入不一致",
                        Toast.LENGTH_SHORT).show();
                    return;
                }
                
                SharedPreferences shareInfo = getSharedPreferences("userInfo",
                    Context.MODE_PRIVATE);
                // If no user name was saved, an empty string is sent as UserName.
                final String userName = shareInfo.getString("userName", "");
                
                String passwordCurrent = LoginActivity.PasswordCurrent;
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("UserName", userName);
                parameters.put("PasswordOld", oldPass);
                parameters.put("PasswordNew", password_new_confirm);
                
                // The outcome is decided by exact string match on the reply. A locked account gets
                // its own message; a wrong password or an unknown user share the failure message.
                Response.Listener<String> aBeanListener = new Response.Listener<String>() {
                    
                    @Override
                    public void onResponse(final String responseString) {
                        // 结果
                        String cst_Authentication_LockedUser =
                            ConstantUtils.GetAndroidString(
                                PasswordModifyActivity.this,
                                "cst_Authentication_LockedUser");
                        String cst_Authentication_ErrorPassword =
                            ConstantUtils.GetAndroidString(
                                PasswordModifyActivity.this,
                                "cst_Authentication_ErrorPassword");
                        String cst_Authentication_UnExitUser =
                            ConstantUtils.GetAndroidString(
                                PasswordModifyActivity.this,
                                "cst_Authentication_UnExitUser");
                        String msg_authentication_locked =
                            ConstantUtils.GetAndroidString(
                                PasswordModifyActivity.this,
                                "msg_authentication_locked");
                        String msg_authentication_failed =
                            ConstantUtils.GetAndroidString(
                                PasswordModifyActivity.this,
                                "msg_authentication_failed");
                        
                        // The cst_ values are the codes compared with the reply; the msg_ values
                        // are the texts shown. The locked case is tested first.
                        if (cst_Authentication_LockedUser
                            .equals(responseString)) {
                            Toast.makeText(PasswordModifyActivity.this,
                                msg_authentication_locked, Toast.LENGTH_SHORT)
                                .show();
                        } else if (cst_Authentication_ErrorPassword
                            .equals(responseString)
                            || cst_Authentication_UnExitUser
                                .equals(responseString)) {
                            Toast.makeText(PasswordModifyActivity.this,
                                msg_authentication_failed, Toast.LENGTH_SHORT)
                                .show();
                        } else {
                            // 取得shareInfo
                            SharedPreferences shareInfo = getSharedPreferences(
                                "userInfo", Context.MODE_PRIVATE);
                            // Editor保存
                            SharedPreferences.Editor edit = shareInfo.edit();
                            // 密码（记住密码时才保存）
                            if (!"".equals(shareInfo.getString("password", ""))) {
                                // A non-empty stored password means the user chose to remember it,
                                // so both keys get the new value. Otherwise no password is written
                                // to storage.
                                edit.putString("password", password_new_confirm);
                                edit.putString("password2", password_new_confirm);
                            }
                            edit.commit();
                            // This keeps the in-memory password in step; SettingActivity.Display
                            // reads it to decide whether the user counts as signed in.
                            LoginActivity.PasswordCurrent = password_new_confirm;
                            Toast.makeText(PasswordModifyActivity.this,
                                "密码修改成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                
                // TypeToken keeps the full generic type ResponseCls<String> for Gson, which a
                // plain class literal would lose to erasure.
                Type typeSource = new TypeToken<ResponseCls<String>>() {}.getType();
                
                // Sends the parameters to the relative path, passes the listener above for the
                // reply and null as the other listener argument.
                HttpWithSession.BeanRequest(PasswordModifyActivity.this,
                    "/SystemAccount/ChangePass", parameters, aBeanListener,
                    null, typeSource);
                
            }
        });
        
    }
    
}
