/*
 * Looks up a string resource by its name at run time.
 */
package com.zalraria.android.common;

import android.content.Context;

public class ConstantUtils {
    /**
     * 按名称取得字符串资源，没有时返回""
     */
    public static String GetAndroidString(Context ctx, String name) {
        // The name is resolved against the calling context's own package.
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        return id == 0 ? "" : ctx.getResources().getString(id);
    }
}
