/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.DeviceType; num is the channel count. */
package com.velravik.video.sdk.platform.constant;

public enum DeviceType {
    ALL(0), IPC(1), DOOR_BELL(1), DVR(4), DVR_1(8), DVR_2(16), DVR_IRREGULAR(4),
    NVR(4), NVR_1(8), NVR_2(16), NVR_DANA(9), NVR_IRREGULAR(4);

    private final int num;

    DeviceType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
