package com.sybenix.video.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceInfo {

    /** True when the phone is set to Chinese. */
    public static boolean isLocalCN(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /** The screen's size in pixels: width, height. */
    public static int[] getDeviceMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
