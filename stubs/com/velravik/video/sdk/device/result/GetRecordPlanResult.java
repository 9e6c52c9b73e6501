/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.result.GetRecordPlanResult. */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.RecordPlan;

import java.util.List;

public class GetRecordPlanResult extends DeviceResult {

    private final List<RecordPlan> recordPlans;

    public GetRecordPlanResult(List<RecordPlan> recordPlans) {
        super(DeviceCmd.getRecordPlan);
        this.recordPlans = recordPlans;
    }

    public List<RecordPlan> getRecordPlans() {
        return recordPlans;
    }
}
