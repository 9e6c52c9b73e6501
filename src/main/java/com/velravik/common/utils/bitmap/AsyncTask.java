package com.velravik.common.utils.bitmap;

/**
 * Runs work off the main thread, on Android's AsyncTask pool.
 */
public class AsyncTask {

    public static void execute(Runnable runnable) {
        android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }
}
