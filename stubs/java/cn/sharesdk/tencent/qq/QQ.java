/*
 * Stand-in for ShareSDK, a sign-in and share service that cannot be had here.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
