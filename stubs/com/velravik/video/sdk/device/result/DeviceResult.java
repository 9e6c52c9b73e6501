/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.result.DeviceResult: a device's answer to one command. */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class DeviceResult {

    private final DeviceCmd cmd;

    public DeviceResult(DeviceCmd cmd) {
        this.cmd = cmd;
    }

    public DeviceCmd getRequestCommand() {
        return cmd;
    }
}
