/*
 * Stand-in for the thinkland (juhe) SDK (com.thinkland.sdk.android). The app only calls
 * initialize(), which does nothing here.
 */
package com.thinkland.sdk.android;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
