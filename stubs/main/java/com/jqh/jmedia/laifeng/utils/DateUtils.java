/*
 * Stand-in for com.jqh.jmedia.laifeng.utils.DateUtils (a streaming library's date helper, not served
 * by any registry): formats a time in ms.
 */
package com.jqh.jmedia.laifeng.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(time));
    }
}
