/*
 * Asks a server whether a newer app build exists, and reads the installed version code and name
 * from PackageManager. CheckNewVersion sends the code from getVersionNo to the version-check URL
 * through HttpWithSession.BeanRequest. The reply is typed as ResponseCls<AppVersionInfo> and
 * drives the listener: if a newer version exists, its URL goes to UpdateManager; if not, a toast
 * appears unless isSilence is true.
 */
package com.zalraria.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.fm.activities.bean.AppVersionInfo;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;
import java.util.Map;

public class VersionUtils {
    public static void CheckNewVersion(final Context context, final  Boolean isSilence) {
        Log.d("MainActivity", "版本检查");
        // The URL comes from ConstantUtils, looked up by the key name held in Constant.
        String URLVersionCheck = ConstantUtils.GetAndroidString(context, Constant.AndroidConstantID_URLVersionCheck);
        // 变量准备
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "1");
        // Sends 0 when the package lookup failed, because getVersionNo falls back to 0.
        paramsMap.put("currentVersion", String.valueOf(getVersionNo(context)));

        HttpWithSession.BeanRequest(context, URLVersionCheck, paramsMap,
                // 正常时的Response
                new Response.Listener<AppVersionInfo>() {
                    @Override
                    public void onResponse(AppVersionInfo response) {
                        Boolean hasNewVersion = response.getHasNewVersion();
                        // Both hasNewVersion and isSilence are Boolean objects; unboxing a null
                        // one throws NullPointerException.
                        if (hasNewVersion) {
                            String url = response.getUrl();
                            // A new UpdateManager is built for each positive reply, bound to the
                            // caller's Context.
                            UpdateManager mUpdateManager = new UpdateManager(context);
                            mUpdateManager.checkUpdateInfo(url);
                        } else {
                            if (!isSilence) {
                                Toast.makeText(context, "当前是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, null,
                // 对应的处理Type说明
                new TypeToken<ResponseCls<AppVersionInfo>>() {
                }.getType());
    }

    /**
     * 获取版本号，如果返回值是0，说明获取信息异常
     *
     * @param context
     * @return 软件版本信息
     */
    public static int getVersionNo(Context context) {
        // Stays 0 only if getPackageInfo throws; the exception is printed and swallowed.
        int versionCode = 0;
        try {
            //获取包管理器
            PackageManager manager = context.getPackageManager();
            //获取包信息
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            // 取得版本号
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本名称，默认值为0.0.1
     *
     * @param context
     * @return 软件版本信息
     */
    public static String getVersionTxt(Context context) {
        // The 0.0.1 default survives only when the lookup throws; a package whose versionName is
        // null returns null.
        String versionName = "0.0.1";
        try {
            //获取包管理器
            PackageManager manager = context.getPackageManager();
            //获取包信息
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            // 取得版本名称
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
