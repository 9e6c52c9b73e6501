/* Stand-in for the maker's SDK type com.velravik.video.sdk.cloud.storage.constant.UseType. */
package com.velravik.video.sdk.cloud.storage.constant;

public enum UseType {
    NOT_USED, USED
}
