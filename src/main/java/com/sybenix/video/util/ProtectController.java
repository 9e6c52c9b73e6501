package com.sybenix.video.util;

/** Guards a button against a second press that comes too soon after the first. */
public class ProtectController {

    private static final long MIN_INTERVAL_MILLIS = 1000;

    public static boolean isPressable(long lastPressMillis, long nowMillis) {
        return nowMillis - lastPressMillis >= MIN_INTERVAL_MILLIS;
    }
}
