/* Stand-in for the maker's SDK callback com.velravik.video.sdk.device.handler.DeviceResultHandler. */
package com.velravik.video.sdk.device.handler;

import com.velravik.video.sdk.device.result.DeviceResult;

public interface DeviceResultHandler {

    void onSuccess(DeviceResult result);

    void onFailure(DeviceResult result, int errorCode);
}
