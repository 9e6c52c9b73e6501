/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.result.GetDeviceDetailInfoResult. */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.DeviceDetailInfo;

public class GetDeviceDetailInfoResult extends PlatformResult {

    private final DeviceDetailInfo deviceDetailInfo;

    public GetDeviceDetailInfoResult(DeviceDetailInfo deviceDetailInfo) {
        super(PlatformCmd.getDeviceDetailInfo);
        this.deviceDetailInfo = deviceDetailInfo;
    }

    public DeviceDetailInfo getDeviceDetailInfo() {
        return deviceDetailInfo;
    }
}
