package com.sybenix.video.util;

import android.content.Context;

import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.engine.DeviceService;

/**
 * Refreshes the app's shared caches from the SDK; each refresh is posted on EventBus.
 */
public class ServiceUtils {

    /** The devices seen on the LAN, into {@link VelravikApplication#superDeviceMap}. */
    public static void searchDevice(Context context) {
        DeviceService.getDeviceService(context).getLocalDeviceList(VelravikApplication.superDeviceMap);
    }
}
