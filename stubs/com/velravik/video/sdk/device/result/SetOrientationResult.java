/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.result.SetOrientationResult. */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class SetOrientationResult extends DeviceResult {

    public SetOrientationResult() {
        super(DeviceCmd.setOrientation);
    }
}
