/*
 * Decodes an image file in two passes: a bounds-only pass reads its size, a loop then picks the
 * power-of-two sample size, and a second pass decodes the reduced bitmap.
 */
package com.sybenix.video.pad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DecodeBitmapUtils {

    /** The picture, decoded at the largest power-of-two reduction that still covers the size asked. */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles only while halving again still leaves both sides at least the size asked. For
        // 4000x3000 with a request of 1000x700: 2, then 4 (1000x750), then it stops, since 8 would
        // give 500x375. An unreadable file reports a size of -1, leaving the sample at 1.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
