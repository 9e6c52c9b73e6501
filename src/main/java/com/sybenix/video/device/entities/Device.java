/*
 * Wraps the platform's device record through the superclass constructor and adds three app-side
 * fields that are set after construction: an update version number, extra device info and firmware
 * check info. Each of the three starts as 0 or null until its setter is called, because the
 * constructor takes none of them from the record.
 */
package com.sybenix.video.device.entities;

import com.velravik.video.sdk.platform.entity.DeviceOtherInfo;
import com.velravik.video.sdk.platform.entity.RomCheckInfo;

/**
 * A device of the signed-in account: the platform's record plus what the app adds to it.
 */
public class Device extends com.velravik.video.sdk.platform.entity.Device {

    private long deviceUpdateVersion;
    private DeviceOtherInfo deviceOtherInfo;
    private RomCheckInfo romCheckInfo;

    /** The platform's record of the device. */
    public Device(com.velravik.video.sdk.platform.entity.Device record) {
        // Hands the record to the platform constructor; the three added fields keep their defaults
        // here.
        super(record);
    }

    public long getDeviceUpdateVersion() {
        return deviceUpdateVersion;
    }

    public void setDeviceUpdateVersion(long deviceUpdateVersion) {
        this.deviceUpdateVersion = deviceUpdateVersion;
    }

    public DeviceOtherInfo getDeviceOtherInfo() {
        return deviceOtherInfo;
    }

    public void setDeviceOtherInfo(DeviceOtherInfo deviceOtherInfo) {
        this.deviceOtherInfo = deviceOtherInfo;
    }

    public RomCheckInfo getRomCheckInfo() {
        return romCheckInfo;
    }

    public void setRomCheckInfo(RomCheckInfo romCheckInfo) {
        this.romCheckInfo = romCheckInfo;
    }
}
