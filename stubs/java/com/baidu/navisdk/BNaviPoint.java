/*
 * Stand-in for the Baidu navigation SDK (com.baidu.navisdk): one point of a route.
 */
package com.baidu.navisdk;

public class BNaviPoint {

    public enum CoordinateType {
        BD09_MC
    }

    final double longitude;

    final double latitude;

    final String name;

    public BNaviPoint(double longitude, double latitude, String name, CoordinateType type) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
    }
}
