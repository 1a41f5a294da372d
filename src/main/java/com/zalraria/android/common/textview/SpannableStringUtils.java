/*
 * Copies text into a SpannableStringBuilder and colors only the first occurrence of a non-blank
 * keyword red.
 */
package com.zalraria.android.common.textview;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import org.apache.commons.lang.StringUtils;

public class SpannableStringUtils {
    public static SpannableStringBuilder HighLightFirstKeyWord(String text, String keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (!StringUtils.isBlank(keyword) && StringUtils.contains(text, keyword)) {
            int index = StringUtils.indexOf(text, keyword);
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            // The span runs from index to index plus the keyword length, end exclusive; e.g.
            // abcabc with bc colors positions 1 and 2 only.
            builder.setSpan(redSpan, index, keyword.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
