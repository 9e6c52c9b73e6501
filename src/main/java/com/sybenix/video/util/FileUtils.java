package com.sybenix.video.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velravik.common.BaseApplication;
import com.velravik.common.preference.GlobalPrefs;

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

    /** The account's cache, where the players keep their thumbnails. */
    public static File getCacheDir(String account) {
        return mkdirs(new File(getMainDir(), account + "/cache"));
    }

    /** The folder of the account's portrait. */
    public static String getAccountNamePortrait(String account) {
        return mkdirs(new File(getMainDir(), account + "/portrait")).getAbsolutePath();
    }

    /** The picture a device's card shows. */
    public static String getDeviceThumbAbsolutePath(String account, String deviceId) {
        return new File(mkdirs(new File(getMainDir(), account + "/device_thumbs")), deviceId + ".png").getPath();
    }

    /** Where a player saves a device's newest frame, until it becomes the device's picture. */
    public static String getDeviceThumbNewSaveAbsolutePath(String account, String deviceId) {
        return new File(mkdirs(new File(getMainDir(), account + "/device_thumbs")), deviceId + "_new.png").getPath();
    }

    /** The signed-in account's picture of the device, or null when it has none. */
    public static Bitmap getDeviceThumb(String deviceId) {
        String account = GlobalPrefs.getPreferences(BaseApplication.getInstance()).getCurrentAccName();
        return BitmapFactory.decodeFile(getDeviceThumbAbsolutePath(account, deviceId));
    }

    /** The picture of an alarm message's recording. */
    public static String getRecordThumbPath(String msgId) {
        return new File(mkdirs(new File(getMainDir(), "alarm_thumbs")), msgId + ".png").getPath();
    }

    private static File mkdirs(File dir) {
        dir.mkdirs();
        return dir;
    }
}
