/* Stand-in for the maker's SDK type of a sharing message: the device and the account that shared it or stopped sharing it. */
package com.velravik.video.sdk.platform.entity;

import java.io.Serializable;

public class ShareMsg implements Serializable {

    private final String deviceAlias;
    private final String userName;

    public ShareMsg(String deviceAlias, String userName) {
        this.deviceAlias = deviceAlias;
        this.userName = userName;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public String getUserName() {
        return userName;
    }
}
