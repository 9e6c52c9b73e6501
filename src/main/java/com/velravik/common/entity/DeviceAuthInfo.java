package com.velravik.common.entity;

/** The user name and password that a device is signed in to with. */
public class DeviceAuthInfo {

    private final String deviceId;
    private final String username;
    private final String password;

    public DeviceAuthInfo(String deviceId, String username, String password) {
        this.deviceId = deviceId;
        this.username = username;
        this.password = password;
    }
}
