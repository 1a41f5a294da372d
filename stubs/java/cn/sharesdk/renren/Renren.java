/*
 * Stand-in for ShareSDK, a sign-in and share service that cannot be had here.
 */
package cn.sharesdk.renren;

public class Renren {
    public static final String NAME = "Renren";
}
