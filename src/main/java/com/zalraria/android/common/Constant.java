/*
 * Holds string keys and values as public static final constants, grouped by login, authentication,
 * JSON result, URL and message. The URL values are names, not addresses: VersionUtils passes
 * AndroidConstantID_URLVersionCheck with a Context to ConstantUtils.GetAndroidString to get the
 * version-check URL. Only the string value reaches such lookups, so changing a value still
 * compiles but changes what is looked up.
 */
package com.zalraria.android.common;

public class Constant {
    /**
     * Value "userInfo"; the field name pairs it with SharedPreferences.
     */
    public static final String SharedPreferences_UserInfo = "userInfo";
    /*---------------------------------
    cst_sessionid_name
    ---------------------------------*/
    public static final String AndroidConstantID_SessionID = "cst_sessionid_name";

    /*---------------------------------
    以下为登录信息的key
    cst_LoginParam_UserName
    cst_LoginParam_Password
    ---------------------------------*/
    public static final String AndroidConstantID_LoginParaUserName = "cst_LoginParam_UserName";
    public static final String AndroidConstantID_LoginParaPassword = "cst_LoginParam_Password";
    /**
     * Unlike the cst_ keys, the value repeats the field name exactly.
     */
    public static final String LoginType_AutoLogin = "LoginType_AutoLogin";

    /*---------------------------------
    cst_Authentication_ParamName
    cst_Authentication_ErrorPassword
    cst_Authentication_UnExitUser
    cst_Authentication_LockedUser
    ---------------------------------*/
    public static final String AndroidConstantID_AuthenticationParamName = "cst_Authentication_ParamName";
    public static final String AndroidConstantID_AuthenticationErrorPassword = "cst_Authentication_ErrorPassword";
    /**
     * The spelling UnExit is the same in both field and value, so any lookup must use it as
     * written.
     */
    public static final String AndroidConstantID_AuthenticationUnExitUser = "cst_Authentication_UnExitUser";
    public static final String AndroidConstantID_AuthenticationLockedUser = "cst_Authentication_LockedUser";

    /*---------------------------------
    cst_JsonReultParasName
    cst_JsonReultParasValue
    ---------------------------------*/
    public static final String AndroidConstantID_JsonReultParasName = "cst_JsonReultParasName";
    /**
     * JsonReult is spelled the same way in field and value; correcting only one side changes the
     * key that callers send.
     */
    public static final String AndroidConstantID_JsonReultParasValue = "cst_JsonReultParasValue";
    /**
     * Completes the cst_Authentication_ set above with the success case.
     */
    public static final String AndroidConstantID_AuthenticationOK = "cst_Authentication_OK";

    /**
     * Shares the cst_url_ prefix with the URL keys that follow.
     */
    public static final String AndroidConstantID_URLErrorPost = "cst_url_errorPost";

    /*---------------------------------
   cst_url_root
    ---------------------------------*/
    public static final String AndroidConstantID_URLRoot = "cst_url_root";
    /*---------------------------------
   cst_url_login
    ---------------------------------*/
    public static final String AndroidConstantID_URLLogin = "cst_url_login";
    /*---------------------------------
   cst_url_logout
    ---------------------------------*/
    public static final String AndroidConstantID_URLLogout = "cst_url_logout";
    /*---------------------------------
   cst_url_hasNewVersion
    ---------------------------------*/
    public static final String AndroidConstantID_URLVersionCheck = "cst_url_hasNewVersion";
    /*---------------------------------
   msg_authentication_failed
    ---------------------------------*/
    public static final String AndroidConstantID_MSG_AuthenticationFailed = "msg_authentication_failed";
    /*---------------------------------
   msg_authentication_locked
    ---------------------------------*/
    public static final String AndroidConstantID_MSG_AuthenticationLocked = "msg_authentication_locked";
    /**
     * The word order differs between field and value: the value is msg_error_System, not
     * msg_System_Error.
     */
    public static final String AndroidConstantID_MSG_SystemError = "msg_error_System";

}
