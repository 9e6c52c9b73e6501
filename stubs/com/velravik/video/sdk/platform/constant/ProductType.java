/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.ProductType. */
package com.velravik.video.sdk.platform.constant;

public enum ProductType {
    CAMERA, RECORDER
}
