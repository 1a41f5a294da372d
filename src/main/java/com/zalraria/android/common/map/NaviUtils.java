/*
 * Starts turn-by-turn navigation between two points with the Baidu navigation SDK. StartNavi
 * rejects a missing start or destination with a toast. Otherwise StartBaiduNavi builds a two-point
 * route and asks BaiduNaviManager to launch, and when the SDK calls back with its configuration
 * Bundle, that Bundle is forwarded to BNavigatorActivity.
 */
package com.zalraria.android.common.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.zalraria.android.fm.activities.BNavigatorActivity;

import java.util.ArrayList;
import java.util.List;

public class NaviUtils {
    public static void StartNavi(Activity context,LatLng from,LatLng to) {
        // 开始导航
        if (from == null) {
            Toast.makeText(context, "无法定位当前位置，请稍后再试！",Toast.LENGTH_SHORT).show();
            return;
        }
        if (to == null) {
            Toast.makeText(context, "目标GPS为空，请确认！",Toast.LENGTH_SHORT).show();
            return;
        }
        StartBaiduNavi(context,from,to);
    }

    private static void StartBaiduNavi(final Activity context,LatLng from,LatLng to) {
        // 构建 导航参数
        List<BNaviPoint> points = new ArrayList<BNaviPoint>();
        // List order makes the first point the start and the second the destination; each point
        // takes longitude before latitude, an empty name and BD09_MC coordinates.
        points.add(new BNaviPoint(from.longitude,from.latitude,"",BNaviPoint.CoordinateType.BD09_MC));
        points.add(new BNaviPoint(to.longitude,to.latitude,"",BNaviPoint.CoordinateType.BD09_MC));

        BaiduNaviManager.getInstance().launchNavigator(context,
                points,
                2,
                true,
                1,
                new BaiduNaviManager.OnStartNavigationListener() {

                    @Override
                    public void onJumpToNavigator(Bundle configParams) {
                        // context is an Activity, so startActivity needs no new-task flag.
                        Intent intent = new Intent(context, BNavigatorActivity.class);
                        intent.putExtras(configParams);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onJumpToDownloader() {
                    }
                });
    }
}
