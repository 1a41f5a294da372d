/*
 * Stand-in for ShareSDK, a sign-in and share service that cannot be had here.
 * showUser authorizes at once and reports onComplete with a plain PlatformDb.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;

    private boolean valid;

    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return valid;
    }

    public void removeAccount() {
        valid = false;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike ShareSDK, which authorizes and fetches the user's data before calling back, this
     * marks the platform valid and calls onComplete at once, on the caller's thread, with an empty
     * map.
     */
    public void showUser(String account) {
        valid = true;
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
        }
    }

    public PlatformDb getDb() {
        return new PlatformDb(name);
    }

    /** What is shared to one platform. */
    public static class ShareParams {
        public String title;
        public String titleUrl;
        public String text;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageData(Bitmap bitmap) {
        }

        public void setShareType(int shareType) {
        }
    }
}
