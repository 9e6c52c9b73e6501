/*
 * Shows the SSID the device reports and opens the Wi-Fi settings screen with the same intent. The
 * activity is its own DeviceResultHandler. onResume asks for the Wi-Fi info each time the screen
 * comes back, so a change made on the Wi-Fi screen shows on return. The reply fills the row's
 * value, or a failure becomes an error toast.
 */
package com.sybenix.video.device.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybenix.video.droidfu.activities.BaseDeviceActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.ErrorCode;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetWifiInfoResult;

/**
 * The device's network: the Wi-Fi it is on, which leads to the Wi-Fi settings.
 */
public class DeviceNetSettingsActivity extends BaseDeviceActivity implements DeviceResultHandler {

    private View mWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_net_settings);
        setTitlebar();
        mWifi = findViewById(R.id.setting_wifi);
        ((TextView) mWifi.findViewById(com.velravik.cloud.R.id.title)).setText(R.string.dev_setting_wifi);
        mWifi.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested here rather than in onCreate, so the value is read again after returning from
        // the Wi-Fi screen.
        mDs.getWifiInfo(mDevice.getConnection(), mDeviceChannel, this);
    }

    @Override
    public void onClick(View v) {
        if (v == mWifi) {
            ActivityUtil.startActivityByIntent(this, DeviceWifiSettingsActivity.class, getCurrentIntent());
        }
        super.onClick(v);
    }

    /**
     * Every success here is a Wi-Fi info reply, because getWifiInfo is the only request sent with
     * this handler.
     */
    @Override
    public void onSuccess(DeviceResult result) {
        ((TextView) mWifi.findViewById(R.id.value)).setText(((GetWifiInfoResult) result).getWifiInfo().getSsid());
    }

    @Override
    public void onFailure(DeviceResult result, int errorCode) {
        ToastUtil.showToast(ErrorCode.getDeviceErrorString(errorCode));
    }
}
