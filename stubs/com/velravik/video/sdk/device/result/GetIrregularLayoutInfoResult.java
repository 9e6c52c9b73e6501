/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.result.GetIrregularLayoutInfoResult. */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.IrregularLayoutInfo;

public class GetIrregularLayoutInfoResult extends DeviceResult {

    private final IrregularLayoutInfo info;

    public GetIrregularLayoutInfoResult(IrregularLayoutInfo info) {
        super(DeviceCmd.getIrregularLayoutInfo);
        this.info = info;
    }

    public IrregularLayoutInfo getIrregularLayoutInfo() {
        return info;
    }
}
