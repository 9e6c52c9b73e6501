package com.sybenix.video.util;

import android.content.Context;

public class DeviceInfo {

    /** True when the phone is set to Chinese. */
    public static boolean isLocalCN(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
