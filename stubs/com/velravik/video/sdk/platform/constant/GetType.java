/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.GetType: how an account holds a device. */
package com.velravik.video.sdk.platform.constant;

public enum GetType {
    MY_DEVICE, SHARE_WITH_ME, SHARE_WITH_OTHERS
}
