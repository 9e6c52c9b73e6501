/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.result.GetDeviceDetailsResult. */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.DeviceDetails;

public class GetDeviceDetailsResult extends DeviceResult {

    private final DeviceDetails deviceDetails;

    public GetDeviceDetailsResult(DeviceDetails deviceDetails) {
        super(DeviceCmd.getDeviceDetail);
        this.deviceDetails = deviceDetails;
    }

    public DeviceDetails getDeviceDetails() {
        return deviceDetails;
    }
}
