/*
 * Stand-in for ShareSDK, a sign-in and share service that cannot be had here.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
