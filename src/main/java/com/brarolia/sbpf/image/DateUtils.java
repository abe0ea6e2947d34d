/*
 * Gives the current Unix time in whole seconds and formats a date with a pattern in the device's
 * default locale.
 */
package com.brarolia.sbpf.image;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 当前时间戳（秒）
     */
    public static int getTimestamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
