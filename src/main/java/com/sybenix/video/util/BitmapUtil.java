package com.sybenix.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sybenix.video.pad.R;
import com.velravik.common.BaseApplication;

public class BitmapUtil {

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(BaseApplication.getInstance().getResources(), bitmap);
    }

    /** Shows the device's photo (its address on the platform), or the default device picture. */
    public static void setDeviceHeader(Context context, ImageView view, String deviceId, String photoPath) {
        Glide.with(context).load(photoPath).placeholder(R.drawable.default_device).error(R.drawable.default_device)
                .dontAnimate().into(view);
    }

    /** The picture in the file, halved in size until it is no wider or higher than 400 pixels. */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > 400 || options.outHeight / options.inSampleSize > 400) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
