/*
 * Stand-in for ShareSDK, a sign-in and share service that cannot be had here.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
