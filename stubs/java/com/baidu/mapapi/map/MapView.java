/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): the map view, a plain ViewGroup with no map
 * tiles. Its children are the markers' icon views, each laid out with its bottom centre on the
 * marker's point through the map's Projection; it draws the my-location position as a dot.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class MapView extends ViewGroup {

    private final BaiduMap map = new BaiduMap(this);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEDE8DC);
        setWillNotDraw(false);
        paint.setColor(0xFF1E6FBF);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Projection projection = map.getProjection();
        for (Marker marker : map.markers) {
            View icon = marker.icon.view;
            Point point = projection.toScreenLocation(marker.position);
            int w = icon.getMeasuredWidth();
            int h = icon.getMeasuredHeight();
            icon.layout(point.x - w / 2, point.y - h, point.x - w / 2 + w, point.y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map.myLocationEnabled && map.locationData != null) {
            Point point = map.getProjection().toScreenLocation(
                    new LatLng(map.locationData.latitude, map.locationData.longitude));
            canvas.drawCircle(point.x, point.y, 8 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
