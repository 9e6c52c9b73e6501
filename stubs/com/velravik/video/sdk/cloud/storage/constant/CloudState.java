/* Stand-in for the maker's SDK type com.velravik.video.sdk.cloud.storage.constant.CloudState. */
package com.velravik.video.sdk.cloud.storage.constant;

public enum CloudState {
    NOT_OPEN, OPENED, NOT_SUPPERT
}
