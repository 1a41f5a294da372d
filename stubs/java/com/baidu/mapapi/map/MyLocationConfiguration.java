/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): how the my-location layer is shown. The
 * stand-in draws the position as a plain dot whatever the configuration.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
