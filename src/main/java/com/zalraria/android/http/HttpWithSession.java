/*
 * Session-aware HTTP helpers layered on HttpBaseCls. LogIn, DoRequestAfterLogin and AutoLogin post
 * the user name and password under parameter names read from string resources; the last two take
 * the password from LoginActivity.PasswordCurrent or, when that is blank, from the userInfo
 * preferences. BeanRequest and PostWithFiles add a header whose name comes from the
 * cst_sessionid_name resource and whose value is the static CurrentSessionIDValue, and BeanRequest
 * routes responses through SessionCheckListener. Every path that sends a session name or header
 * first calls IniConstantValues, which refreshes the static SessionParamName shared by all
 * methods.
 */
package com.zalraria.android.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.BaseActivity;
import com.zalraria.android.activity.IExecuteAfterLogin;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.common.ConstantUtils;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.fm.activities.bean.AccountInfo;
import com.zalraria.android.http.listener.AutoLoginListener;
import com.zalraria.android.http.listener.SessionCheckListener;
import com.zalraria.android.http.request.ZrkStringRequest;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HttpWithSession {
    /**用于请求header,验证用户的唯一验证信息参数名，例如 sessionID。
     */
    public static String SessionParamName = "";

    /**使用的用户验证唯一值 例如sessionID 用于验证用户请求   */
    public static String CurrentSessionIDValue = "";

    /**
     * 登录
     * */
    public static void LogIn(Activity activityLogin,
                               final Response.Listener<ResponseCls<AccountInfo>> listener,
                               String userName, String password) {
        // Refreshes SessionParamName before it is passed below as the session ID name, so the
        // request uses the resource value.
        IniConstantValues(activityLogin);
        String loginUrl = ConstantUtils.GetAndroidString(activityLogin, "cst_url_login");
        String LoginParaUserName = ConstantUtils.GetAndroidString(activityLogin, "cst_LoginParam_UserName");
        String LoginParaPassword = ConstantUtils.GetAndroidString(activityLogin, "cst_LoginParam_Password");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(LoginParaUserName, userName);
        paramsMap.put(LoginParaPassword, password);

        // No headers and no progress dialog are sent, and the caller's listener gets the whole
        // ResponseCls<AccountInfo> envelope, status included, rather than only its data; the
        // TypeToken subclass keeps the generic type available at runtime.
        HttpBaseCls.RequestBean(activityLogin, loginUrl, paramsMap, null, listener, null,
                HttpWithSession.SessionParamName, 
                new TypeToken<ResponseCls<AccountInfo>>(){}.getType(), true);
    }
    
    /**注销用户，网站处理注销后后续请求那些处理
     * @param activity 用于错误信息弹出*/
    public static void LogOut(Object object, Activity activity){
        // Logout goes through BeanRequest with a null listener, so BeanRequest attaches no
        // SessionCheckListener and no callback in this class runs for the response.
        String logoutUrl = ConstantUtils.GetAndroidString(activity, "cst_url_logout");
        HttpWithSession.BeanRequest(activity, logoutUrl, null, null, null, null);
    }
   
    /**用保存的用户信息登录，成功后执行登录后的处理，否则打开登录画面*/
    public static void DoRequestAfterLogin(final Activity context,
            final ProgressDialog progressDialog) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        String userName = sharedPreferences.getString("userName", "");
        // LoginActivity.PasswordCurrent, which the success branch below also writes, takes
        // precedence over the stored password.
        String password = LoginActivity.PasswordCurrent;
        // 内存中没有密码时从本地读取
        if (StringUtils.isBlank(password)) {
            password = sharedPreferences.getString("password", "");
        }
        // Both values must be non-blank; for example a stored user name with no password in memory
        // or in preferences sends no request and opens LoginActivity through the else branch.
        if(!StringUtils.isBlank(password) && !StringUtils.isBlank(userName)){
            //有用户名和密码时自动登录
            IniConstantValues(context);
            String loginUrl = ConstantUtils.GetAndroidString(context, "cst_url_login");
            String LoginParaUserName = ConstantUtils.GetAndroidString(context, "cst_LoginParam_UserName");
            String LoginParaPassword = ConstantUtils.GetAndroidString(context, "cst_LoginParam_Password");
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put(LoginParaUserName, userName);
            paramsMap.put(LoginParaPassword, password);
            // A final copy is needed because password is reassigned above, and the anonymous
            // listener can only capture a final variable.
            final String passwordLogin = password;
            
            HttpBaseCls.RequestBean(
                    context, loginUrl, paramsMap, null,
                    new Response.Listener<ResponseCls<AccountInfo>>() {
                        @Override
                        public void onResponse(ResponseCls<AccountInfo> accountInfo) {
                            String authenticationResultLockedUser = ConstantUtils.GetAndroidString(context, "cst_Authentication_LockedUser");
                            String authenticationResultErrorPassword = ConstantUtils.GetAndroidString(context, "cst_Authentication_ErrorPassword");
                            String authenticationResultUnExitUser = ConstantUtils.GetAndroidString( context, "cst_Authentication_UnExitUser");
                            
                            // Only the three failure statuses named by string resources send the
                            // user to the login screen; any other status counts as success.
                            String status = accountInfo.getRequestStatus();
                            if (authenticationResultLockedUser.equals(status) ||
                                    authenticationResultErrorPassword.equals(status) ||
                                    authenticationResultUnExitUser.equals(status)) {
                                // The dialog of this request is closed here because LoginActivity
                                // takes over and no success callback will run.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Intent intent = new Intent();
                                // The caller must be an Activity, since startActivityForResult
                                // returns the login result to it under
                                // BaseActivity.REQUEST_CODE_AUTO_LOGIN.
                                intent.putExtra("LoginType_AutoLogin", true);
                                intent.setClass(context, LoginActivity.class);
                                context.startActivityForResult(intent, BaseActivity.REQUEST_CODE_AUTO_LOGIN);// 调用loginActivity登陆
                            } else {
                                // The password that just worked is cached in memory, so the next
                                // call skips the preferences lookup.
                                LoginActivity.PasswordCurrent = passwordLogin;
                                // Callers that do not implement IExecuteAfterLogin get no notice
                                // of the successful login.
                                if (context instanceof IExecuteAfterLogin) {
                                    ((IExecuteAfterLogin) context).ExecuteAfterLogin(accountInfo);
                                }
                            }
                        }
                    }, 
                    progressDialog, HttpWithSession.SessionParamName,
                    new  TypeToken<ResponseCls<AccountInfo>>(){}.getType(), true);
        }else{
            //弹出登录框的自动登录
            if (progressDialog != null && progressDialog.isShowing()) {
                // Same handoff as the failure-status branch, used when no usable credentials exist
                // at all.
                progressDialog.dismiss();
            }
            Intent intent = new Intent();
            intent.putExtra("LoginType_AutoLogin", true);
            intent.setClass(context, LoginActivity.class);
            context.startActivityForResult(intent, BaseActivity.REQUEST_CODE_AUTO_LOGIN);// 调用loginActivity登陆
        }
    }

    /**失效后的自动登录*/
    @Deprecated
    public static <T>void AutoLogin(Context context, ProgressDialog progressDialog, 
            final Response.Listener<ResponseCls<T>> listener,
            String urlRequestAgain, Map<String, String> paramsMapRequestAgain,
            Type typeRequestAgain)  {
        
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userName = sharedPreferences.getString("userName", "");
        String password = LoginActivity.PasswordCurrent;
        // 内存中没有密码时从本地读取
        if (StringUtils.isBlank(password)) {
            password = sharedPreferences.getString("password", "");
        }
        
        // Unlike DoRequestAfterLogin, there is no blank check here, so the login is sent even with
        // an empty user name or password.
        IniConstantValues(context);
        String loginUrl = ConstantUtils.GetAndroidString(context, "cst_url_login");
        String LoginParaUserName = ConstantUtils.GetAndroidString(context, "cst_LoginParam_UserName");
        String LoginParaPassword = ConstantUtils.GetAndroidString(context, "cst_LoginParam_Password");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(LoginParaUserName,userName);
        paramsMap.put(LoginParaPassword,password);
        
        // AutoLoginListener receives the caller's listener plus the original request's URL,
        // parameters and type; the login response itself is parsed as ResponseCls<AccountInfo>
        // whatever T is.
        HttpBaseCls.RequestBean(context, loginUrl, paramsMap, null, 
                    new AutoLoginListener<T>(context, progressDialog, 
                            LoginActivity.class, listener,
                            urlRequestAgain, paramsMapRequestAgain, typeRequestAgain), 
                    progressDialog, HttpWithSession.SessionParamName, 
                    new TypeToken<ResponseCls<AccountInfo>>(){}.getType(), true);
    }

    /**
     * 不需要对sessionID进行变更处理的用户会话管理方式
     */
    public static <T>ZrkStringRequest BeanRequest(Context ctx, String url, Map<String, String> paramsMap,
            final Response.Listener<T> nativeListener, ProgressDialog progressDialog, 
            String SessionIDName, Type type, Boolean showMessageWhenFailed){
        
        // Must run before the header map is built, because the header key is read from
        // SessionParamName.
        IniConstantValues(ctx);
        
        // Adapter that hands only the data payload of the envelope to the caller's listener.
        Response.Listener<ResponseCls<T>> listener = new Response.Listener<ResponseCls<T>>() {
            @Override
            public void onResponse(ResponseCls<T> response) {
            nativeListener.onResponse(response.getData());
            }
        };
        
        // With no caller listener the adapter is dropped, since calling it would dereference the
        // null nativeListener.
        if (nativeListener == null) {
            listener = null;
        }
        //头部加入sessionID等用户验证信息
        Map<String, String> headers = new HashMap<String, String>();
        // Header maps the resource-defined name to the current session value; for example with
        // cst_sessionid_name set to sid and CurrentSessionIDValue abc, the request carries sid:
        // abc.
        headers.put(HttpWithSession.SessionParamName, HttpWithSession.CurrentSessionIDValue);
        // SessionCheckListener wraps the adapter and also receives this request's context, dialog,
        // URL, parameters and type.
        SessionCheckListener<T> sessionCheckListener = 
                new SessionCheckListener<T>(ctx, listener, progressDialog, url, paramsMap, type);
        // Requests without a listener, such as LogOut, therefore bypass the session check
        // entirely.
        if(nativeListener == null){
            //没有listener时不检查会话
            sessionCheckListener = null;
        }
        
        // The session name argument here is the caller's SessionIDName, not SessionParamName; the
        // six-argument overload passes an empty string.
        ZrkStringRequest request =
                HttpBaseCls.RequestBean(
                        ctx, url, paramsMap, headers, 
                        sessionCheckListener, progressDialog,
                        SessionIDName, type, showMessageWhenFailed);
        return request;
    }

    /**
     * 不需要对sessionID进行变更处理的用户会话管理方式,
     * 默认提示请求失败信息
     */
    public static <T>ZrkStringRequest BeanRequest(Context ctx, String url, Map<String, String> paramsMap,
                Response.Listener<T> listener, ProgressDialog progressDialog, Type type){
        // Defaults to an empty session ID name and to showing failure messages.
        return BeanRequest(ctx, url, paramsMap, listener, progressDialog, "", type, true);
    }

    
    /**
     * 带文件的POST请求，头部加入sessionID等用户验证信息，
     * 返回的是HttpBaseCls.PostWithFiles返回类型的bean
     */
    public static <T>ResponseCls<T> PostWithFiles(Context ctx, String actionUrl, 
            Map<String, String> params, Map<String, File> files, Type type) throws IOException {
        
        IniConstantValues(ctx);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(HttpWithSession.SessionParamName,HttpWithSession.CurrentSessionIDValue);
       // Returns the parsed response directly rather than a request object, and any IOException
       // from HttpBaseCls.PostWithFiles reaches the caller.
       return HttpBaseCls.PostWithFiles(ctx, actionUrl, params, files, headers, type);
    }
    
    /**
     * Reloads SessionParamName from the cst_sessionid_name string resource; CurrentSessionIDValue
     * is left untouched.
     */
    private static void IniConstantValues(Context activity) {
        SessionParamName = ConstantUtils.GetAndroidString(activity, "cst_sessionid_name");
    }
    
}
