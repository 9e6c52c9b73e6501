/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.constant.RecordPlanState. */
package com.velravik.video.sdk.device.constant;

public enum RecordPlanState {
    OPEN, CLOSE
}
