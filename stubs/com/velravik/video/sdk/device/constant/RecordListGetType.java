/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.constant.RecordListGetType: which way a recording list is read. */
package com.velravik.video.sdk.device.constant;

public enum RecordListGetType {
    NEXT
}
