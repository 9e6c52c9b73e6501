/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.constant.RecordType: why a device recording was made. */
package com.velravik.video.sdk.device.constant;

public enum RecordType {
    PLAN, ALARM
}
