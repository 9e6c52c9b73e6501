/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.AddType: whether an account holds a device. */
package com.velravik.video.sdk.platform.constant;

public enum AddType {
    NO_ADDED, ADDED_BY_ME, ADDED_BY_OTHER
}
