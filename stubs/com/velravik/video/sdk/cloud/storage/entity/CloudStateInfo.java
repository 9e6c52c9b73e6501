/* Stand-in for the maker's SDK type com.velravik.video.sdk.cloud.storage.entity.CloudStateInfo. */
package com.velravik.video.sdk.cloud.storage.entity;

import com.velravik.video.sdk.cloud.storage.constant.CloudState;

import java.io.Serializable;

/**
 * Wraps one CloudState value, fixed at construction.
 */
public class CloudStateInfo implements Serializable {

    private final CloudState cloudState;

    public CloudStateInfo(CloudState cloudState) {
        this.cloudState = cloudState;
    }

    public CloudState getCloudState() {
        return cloudState;
    }
}
