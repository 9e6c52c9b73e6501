/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.VerifyType: what a verification code is for. */
package com.velravik.video.sdk.platform.constant;

public enum VerifyType {
    USER_FIND_PWD_VERIFY, USER_REGIST_VERIFY
}
