package com.sybenix.video.util.bitmap;

import android.content.Context;

import com.sybenix.video.util.ImageFetcher;

/** The fetcher of thumbnails that come from web addresses. */
public class ImageHttpFetcher extends ImageFetcher {

    public ImageHttpFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }
}
