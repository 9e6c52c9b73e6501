/*
 * Stand-in for the maker's SDK type com.velravik.video.sdk.cloud.storage.entity.CloudRecordPlayInfo:
 * what to play of a cloud recording, from startTime for timeLen milliseconds.
 */
package com.velravik.video.sdk.cloud.storage.entity;

import java.io.Serializable;

public class CloudRecordPlayInfo implements Serializable {

    private final String deviceId;
    private final long recordStart;
    private final long startTime;
    private final long timeLen;

    public CloudRecordPlayInfo(String deviceId, long recordStart, long startTime, long timeLen) {
        this.deviceId = deviceId;
        this.recordStart = recordStart;
        this.startTime = startTime;
        this.timeLen = timeLen;
    }

    /** The recording this is part of: its device and when the recording starts. */
    public String getRecording() {
        return deviceId + "@" + recordStart;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimeLen() {
        return timeLen;
    }
}
