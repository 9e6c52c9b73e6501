/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.entity.DeviceDetails: a device's storage, in bytes. */
package com.velravik.video.sdk.device.entity;

import java.io.Serializable;

public class DeviceDetails implements Serializable {

    private final long sdcardSize;
    private long sdcardFree;

    public DeviceDetails(long sdcardSize, long sdcardFree) {
        this.sdcardSize = sdcardSize;
        this.sdcardFree = sdcardFree;
    }

    public long getSdcardSize() {
        return sdcardSize;
    }

    public long getSdcardFree() {
        return sdcardFree;
    }

    public void setSdcardFree(long sdcardFree) {
        this.sdcardFree = sdcardFree;
    }
}
