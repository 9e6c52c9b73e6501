package com.velravik.cloud.utils;

import java.util.Locale;

public class StringUtils {

    /** A byte count in the largest unit that keeps it at 1 or more, with two decimals: "1.50GB". */
    public static String formatFileSizeFF(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ENGLISH, "%.2f%s", value, units[unit]);
    }

    /** Equal texts, two nulls included. */
    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
