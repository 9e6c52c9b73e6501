package com.sybenix.video.pad;

import java.util.Locale;

public class FormatTimeUtils {

    /** A running time as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatTimerTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int rest = seconds % 60;
        return hours > 0 ? String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.ENGLISH, "%02d:%02d", minutes, rest);
    }
}
