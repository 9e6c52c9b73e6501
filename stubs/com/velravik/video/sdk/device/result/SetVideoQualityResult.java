/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.result.SetVideoQualityResult. */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class SetVideoQualityResult extends DeviceResult {

    public SetVideoQualityResult() {
        super(DeviceCmd.setVideoQuality);
    }
}
