/*
 * Places a call with ACTION_CALL after removing dashes and parentheses, e.g. (12)34-56 becomes
 * 123456. Other characters such as spaces stay, and a blank result makes no call.
 */
package com.zalraria.android.common.tel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.apache.commons.lang.StringUtils;

public class TelCallUtils {
    public static void CallPhoneNumber(Context context, String phoneNum) {
        String telNum = phoneNum;
        telNum = telNum.replace("-", "").replace("(", "").replace(")", "");
        if (!StringUtils.isBlank(telNum)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
            context.startActivity(intent);
        }
    }
}
