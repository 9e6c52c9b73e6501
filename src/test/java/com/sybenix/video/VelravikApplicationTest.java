/*
 * Checks what starting the application sets up under Robolectric, and that a crash on another
 * thread lands in the day's crash file. Robolectric builds the application before each test, so
 * both tests see a fresh start.
 */
package com.sybenix.video;

import android.os.Environment;

import com.velravik.cloud.VelravikCloudModule;
import com.velravik.cloud.constant.SupportType;
import com.velravik.common.BaseApplication;
import com.velravik.common.exception.utils.CrashExceptionHandler;
import com.velravik.video.sdk.Velravik;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VelravikApplicationTest {

    @Test
    public void startSetsUpSdkCloudCrashHandlerAndRomUpdates() {
        VelravikApplication app = (VelravikApplication) RuntimeEnvironment.getApplication();
        // The one application object must be registered in all three places the app and SDK read
        // it from.
        assertSame(app, VelravikApplication.mContext);
        assertSame(app, BaseApplication.getInstance());
        assertSame(app, Velravik.getContext());
        assertEquals(SupportType.IPCAM, VelravikCloudModule.getInstance().supportType);
        assertNotNull(app.mUpdateManager);
        // The crash handler has to be the default, so the crash in the next test reaches it.
        assertSame(CrashExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheDaysCrashFile() throws Exception {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("crash under test");
            }
        }, "crashing-thread");
        // join returns only after the uncaught exception handler has run on the dying thread, so
        // the file is complete before it is read.
        thread.start();
        thread.join();

        // Under external storage, in the app's Crash folder, named by the local date in yyyy-MM-dd
        // form plus .txt.
        File crashFile = new File(Environment.getExternalStorageDirectory(), "com.sybenix.video.pad/Crash/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        String text = new String(Files.readAllBytes(crashFile.toPath()), "UTF-8");
        // The file must name the thread and hold the exception's class and message, as its
        // toString gives them.
        assertTrue(text.contains("Thread name:crashing-thread"));
        assertTrue(text.contains("java.lang.IllegalStateException: crash under test"));
    }
}
