/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.constant.Orientation: how a camera turns its picture. */
package com.velravik.video.sdk.device.constant;

public enum Orientation {
    UPRIGHT, HORIZONTAL, VERTICAL, TURN180
}
