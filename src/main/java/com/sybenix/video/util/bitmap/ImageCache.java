package com.sybenix.video.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * Decoded pictures kept in memory, up to an eighth of the heap, by key; the disk folder named by
 * the parameters holds what the fetchers download.
 */
public class ImageCache {

    public static class ImageCacheParams {

        final File diskCacheDir;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }
    }

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;

    public ImageCache(ImageCacheParams params) {
        mDiskCacheDir = params.diskCacheDir;
        mDiskCacheDir.mkdirs();
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return mMemoryCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    public File getDiskCacheDir() {
        return mDiskCacheDir;
    }

    /** Frees the memory the pictures take. */
    public void close() {
        mMemoryCache.evictAll();
    }
}
