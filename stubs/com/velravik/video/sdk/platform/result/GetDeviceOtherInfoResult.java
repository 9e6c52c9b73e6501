/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.result.GetDeviceOtherInfoResult. */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.DeviceOtherInfo;

import java.util.List;

public class GetDeviceOtherInfoResult extends PlatformResult {

    private final List<DeviceOtherInfo> deviceOtherInfos;

    public GetDeviceOtherInfoResult(List<DeviceOtherInfo> deviceOtherInfos) {
        super(PlatformCmd.getDeviceOtherInfo);
        this.deviceOtherInfos = deviceOtherInfos;
    }

    public List<DeviceOtherInfo> getDeviceOtherInfos() {
        return deviceOtherInfos;
    }
}
