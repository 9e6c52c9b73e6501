package com.sybenix.video.util;

import com.velravik.common.BaseApplication;

import java.io.File;

/**
 * The app's folders, under its external files dir.
 */
public class FileUtils {

    public static File getMainDir() {
        File dir = BaseApplication.getInstance().getExternalFilesDir(null);
        if (dir == null) {
            dir = BaseApplication.getInstance().getFilesDir();
        }
        return mkdirs(dir);
    }

    public static File getRomUpdateDir() {
        return mkdirs(new File(getMainDir(), "rom_update"));
    }

    public static File getSnapshotDir(String account) {
        return mkdirs(new File(getMainDir(), account + "/snapshot"));
    }

    public static File getRecordDir(String account) {
        return mkdirs(new File(getMainDir(), account + "/record"));
    }

    public static File getRecordThumbsDir(String account) {
        return mkdirs(new File(getMainDir(), account + "/record_thumbs"));
    }

    /** The folder of the account's portrait. */
    public static String getAccountNamePortrait(String account) {
        return mkdirs(new File(getMainDir(), account + "/portrait")).getAbsolutePath();
    }

    private static File mkdirs(File dir) {
        dir.mkdirs();
        return dir;
    }
}
