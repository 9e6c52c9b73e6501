/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.ManufacturerCode. */
package com.velravik.video.sdk.platform.constant;

public enum ManufacturerCode {
    MOMENTUM("momentum");

    private final String code;

    ManufacturerCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
