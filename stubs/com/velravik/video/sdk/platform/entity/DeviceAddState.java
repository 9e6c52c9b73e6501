/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.entity.DeviceAddState. */
package com.velravik.video.sdk.platform.entity;

import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.OnlineType;

public class DeviceAddState {

    private final String deviceId;
    private final String ownerName;
    private AddType addType;
    private final OnlineType onlineType;

    public DeviceAddState(String deviceId, String ownerName, AddType addType, OnlineType onlineType) {
        this.deviceId = deviceId;
        this.ownerName = ownerName;
        this.addType = addType;
        this.onlineType = onlineType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public AddType getAddType() {
        return addType;
    }

    public void setAddType(AddType addType) {
        this.addType = addType;
    }

    public OnlineType getOnlineType() {
        return onlineType;
    }
}
