/*
 * Holds one process-wide instance, built when the class loads, whose single-thread executor takes
 * each task passed to executorTask, so tasks queue and run in the order they were handed in.
 */
package com.sybenix.video.device.engine.task.obtianDeviceThumb;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the device picture tasks one after another, off the main thread.
 */
public class PreObtainDeviceThumbTaskManager {

    private static final PreObtainDeviceThumbTaskManager INSTANCE = new PreObtainDeviceThumbTaskManager();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static PreObtainDeviceThumbTaskManager getInstance() {
        return INSTANCE;
    }

    public void executorTask(PreObtainDeviceThumbTask task) {
        mExecutor.execute(task);
    }
}
