/*
 * Stand-in for ShareSDK, a sign-in and share service that cannot be had here.
 * The account a platform reports after showUser: a plain one derived from the platform's name.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public String getUserId() {
        return platformName + "-user";
    }

    public String getUserName() {
        return platformName + " user";
    }

    public String getUserIcon() {
        return "";
    }
}
