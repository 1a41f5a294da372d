/*
 * Shows a prompt about a new version and, if the user taps download, opens the package address
 * with an ACTION_VIEW intent; the other button only closes the dialog.
 */
package com.zalraria.android.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalraria.android.http.HttpBaseCls;

/**
 * 有新版本时提示更新，确认后打开下载地址
 */
public class UpdateManager {

    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public void checkUpdateInfo(final String url) {
        new AlertDialog.Builder(mContext)
                .setTitle("软件版本更新")
                .setMessage("有最新的软件包，请下载更新")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A url starting with "http" is used as is; otherwise one leading slash is
                        // dropped and the rest is appended to the server root, so "/apk/app.apk"
                        // and "apk/app.apk" both become root plus "apk/app.apk".
                        String address = url.startsWith("http") ? url
                                : HttpBaseCls.GetURLRoot(mContext) + url.replaceFirst("^/", "");
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
