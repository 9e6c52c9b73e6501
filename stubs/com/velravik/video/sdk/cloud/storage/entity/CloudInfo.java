/* Stand-in for the maker's SDK type com.velravik.video.sdk.cloud.storage.entity.CloudInfo: a device's cloud service. */
package com.velravik.video.sdk.cloud.storage.entity;

import com.velravik.video.sdk.cloud.storage.constant.UseType;

import java.io.Serializable;

public class CloudInfo implements Serializable {

    private final UseType useType;
    private final long expireTime;

    public CloudInfo(UseType useType, long expireTime) {
        this.useType = useType;
        this.expireTime = expireTime;
    }

    public UseType getUseType() {
        return useType;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
