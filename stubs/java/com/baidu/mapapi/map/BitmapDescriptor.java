/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a marker's icon. The stand-in keeps the
 * view itself and shows it on the map, rather than a bitmap drawn from it.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

    final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }
}
