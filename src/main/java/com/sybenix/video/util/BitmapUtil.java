package com.sybenix.video.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sybenix.video.pad.DecodeBitmapUtils;
import com.velravik.common.BaseApplication;

public class BitmapUtil {

    /** The picture at most about 200 pixels a side. */
    public static Bitmap getSmallBitmap(String path) {
        return DecodeBitmapUtils.decodeSampledBitmapFromFile(path, 200, 200);
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(BaseApplication.getInstance().getResources(), bitmap);
    }
}
