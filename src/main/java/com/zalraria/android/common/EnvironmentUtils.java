/*
 * Small helpers that convert dp to pixels and give the external storage path.
 */
package com.zalraria.android.common;

import android.content.Context;
import android.os.Environment;

public class EnvironmentUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values: 5 dp at density 1.5
        // gives 7.5 + 0.5 = 8.0, cast to 8.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getSdcardDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
