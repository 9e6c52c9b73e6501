/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.OnlineType. */
package com.velravik.video.sdk.platform.constant;

public enum OnlineType {
    ONLINE, OFFLINE
}
