/* Stand-in for the maker's SDK type com.velravik.video.sdk.cloud.storage.entity.CloudRecord: a recording the cloud keeps. */
package com.velravik.video.sdk.cloud.storage.entity;

import com.velravik.video.sdk.cloud.storage.constant.CloudRecordType;

/**
 * A cloud recording: start and length in milliseconds, both settable, and why it was made.
 */
public class CloudRecord {

    private long startTime;
    private long length;
    private final CloudRecordType type;

    public CloudRecord(long startTime, long length, CloudRecordType type) {
        this.startTime = startTime;
        this.length = length;
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public CloudRecordType getType() {
        return type;
    }
}
