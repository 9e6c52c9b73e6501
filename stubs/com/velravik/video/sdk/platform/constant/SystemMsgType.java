/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.SystemMsgType: what a system message tells. */
package com.velravik.video.sdk.platform.constant;

public enum SystemMsgType {
    ADD_SHARE, CANEL_SHARE, OTHERS
}
