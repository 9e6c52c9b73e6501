/*
 * Forwards to android.util.Log at debug, info and error level; only the one-argument e() uses the
 * fixed tag "Velravik".
 */
package com.velravik.common.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "Velravik";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
