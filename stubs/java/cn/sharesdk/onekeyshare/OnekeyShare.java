/*
 * Stand-in for ShareSDK, a sign-in and share service that cannot be had here.
 * show() offers the platforms; the chosen one's content goes through the customize callback and
 * is handed on to Android's ACTION_SEND.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    public static final String[] PLATFORMS =
            {"SinaWeibo", "TencentWeibo", "QZone", "QQ", "Wechat", "Renren"};

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private ShareContentCustomizeCallback callback;

    /**
     * Does nothing here, since this stub never authorizes and so has no SSO to turn off.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setNotification(int icon, String title) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        new AlertDialog.Builder(context).setTitle("分享")
                .setItems(PLATFORMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(context, ShareSDK.getPlatform(PLATFORMS[which]));
                    }
                }).show();
    }

    /**
     * Unlike ShareSDK, which posts to the chosen platform itself, this hands the title and text to
     * Android's ACTION_SEND chooser, adding the link only when the text does not already contain
     * it.
     */
    private void share(Context context, Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setTitleUrl(titleUrl);
        params.setText(text);
        if (callback != null) {
            callback.onShare(platform, params);
        }
        String shared = params.text == null ? "" : params.text;
        String link = params.titleUrl != null ? params.titleUrl : url;
        if (link != null && !shared.contains(link)) {
            shared = shared + " " + link;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.title);
        send.putExtra(Intent.EXTRA_TEXT, shared);
        context.startActivity(Intent.createChooser(send, platform.getName()));
    }
}
