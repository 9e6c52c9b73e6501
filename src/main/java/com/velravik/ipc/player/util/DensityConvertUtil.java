/*
 * Converts density-independent pixels to pixels; for example, 10 dip at density 1.5 gives 15.
 */
package com.velravik.ipc.player.util;

import android.content.Context;

public class DensityConvertUtil {

    /** Density-independent pixels in pixels, rounded. */
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
