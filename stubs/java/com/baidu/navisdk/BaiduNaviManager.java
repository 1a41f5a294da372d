/*
 * Stand-in for the Baidu navigation SDK (com.baidu.navisdk): there is no engine, so initEngine
 * reports success at once, and launchNavigator hands the route to onJumpToNavigator as a Bundle:
 * "name" (String[]), "longitude" and "latitude" (double[]), one entry per point, start first.
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

import java.util.List;

public class BaiduNaviManager {

    private static final BaiduNaviManager instance = new BaiduNaviManager();

    public static BaiduNaviManager getInstance() {
        return instance;
    }

    public void initEngine(Activity activity, String sdcardDir,
            BNaviEngineManager.NaviEngineInitListener listener, LBSAuthManagerListener authListener) {
        authListener.onAuthResult(0, "");
        listener.engineInitStart();
        listener.engineInitSuccess();
    }

    public void launchNavigator(Activity activity, List<BNaviPoint> points, int preference,
            boolean realGps, int strategy, OnStartNavigationListener listener) {
        String[] names = new String[points.size()];
        double[] longitudes = new double[points.size()];
        double[] latitudes = new double[points.size()];
        for (int i = 0; i < points.size(); i++) {
            names[i] = points.get(i).name;
            longitudes[i] = points.get(i).longitude;
            latitudes[i] = points.get(i).latitude;
        }
        Bundle route = new Bundle();
        route.putStringArray("name", names);
        route.putDoubleArray("longitude", longitudes);
        route.putDoubleArray("latitude", latitudes);
        listener.onJumpToNavigator(route);
    }

    public interface OnStartNavigationListener {
        void onJumpToNavigator(Bundle configParams);

        void onJumpToDownloader();
    }
}
