/*
 * Formats dates to text, parses date text, and shifts dates by days or months, making a new
 * SimpleDateFormat or Calendar on each call.
 */
package com.zalraria.android.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class DateUtils {
    public static String Format(Date dt) {
        return Format(dt,"yyyy/MM/dd");
    }

    public static String Format(Date dt,String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(dt);
    }

    public static Date ConvertDate(String dateText){
        Date dt = null;
        try {
            String tmp = dateText.trim().replace("/","").replace("-","");
            // With / and - removed, the text is cut into the first four, the next two and the last
            // two characters; e.g. 12345678 becomes 1234-56-78 before parsing. A ParseException
            // gives null, while a null argument throws at trim.
            tmp = StringUtils.left(tmp,4) + "-" + StringUtils.mid(tmp,4,2) + "-" + StringUtils.right(tmp,2);
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
            dt = formatDate.parse(tmp);
        } catch (ParseException e) {
        }
        return dt;
    }

    public static Date AddDay(Date dt,int days){
        Calendar cl = Calendar.getInstance(Locale.CHINA);
        cl.setTime(dt);
        cl.add(Calendar.DATE, days);
        return cl.getTime();
    }

    public static Date AddMonth(Date dt,int month){
        Calendar cl = Calendar.getInstance(Locale.CHINA);
        cl.setTime(dt);
        cl.add(Calendar.MONTH, month);
        return cl.getTime();
    }
}
