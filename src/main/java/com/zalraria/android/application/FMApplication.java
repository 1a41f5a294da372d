/*
 * Application object holding process-wide state in static fields set up in onCreate: the singleton
 * instance, one started Volley queue, an image loader with an in-memory cache, and a location
 * client whose listener keeps the latest fix. getInstance and the two static getters return null
 * until onCreate has run.
 */
package com.zalraria.android.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序：保存打开的Activity、Volley请求队列和最新的定位信息
 */
public class FMApplication extends Application {

    private static FMApplication instance;

    private static RequestQueue requestQueue;

    private static ImageLoader imageLoader;

    public static LocationClient mLocationClient;

    /** 定位监听器收到的最新位置 */
    public static BDLocation mLocation;

    private List<Activity> activityList = new LinkedList<Activity>();

    public static FMApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else, since activities call getInstance when they are created.
        instance = this;
        requestQueue = new RequestQueue(new DiskBasedCache(getCacheDir()),
                new BasicNetwork(new HurlStack()));
        // The queue dispatches nothing until started.
        requestQueue.start();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // With the default entry size of 1, this cache holds up to 40 bitmaps, evicting the
            // least recently used.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null callback leaves the previous fix in mLocation.
                if (location != null) {
                    mLocation = location;
                }
            }
        });
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
}
