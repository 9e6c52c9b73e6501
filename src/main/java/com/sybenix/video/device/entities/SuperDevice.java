/*
 * Carries one device found on the LAN. Its id is fixed at construction, while add state, extra
 * info and update version are filled in later through setters and stay null or 0 until then.
 */
package com.sybenix.video.device.entities;

import com.velravik.video.sdk.platform.entity.DeviceAddState;
import com.velravik.video.sdk.platform.entity.DeviceOtherInfo;

/** A device found by the LAN search, with who holds it and what it is. */
public class SuperDevice {

    /**
     * Final, so a found device keeps its id for its whole life and the other data is attached to
     * it afterwards.
     */
    private final String deviceId;
    /**
     * Null until a setter supplies who holds the device; readers must allow for that.
     */
    private DeviceAddState deviceAddState;
    private DeviceOtherInfo deviceOtherInfo;
    private long deviceUpdateVersion;

    public SuperDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public DeviceAddState getDeviceAddState() {
        return deviceAddState;
    }

    public void setDeviceAddState(DeviceAddState deviceAddState) {
        this.deviceAddState = deviceAddState;
    }

    public DeviceOtherInfo getDeviceOtherInfo() {
        return deviceOtherInfo;
    }

    public void setDeviceOtherInfo(DeviceOtherInfo deviceOtherInfo) {
        this.deviceOtherInfo = deviceOtherInfo;
    }

    public long getDeviceUpdateVersion() {
        return deviceUpdateVersion;
    }

    public void setDeviceUpdateVersion(long deviceUpdateVersion) {
        this.deviceUpdateVersion = deviceUpdateVersion;
    }
}
