/* Stand-in for the maker's SDK type com.velravik.video.sdk.cloud.storage.entity.CloudInfo: a device's cloud service. */
package com.velravik.video.sdk.cloud.storage.entity;

import com.velravik.video.sdk.cloud.storage.constant.UseType;

import java.io.Serializable;

/**
 * A device's cloud service; once the clock reaches expireTime, in milliseconds, it counts as
 * unpaid.
 */
public class CloudInfo implements Serializable {

    private final String deviceId;
    private final UseType useType;
    private final long expireTime;

    public CloudInfo(String deviceId, UseType useType, long expireTime) {
        this.deviceId = deviceId;
        this.useType = useType;
        this.expireTime = expireTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public UseType getUseType() {
        return useType;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
