/*
 * Base for screens that work on one device: on creation it reads the "deviceId" extra, fetches
 * that device from the application, takes a DeviceService for this context and works out the
 * device's channel count for subclasses.
 */
package com.sybenix.video.droidfu.activities;

import android.os.Bundle;

import com.velravik.video.sdk.platform.constant.DeviceType;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.device.entities.Device;

public class BaseDeviceActivity extends BaseToolbarActivity {

    protected String       mDeviceId;
    protected Device       mDevice;
    protected DeviceService mDs;
    protected int          mDeviceChannel;

    @Override
    public void setHeaderView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        mDeviceId = getCurrentIntent().getStringExtra("deviceId");
        mDevice = VelravikApplication.getDevice(mDeviceId);
        mDs = DeviceService.getDeviceService(this);

        if (mDevice != null) {
            // A null type or IPC counts as one channel; any other type supplies its own number. If
            // no device was found, the field keeps its default of 0.
            mDeviceChannel = (mDevice.getDeviceType() == null || mDevice.getDeviceType() == DeviceType.IPC) ? 1 : mDevice
                    .getDeviceType().getNum();
        }

    }
}
