/* Stand-in for the maker's SDK type com.velravik.video.sdk.cloud.storage.constant.CloudRecordStorageType: how the cloud keeps a recording. */
package com.velravik.video.sdk.cloud.storage.constant;

public enum CloudRecordStorageType {
    FILE_STORAGE(1), STREAM_STORAGE(2);

    private final int type;

    CloudRecordStorageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
