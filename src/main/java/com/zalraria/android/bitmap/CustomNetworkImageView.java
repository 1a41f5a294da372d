/*
 * Network image view that can also show a bundled drawable instead of a URL.
 */
package com.zalraria.android.bitmap;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 可显示本地图片的NetworkImageView
 */
public class CustomNetworkImageView extends NetworkImageView {

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 显示本地图片；复用的行中还在加载的网络图片不再显示 */
    public void setLocalResource(int resId) {
        // Setting the default first makes the cleared URL fall back to this same drawable.
        setDefaultImageResId(resId);
        setImageUrl(null, null);
        setImageResource(resId);
    }
}
