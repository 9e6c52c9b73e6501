/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.result.GetPowerFrequencyResult. */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class GetPowerFrequencyResult extends DeviceResult {

    private final int powerFrequency;

    public GetPowerFrequencyResult(int powerFrequency) {
        super(DeviceCmd.getPowerFrequency);
        this.powerFrequency = powerFrequency;
    }

    public int getPowerFrequency() {
        return powerFrequency;
    }
}
