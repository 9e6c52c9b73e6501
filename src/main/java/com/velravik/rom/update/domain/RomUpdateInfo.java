/*
 * Each instance is built once per report and never changed, so a listener may keep it after the
 * callback returns.
 */
package com.velravik.rom.update.domain;

/** Where one device's firmware update stands: its state and the bytes moved so far. */
public class RomUpdateInfo {

    /**
     * RomUpdateManager moves a device from WAITING_FOR_DOWNLOAD through download and upload to
     * ROMUPDATE_SUCCESS, or stops at DOWNLOAD_FAIL or UPLOAD_FAIL.
     */
    public enum RomUpdateState {
        NONE,
        WAITING_FOR_DOWNLOAD, DOWNLOAD_ING, DOWNLOAD_COMPLETE, DOWNLOAD_ERROR, DOWNLOAD_FAIL,
        WAITING_FOR_UPLOAD, UPLOAD_ING, UPLOAD_COMPLETE, UPLOAD_ERROR, UPLOAD_FAIL,
        WAITING_FOR_UPDATE, UPDATE_SUCCESS, UPDATE_TIMEOUT, ROMUPDATE_SUCCESS
    }

    private final String deviceId;
    private final RomUpdateState romUpdateState;
    /**
     * While downloading, this is the server's content length, which is -1 when that length is
     * unknown; later steps carry the downloaded byte count.
     */
    private final long totalSize;
    private final long receivedSize;

    public RomUpdateInfo(String deviceId, RomUpdateState romUpdateState, long totalSize, long receivedSize) {
        this.deviceId = deviceId;
        this.romUpdateState = romUpdateState;
        this.totalSize = totalSize;
        this.receivedSize = receivedSize;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public RomUpdateState getRomUpdateState() {
        return romUpdateState;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getReceivedSize() {
        return receivedSize;
    }
}
