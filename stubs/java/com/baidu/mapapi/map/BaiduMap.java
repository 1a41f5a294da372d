/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): the map of a MapView. It keeps the map
 * status (centre and zoom), the markers, the my-location data and the listeners. A status change
 * applies at once; onMapStatusChangeFinish follows on the main looper once the map has settled,
 * SETTLE_MS after the last change, so a quick series of changes (a zoom, then the first fix's
 * recentre) reports once, with the final status. A click on a marker's icon calls the
 * OnMarkerClickListener.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** How long a change takes to settle, as the map's animation would. */
    static final long SETTLE_MS = 300;

    private final MapView view;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The SDK's default: Beijing, zoom 12. */
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);

    final List<Marker> markers = new ArrayList<Marker>();

    private final UiSettings uiSettings = new UiSettings();

    boolean myLocationEnabled;

    MyLocationData locationData;

    private OnMapClickListener mapClickListener;

    private OnMapLongClickListener mapLongClickListener;

    private OnMapDoubleClickListener mapDoubleClickListener;

    private OnMapStatusChangeListener statusChangeListener;

    private OnMarkerClickListener markerClickListener;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (statusChangeListener != null) {
                statusChangeListener.onMapStatusChangeFinish(status);
            }
        }
    };

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
    }

    public void setMapStatus(MapStatusUpdate update) {
        change(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        change(update);
    }

    private void change(MapStatusUpdate update) {
        status = update.applyTo(status);
        view.requestLayout();
        view.invalidate();
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, SETTLE_MS);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.invalidate();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public Marker addOverlay(MarkerOptions options) {
        final Marker marker = new Marker(options);
        markers.add(marker);
        marker.icon.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        view.addView(marker.icon.view);
        return marker;
    }

    public void clear() {
        markers.clear();
        view.removeAllViews();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    void destroy() {
        handler.removeCallbacks(finish);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        mapDoubleClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
