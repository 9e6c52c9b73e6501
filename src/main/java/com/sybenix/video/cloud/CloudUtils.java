/*
 * Routes a tap on a device's cloud-storage action to an order page. It renews when the device
 * already has usable cloud info and opens a new service otherwise. Only the NOT_OPEN and OPENED
 * states lead anywhere; any other state, or missing state info, does nothing.
 */
package com.sybenix.video.cloud;

import android.app.Activity;

import com.velravik.cloud.activity.OrderDetailWebViewActivity;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.cloud.storage.constant.CloudState;
import com.velravik.video.sdk.cloud.storage.constant.ServiceType;
import com.velravik.video.sdk.cloud.storage.constant.UseType;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.pad.R;

public class CloudUtils {
    public static void onClickSeeToCloud(Activity context, Device device) {
        if (device.getCloudStateInfo() != null && device.getCloudStateInfo().getCloudState() == CloudState.NOT_OPEN) {

            // NOT_OPEN but with cloud info marked USED counts as a lapsed service, so it is
            // renewed rather than opened anew.
            if (device.getCloudInfo() != null && device.getCloudInfo().getUseType() == UseType.USED) {
                renewCloud(context, device);

            } else {
                openCloud(context, device);
            }
        } else if (device.getCloudStateInfo() != null && device.getCloudStateInfo().getCloudState() == CloudState.OPENED) {
            // OPENED with no cloud info cannot be renewed, so it falls back to opening.
            if (device.getCloudInfo() == null) {
                openCloud(context, device);
            } else {
                renewCloud(context, device);
            }
        }
    }

    /**
     * Renew cloud storage service
     * @param context
     * @param device
     */
    private static void renewCloud(Activity context, Device device) {
        OrderDetailWebViewActivity.startActivityForUpdateService(context, device.getCloudInfo(), device.getAlias());
    }

    /**
     * Go to order page
     * @param context
     * @param device
     */
    private static void openCloud(Activity context, Device device) {
        // Only IPC and DOOR_BELL map to a service type; every other device type, DVR and NVR
        // included, gets the not-supported toast.
        if (device.getDeviceType() == DeviceType.IPC) {
            OrderDetailWebViewActivity.startActivityForAddService(context, device.getDeviceId(), ServiceType.IPCAM, device.getAlias());
        } else if (device.getDeviceType() == DeviceType.DOOR_BELL) {
            OrderDetailWebViewActivity.startActivityForAddService(context, device.getDeviceId(), ServiceType.DOORBELL, device.getAlias());
        } else {
            ToastUtil.showToast(R.string.device_type_not_support_cloud_service);
        }
    }

}
