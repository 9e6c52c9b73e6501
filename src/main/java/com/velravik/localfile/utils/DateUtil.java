package com.velravik.localfile.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getDateTime(long time) {
        return getDateTime(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getDateTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** The date and time of a message. */
    public static String getStrDate(Context context, long time) {
        return getDateTime(time, "yyyy-MM-dd HH:mm");
    }

    /** The same, for a time in milliseconds written as text. */
    public static String getStrDate(Context context, String time) {
        return getStrDate(context, Long.parseLong(time));
    }

    /** The day of the week of the time, in the phone's language. */
    public static String getWeekDate(Context context, long time) {
        return getDateTime(time, "EEEE");
    }
}
