/*
 * Converts dp to pixels by screen density, rounded: 10 dp at density 1.5 gives 15.
 */
package com.velravik.common.utils;

import android.content.Context;

public class DensityConverter {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
