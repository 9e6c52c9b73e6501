/*
 * Passes debug and info messages straight to the Android log under the caller's tag.
 */
package com.velravik.ipc.player.util;

import android.util.Log;

/**
 * The player library's log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
