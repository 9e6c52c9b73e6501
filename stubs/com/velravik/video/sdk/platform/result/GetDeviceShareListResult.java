/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.result.GetDeviceShareListResult. */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;

import java.util.ArrayList;
import java.util.List;

public class GetDeviceShareListResult extends PlatformResult {

    private final String deviceId;
    private final List<String> accounts;

    public GetDeviceShareListResult(int requestId, String deviceId, List<String> accounts) {
        super(PlatformCmd.getDeviceShareList, requestId);
        this.deviceId = deviceId;
        this.accounts = accounts;
    }

    /** The accounts the device is shared with; none for a device that was not asked about. */
    public List<String> getShareData(String deviceId) {
        return this.deviceId.equals(deviceId) ? accounts : new ArrayList<String>();
    }
}
