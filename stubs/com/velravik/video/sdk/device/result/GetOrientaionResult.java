/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.result.GetOrientaionResult (sic). */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.Orientation;

public class GetOrientaionResult extends DeviceResult {

    private final Orientation orientation;

    public GetOrientaionResult(Orientation orientation) {
        super(DeviceCmd.getOrientation);
        this.orientation = orientation;
    }

    public Orientation getOrientation() {
        return orientation;
    }
}
