/*
 * Percent-encodes each slash-separated segment of a path as UTF-8 with URLEncoder, keeping the
 * separators and any leading slash.
 */
package com.zalraria.android.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpUtils {
    public static String UrlEncodePath(String path) {
        Boolean isStartWithSlash = false;
        if (path.startsWith("/")) {
            isStartWithSlash = true;
            path = path.substring(1);
        }
        String[] array = path.split("/");
        String result = "";
        for (String segment : array) {
            try {
                result += URLEncoder.encode(segment,"utf-8") + "/";
            } catch (UnsupportedEncodingException e) {
                continue;
            }
        }
        // Removes the slash added after the last segment; e.g. /a b/c becomes /a+b/c.
        result = result.substring(0,result.length()-1);
        if (isStartWithSlash)
            result = "/" + result;
        return result;
    }
}
