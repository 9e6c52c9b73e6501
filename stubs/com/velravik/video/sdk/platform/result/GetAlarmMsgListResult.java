/* Stand-in for the maker's SDK answer to the alarm messages of a device. */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.comm.entity.PushMsg;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;

import java.util.List;

public class GetAlarmMsgListResult extends PlatformResult {

    private final List<PushMsg> alarmMsgList;

    public GetAlarmMsgListResult(List<PushMsg> alarmMsgList) {
        super(PlatformCmd.getAlarmMsgList);
        this.alarmMsgList = alarmMsgList;
    }

    public List<PushMsg> getAlarmMsgList() {
        return alarmMsgList;
    }
}
