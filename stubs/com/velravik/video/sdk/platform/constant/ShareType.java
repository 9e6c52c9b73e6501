/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.ShareType. */
package com.velravik.video.sdk.platform.constant;

public enum ShareType {
    NONE, PRIVATE, PUBLIC
}
