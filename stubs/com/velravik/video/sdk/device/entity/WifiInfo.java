/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.entity.WifiInfo: a Wi-Fi network a device sees. */
package com.velravik.video.sdk.device.entity;

public class WifiInfo {

    private final String ssid;
    private final int signalIntensity;
    private String authKey;

    public WifiInfo(String ssid, int signalIntensity) {
        this.ssid = ssid;
        this.signalIntensity = signalIntensity;
    }

    public String getSsid() {
        return ssid;
    }

    public int getSignalIntensity() {
        return signalIntensity;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }
}
