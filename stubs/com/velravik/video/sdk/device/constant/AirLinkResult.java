/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.constant.AirLinkResult: a device that took the Wi-Fi. */
package com.velravik.video.sdk.device.constant;

public class AirLinkResult {

    private final String deviceId;

    public AirLinkResult(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
