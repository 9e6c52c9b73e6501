/* Stand-in for the maker's SDK type com.velravik.video.sdk.cloud.storage.constant.CloudRecordType: why a cloud recording was made. */
package com.velravik.video.sdk.cloud.storage.constant;

public enum CloudRecordType {
    PLAN, ALARM
}
