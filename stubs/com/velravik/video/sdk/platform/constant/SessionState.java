/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.SessionState: why a session ended. */
package com.velravik.video.sdk.platform.constant;

public enum SessionState {
    FORCEDOFF, EXPIRED
}
