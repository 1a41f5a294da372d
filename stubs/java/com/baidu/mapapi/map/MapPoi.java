/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a point of interest on the map. The
 * stand-in draws none, so none is ever reported.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
