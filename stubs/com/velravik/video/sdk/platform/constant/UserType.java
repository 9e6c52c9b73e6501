/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.UserType: an account by e-mail or phone. */
package com.velravik.video.sdk.platform.constant;

public enum UserType {
    EMAIL, PHONE
}
