/* Stand-in for the maker's SDK connection info of a device: what the device streams by default. */
package com.velravik.video.sdk.device.entity;

public class ConnectionInfo {

    private final int defaultVideoQuality;

    public ConnectionInfo(int defaultVideoQuality) {
        this.defaultVideoQuality = defaultVideoQuality;
    }

    /** 1 to 100, or 0 when the device has none set. */
    public int getDefaultVideoQuality() {
        return defaultVideoQuality;
    }
}
