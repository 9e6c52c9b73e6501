/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.ClientType: the kind of app client. */
package com.velravik.video.sdk.platform.constant;

public enum ClientType {
    PHONE, PAD
}
