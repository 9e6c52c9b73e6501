/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.ShareActionType: what a share call does. */
package com.velravik.video.sdk.platform.constant;

public enum ShareActionType {
    ADD_PRIVATE_SHARE, CANCEL_SHARE, CANCEL_ALL_SHARE, SET_PUBLIC_SHARE, CANCEL_PUBLIC_SHARE
}
