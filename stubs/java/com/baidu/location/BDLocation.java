/*
 * Stand-in for the Baidu location SDK (com.baidu.location): a position that Android's
 * LocationManager reported. Only the members the app calls are here.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final Location location;

    public BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    /** The city that the provider put in the fix's extras under "city", or "". */
    public String getCity() {
        String city = location.getExtras() == null ? null : location.getExtras().getString("city");
        return city == null ? "" : city;
    }
}
