/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.result.GetRecordListResult. */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.RecordInfo;

import java.util.ArrayList;
import java.util.List;

public class GetRecordListResult extends DeviceResult {

    private final ArrayList<RecordInfo> recordInfo;

    public GetRecordListResult(ArrayList<RecordInfo> recordInfo) {
        super(DeviceCmd.getRecordList);
        this.recordInfo = recordInfo;
    }

    public List<RecordInfo> getRecordInfo() {
        return recordInfo;
    }
}
