/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.result.GetTimeInfoResult. */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.TimeInfo;

public class GetTimeInfoResult extends DeviceResult {

    private final TimeInfo timeInfo;

    public GetTimeInfoResult(TimeInfo timeInfo) {
        super(DeviceCmd.getTimeInfo);
        this.timeInfo = timeInfo;
    }

    public TimeInfo getTimeInfo() {
        return timeInfo;
    }
}
