package com.sybenix.video.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    /** Milliseconds of the time written in the pattern, in the phone's zone; 0 if it doesn't parse. */
    public static long convertStringTimeToLong(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The time written in the pattern, as a clock in the named zone (null: the phone's) shows it. */
    public static String getDateTime(long millis, String pattern, String zoneName) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        if (zoneName != null) {
            format.setTimeZone(TimeZone.getTimeZone(zoneName));
        }
        return format.format(millis);
    }

    /** The same for a time given as the text of its milliseconds, as messages carry it. */
    public static String getDateTime(String millis, String pattern, String zoneName) {
        return getDateTime(Long.parseLong(millis), pattern, zoneName);
    }
}
