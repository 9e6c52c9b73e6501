package com.sybenix.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;

import com.sybenix.video.util.bitmap.ImageCache;

/**
 * Fetches thumbnails of a set size for a screen, through an image cache; the screen pauses and
 * ends its work with its own lifecycle.
 */
public class ImageFetcher {

    protected final Context mContext;
    protected final int mImageWidth;
    protected final int mImageHeight;
    protected Bitmap mLoadingBitmap;
    protected ImageCache mImageCache;
    protected boolean mExitTasksEarly;
    protected boolean mPauseWork;

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        mContext = context;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    /** The picture shown while a thumbnail loads. */
    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
        mImageCache = new ImageCache(params);
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    public synchronized void setPauseWork(boolean pauseWork) {
        mPauseWork = pauseWork;
        if (!pauseWork) {
            notifyAll();
        }
    }

    /** The memory cache keeps nothing that needs writing out. */
    public void flushCache() {
    }

    public void closeCache() {
        if (mImageCache != null) {
            mImageCache.close();
            mImageCache = null;
        }
    }
}
