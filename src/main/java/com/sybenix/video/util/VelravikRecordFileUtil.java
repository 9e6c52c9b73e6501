package com.sybenix.video.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app keeps its recordings and their thumbnails, per account.
 */
public class VelravikRecordFileUtil {

    /** A new recording of the device's channel: deviceId_chNN_yyyyMMdd_HHmmss with the extension. */
    public static String getRecordFilePath(String account, String deviceId, int channel, String ext) {
        String name = deviceId + String.format(Locale.US, "_ch%02d_", channel)
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ext;
        return new File(FileUtils.getRecordDir(account), name).getPath();
    }

    /** A recording's thumbnail: its name with .png for the extension, in the thumbnails folder. */
    public static String getRecordFileThumbPath(String account, String recordPath, String ext) {
        String name = new File(recordPath).getName();
        if (name.endsWith(ext)) {
            name = name.substring(0, name.length() - ext.length());
        }
        return new File(FileUtils.getRecordThumbsDir(account), name + ".png").getPath();
    }
}
