/*
 * Reads the device's power frequency into a radio group and writes it back when the user picks the
 * other option. The activity handles every reply. The read reply checks the matching button, the
 * write reply shows a success toast, and a failure of either becomes a toast.
 */
package com.sybenix.video.device.activities;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.sybenix.video.droidfu.activities.BaseDeviceActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ErrorCode;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetPowerFrequencyResult;

/**
 * The device's power frequency: the mains frequency, 50 or 60 Hz, that its image is tuned to
 * against flicker.
 */
public class DevicePowerActivity extends BaseDeviceActivity implements DeviceResultHandler,
        RadioGroup.OnCheckedChangeListener {

    private RadioGroup mFrequency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_power);
        setTitlebar();
        mFrequency = (RadioGroup) findViewById(R.id.power_frequency);
        // No checked-change listener is set yet; it is attached only after the first read reply,
        // so nothing is written before the device's value is known.
        mDevice.getConnection().getPowerFrequency(0, mDeviceChannel, this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any button other than 60 Hz sends 50.
        mDevice.getConnection().setPowerFrequency(0, mDeviceChannel, checkedId == R.id.power_60hz ? 60 : 50, this);
    }

    @Override
    public void onSuccess(DeviceResult result) {
        if (result.getRequestCommand() == DeviceCmd.getPowerFrequency) {
            // The listener is removed while the button is checked from the device's value, so this
            // check does not send a set back; it stays attached afterwards.
            mFrequency.setOnCheckedChangeListener(null);
            // Any value other than 60, including 50, checks the 50 Hz button.
            mFrequency.check(((GetPowerFrequencyResult) result).getPowerFrequency() == 60 ? R.id.power_60hz
                    : R.id.power_50hz);
            mFrequency.setOnCheckedChangeListener(this);
        } else {
            ToastUtil.showToast(R.string.success_prompt);
        }
    }

    @Override
    public void onFailure(DeviceResult result, int errorCode) {
        ToastUtil.showToast(ErrorCode.getDeviceErrorString(errorCode));
    }
}
