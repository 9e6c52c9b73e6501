/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.constant.PTZ: a pan/tilt move of a camera. */
package com.velravik.video.sdk.device.constant;

public enum PTZ {
    UP, DOWN, LEFT, RIGHT, STOP
}
