/* Stand-in for the maker's SDK type com.velravik.video.sdk.cloud.storage.constant.ServiceType: the cloud service a device can have. */
package com.velravik.video.sdk.cloud.storage.constant;

public enum ServiceType {
    IPCAM, DOORBELL
}
