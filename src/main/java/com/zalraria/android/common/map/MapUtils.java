/*
 * Formats the great-circle distance between two map points as whole metres or as kilometres.
 */
package com.zalraria.android.common.map;

import com.baidu.mapapi.model.LatLng;

public class MapUtils {
    /**
     * 两点间的距离（球面距离）：不到1000米时为"850米"，否则为"1.2公里"
     */
    public static String GetDistance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        // Haversine term; the next line turns it into a central angle and scales that by the
        // radius constant to get metres.
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(Math.toRadians(to.longitude - from.longitude) / 2), 2);
        double meters = 2 * 6378137 * Math.asin(Math.sqrt(a));
        // Below 1000 m the value is rounded to whole metres, so 850.4 gives "850米"; from 1000 m on
        // it is kilometres with one decimal, so 1234 m gives "1.2公里".
        if (meters < 1000) {
            return Math.round(meters) + "米";
        }
        return String.format("%.1f公里", meters / 1000);
    }
}
