/* Stand-in for the maker's SDK log (com.velravik.video.sdk.utils.DanaLog), writing to android.util.Log. */
package com.velravik.video.sdk.utils;

import android.util.Log;

public class DanaLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
