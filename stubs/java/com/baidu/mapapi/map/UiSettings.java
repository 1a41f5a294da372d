/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): the map's controls. The stand-in draws no
 * compass.
 */
package com.baidu.mapapi.map;

public class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }
}
