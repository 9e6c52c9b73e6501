/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.constant.WifiEnctype: a Wi-Fi network's encryption. */
package com.velravik.video.sdk.device.constant;

public enum WifiEnctype {
    NONE, WEP, WPA_PSK, WPA2_PSK;

    /** The encryption that a scan result's capabilities text ("[WPA2-PSK-CCMP][ESS]") names. */
    public static WifiEnctype getEnctype(String capabilities) {
        if (capabilities == null) {
            return NONE;
        }
        if (capabilities.contains("WPA2")) {
            return WPA2_PSK;
        }
        if (capabilities.contains("WPA")) {
            return WPA_PSK;
        }
        return capabilities.contains("WEP") ? WEP : NONE;
    }
}
