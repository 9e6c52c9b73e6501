package com.sybenix.video.device.entities;

import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.entity.DeviceOtherInfo;

/**
 * A device of the signed-in account: the platform's record plus what the app adds to it.
 */
public class Device extends com.velravik.video.sdk.platform.entity.Device {

    private long deviceUpdateVersion;
    private DeviceOtherInfo deviceOtherInfo;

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

    /** Owned by the account, whether or not it is shared with others. */
    public boolean isMyDevice() {
        return getGetType() != GetType.SHARE_WITH_ME;
    }
}
