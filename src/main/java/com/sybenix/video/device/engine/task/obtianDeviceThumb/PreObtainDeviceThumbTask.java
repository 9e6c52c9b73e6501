package com.sybenix.video.device.engine.task.obtianDeviceThumb;

import android.content.Intent;

import com.sybenix.video.VelravikApplication;
import com.sybenix.video.util.FileUtils;

import java.io.File;

/**
 * Makes the newest frame a player saved of a device the device's picture, and with notify tells
 * the screens (ACTION_UPDATE_DEVICE_THUMB with "device_id").
 */
public class PreObtainDeviceThumbTask implements Runnable {

    private final String mAccount;
    private final String mDeviceId;
    private final boolean mNotify;

    public PreObtainDeviceThumbTask(String account, String deviceId, boolean notify) {
        mAccount = account;
        mDeviceId = deviceId;
        mNotify = notify;
    }

    @Override
    public void run() {
        File saved = new File(FileUtils.getDeviceThumbNewSaveAbsolutePath(mAccount, mDeviceId));
        if (saved.isFile() && saved.renameTo(new File(FileUtils.getDeviceThumbAbsolutePath(mAccount, mDeviceId)))
                && mNotify) {
            VelravikApplication.mContext.sendBroadcast(new Intent("com.velravik.video.ACTION_UPDATE_DEVICE_THUMB")
                    .putExtra("device_id", mDeviceId));
        }
    }
}
