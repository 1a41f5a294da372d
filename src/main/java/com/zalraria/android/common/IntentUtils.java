/*
 * Returns a string extra from the activity's intent, or an empty string when the key is absent.
 */
package com.zalraria.android.common;

import android.app.Activity;

public class IntentUtils {
    public static String GetString(Activity activity,String key) {
        return activity.getIntent().hasExtra(key) ? activity.getIntent().getExtras().getString(key) : "";
    }
}
