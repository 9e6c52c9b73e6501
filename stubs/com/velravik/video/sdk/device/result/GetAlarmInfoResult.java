/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.result.GetAlarmInfoResult. */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.AlarmInfo;

public class GetAlarmInfoResult extends DeviceResult {

    private final AlarmInfo alarmInfo;

    public GetAlarmInfoResult(AlarmInfo alarmInfo) {
        super(DeviceCmd.getAlarmInfo);
        this.alarmInfo = alarmInfo;
    }

    public AlarmInfo getAlarmInfo() {
        return alarmInfo;
    }
}
