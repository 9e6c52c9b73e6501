/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.result.GetDeviceListResult. */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Device;

import java.util.List;

public class GetDeviceListResult extends PlatformResult {

    private final List<Device> deviceList;

    public GetDeviceListResult(List<Device> deviceList) {
        super(PlatformCmd.getDeviceList);
        this.deviceList = deviceList;
    }

    public List<Device> getDeviceList() {
        return deviceList;
    }
}
