/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a marker on the map. Its icon view is a
 * child of the MapView, placed at its position with the icon's bottom centre on the point.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

    final LatLng position;

    private final String title;

    final BitmapDescriptor icon;

    Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public String getTitle() {
        return title;
    }
}
