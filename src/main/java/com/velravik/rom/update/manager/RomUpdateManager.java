/*
 * Downloads a ROM on a named background thread, then hands it to the device connection from the
 * main thread, reporting progress to one listener. Every step goes through report, so the listener
 * sees states in the order they were posted. The file is named by device id and newest version
 * inside the given folder, so a new version writes a new file and the same version overwrites the
 * old one.
 */
package com.velravik.rom.update.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velravik.rom.update.domain.RomUpdateInfo;
import com.velravik.rom.update.domain.RomUpdateInfo.RomUpdateState;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.platform.entity.RomCheckInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Updates device firmware: downloads the newest ROM into its folder, then sends it to the device
 * and waits for the device to run it. Each step is reported on the main looper.
 */
public class RomUpdateManager {

    public interface OnRomUpdateListener {
        void onRomUpdate(RomUpdateInfo info);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final File mDir;

    public RomUpdateManager(Context context, File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public void update(final RomCheckInfo check, final Connection connection, final OnRomUpdateListener listener) {
        final String deviceId = check.getDeviceId();
        // For device id D and newest version V the file is D_V.bin inside mDir.
        final File rom = new File(mDir, deviceId + "_" + check.getNewestRomVersion() + ".bin");
        report(listener, deviceId, RomUpdateState.WAITING_FOR_DOWNLOAD, 0, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long total;
                try {
                    total = download(check.getRomUrl(), rom, listener, deviceId);
                } catch (IOException e) {
                    report(listener, deviceId, RomUpdateState.DOWNLOAD_FAIL, 0, 0);
                    return;
                }
                // The byte count actually read, not the header length, becomes the size for every
                // later report.
                final long size = total;
                report(listener, deviceId, RomUpdateState.DOWNLOAD_COMPLETE, size, size);
                // The upload is posted to the main looper after the DOWNLOAD_COMPLETE report, so
                // the listener sees that report before WAITING_FOR_UPLOAD.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        upload(check, connection, rom, size, listener);
                    }
                });
            }
        }, "rom-download-" + deviceId).start();
    }

    /**
     * Streams the URL into the file in 64 KB chunks and reports after each chunk.
     * try-with-resources closes both streams even when a read or write fails, and the IOException
     * reaches update, which reports DOWNLOAD_FAIL.
     */
    private long download(String url, File rom, OnRomUpdateListener listener, String deviceId) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        long total = connection.getContentLength();
        long received = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(rom)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                received += read;
                report(listener, deviceId, RomUpdateState.DOWNLOAD_ING, total, received);
            }
        }
        return received;
    }

    private void upload(RomCheckInfo check, Connection connection, File rom, final long size,
                        final OnRomUpdateListener listener) {
        final String deviceId = check.getDeviceId();
        // The waiting and in-progress states are reported back to back with zero bytes sent,
        // before updateRom starts.
        report(listener, deviceId, RomUpdateState.WAITING_FOR_UPLOAD, size, 0);
        report(listener, deviceId, RomUpdateState.UPLOAD_ING, size, 0);
        // Only the device's result callback chooses between the success chain and UPLOAD_FAIL. On
        // success, four states are reported in sequence, each with the full size.
        connection.updateRom(0, check.getNewestRomVersion(), rom, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult result) {
                report(listener, deviceId, RomUpdateState.UPLOAD_COMPLETE, size, size);
                report(listener, deviceId, RomUpdateState.WAITING_FOR_UPDATE, size, size);
                report(listener, deviceId, RomUpdateState.UPDATE_SUCCESS, size, size);
                report(listener, deviceId, RomUpdateState.ROMUPDATE_SUCCESS, size, size);
            }

            @Override
            public void onFailure(DeviceResult result, int errorCode) {
                report(listener, deviceId, RomUpdateState.UPLOAD_FAIL, size, 0);
            }
        });
    }

    /**
     * Builds the RomUpdateInfo on the calling thread and posts only its delivery, so a download
     * thread never calls the listener directly.
     */
    private void report(final OnRomUpdateListener listener, String deviceId, RomUpdateState state, long total,
                        long received) {
        final RomUpdateInfo info = new RomUpdateInfo(deviceId, state, total, received);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRomUpdate(info);
            }
        });
    }
}
