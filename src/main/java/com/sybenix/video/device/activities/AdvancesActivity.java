/*
 * Settings menu for one device with five rows: time, network, power, storage plan and reset. Each
 * row gets its title text and this activity as click listener. onClick opens the matching settings
 * screen with the current intent, so the device the base class works with is passed on. The
 * storage row's label depends on the device type.
 */
package com.sybenix.video.device.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velravik.video.sdk.platform.constant.DeviceType;
import com.sybenix.video.droidfu.activities.BaseDeviceActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;

public class AdvancesActivity extends BaseDeviceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // The layout is set here, after super.onCreate, so the rows exist before they are looked
        // up.
        setContentView(R.layout.activity_advances);
        View mTimeSettings = findViewById(R.id.setting_time);
        mTimeSettings.setOnClickListener(this);
        ((TextView) mTimeSettings.findViewById(com.velravik.cloud.R.id.title)).setText(R.string.dev_setting_parameter_time);

        View mNetSettings = findViewById(R.id.setting_net);
        ((TextView) mNetSettings.findViewById(com.velravik.cloud.R.id.title)).setText(R.string.dev_setting_parameter_network);
        mNetSettings.setOnClickListener(this);

        View mPowerSettings = findViewById(R.id.setting_power);
        ((TextView) mPowerSettings.findViewById(com.velravik.cloud.R.id.title)).setText(R.string.dev_setting_parameter_power);
        mPowerSettings.setOnClickListener(this);

        View mSdSettings = findViewById(R.id.setting_sd);
        TextView tvStoragePlan = (TextView) mSdSettings.findViewById(com.velravik.cloud.R.id.title);
        // mDevice is provided by BaseDeviceActivity.
        DeviceType deviceType = mDevice.getDeviceType();
        // IPC devices get the SD card plan label, any type whose name contains DVR or NVR gets the
        // disk plan label, and other types keep the layout's text.
        if (DeviceType.IPC.equals(deviceType)) {
            tvStoragePlan.setText(R.string.dev_setting_storage_sd_plan);
        } else if (deviceType.name().contains("DVR") || deviceType.name().contains("NVR")) {
            tvStoragePlan.setText(R.string.dev_setting_storage_disk_plan);
        }
        mSdSettings.setOnClickListener(this);

        View mResetSettings = findViewById(R.id.setting_reset);
        ((TextView) mResetSettings.findViewById(com.velravik.cloud.R.id.title)).setText(R.string.dev_setting_parameter_init);
        mResetSettings.setOnClickListener(this);

        setTitlebar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_time:
                ActivityUtil.startActivityByIntent(AdvancesActivity.this, TimeSettingsActivity.class, getCurrentIntent());
                break;
            case R.id.setting_net:
                ActivityUtil.startActivityByIntent(AdvancesActivity.this, DeviceNetSettingsActivity.class, getCurrentIntent());
                break;
            case R.id.setting_power:
                ActivityUtil.startActivityByIntent(AdvancesActivity.this, DevicePowerActivity.class, getCurrentIntent());
                break;
            case R.id.setting_sd:
                ActivityUtil.startActivityByIntent(AdvancesActivity.this, SdCardPlanActivity.class, getCurrentIntent());
                break;
            case R.id.setting_reset:
                ActivityUtil.startActivityByIntent(AdvancesActivity.this, DeviceInitActivity.class, getCurrentIntent());
                break;
            default:
                break;
        }
        // Runs after every click, including the five routed above.
        super.onClick(v);
    }

}
