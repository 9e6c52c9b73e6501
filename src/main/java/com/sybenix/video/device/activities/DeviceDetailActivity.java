/*
 * Shows one device's summary and wires its setting rows. For a device the account owns, it
 * registers on EventBus and asks for a firmware check. The CheckDeviceRomVersionResult stores the
 * check info on the device and reveals the upgrade row. Tapping that row starts the upgrade with
 * the stored info. Later RomUpdate events for this device drive the row's text until success hides
 * the row or failure enables it again. onDestroy unregisters from EventBus.
 */
package com.sybenix.video.device.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybenix.video.device.entities.RomUpdate;
import com.sybenix.video.droidfu.activities.BaseDeviceActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.pad.RomUpgradeUtils;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.ErrorCode;
import com.sybenix.video.util.ServiceUtils;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetDeviceDetailsResult;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.RomCheckInfo;
import com.velravik.video.sdk.platform.result.CheckDeviceRomVersionResult;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * The hub of one device ("deviceId"): its name, state and firmware, and the way to its info,
 * security, advanced settings and storage. Where newer firmware exists, it offers the upgrade.
 */
public class DeviceDetailActivity extends BaseDeviceActivity {

    private TextView mVersion;
    private View mFirmware;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing below can work without a device, so the screen closes before any layout is set.
        if (mDevice == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_device_detail);
        setTitlebar();
        ((TextView) findViewById(R.id.device_name)).setText(mDevice.getAlias());
        ((TextView) findViewById(R.id.device_state)).setText(mDevice.getOnlineType() == OnlineType.ONLINE
                ? R.string.online : R.string.offline);
        mVersion = (TextView) findViewById(R.id.device_version);
        // The first version shown is the device's API version; a successful upgrade later replaces
        // it with the newest ROM version.
        mVersion.setText(getString(R.string.firmware_version, mDevice.getApiVersion()));

        row(R.id.setting_info, R.string.dev_info, DeviceSettingsActivity.class);
        row(R.id.setting_security, R.string.security_level, SecurityLevelActivity.class);
        row(R.id.setting_advanced, R.string.advanced_settings, AdvancesActivity.class);
        // Storage gets no screen class, because it needs a device-detail read first; its tap goes
        // through onClick, and only for an owned device.
        View storage = row(R.id.setting_storage, R.string.storage, null);
        mFirmware = findViewById(R.id.setting_firmware);
        ((TextView) mFirmware.findViewById(com.velravik.cloud.R.id.title)).setText(R.string.firmware_upgrade);
        // Hidden until a check result reports an update for this device.
        mFirmware.setVisibility(View.GONE);

        // A device not owned gets no listener on storage or firmware and no check, so the upgrade
        // row stays hidden.
        if (mDevice.isMyDevice()) {
            storage.setOnClickListener(this);
            mFirmware.setOnClickListener(this);
            EventBus.getDefault().register(this);
            ArrayList<String> ids = new ArrayList<>();
            ids.add(mDeviceId);
            // The check takes a list, which here holds only this id; the result handler still
            // matches by id.
            ServiceUtils.checkDeviceRomVersion(this, ids);
        } else {
            // A device shared with this account is only shown, not set up.
            findViewById(R.id.setting_security).setVisibility(View.GONE);
            findViewById(R.id.setting_advanced).setVisibility(View.GONE);
            storage.setVisibility(View.GONE);
        }
    }

    /** A row that opens the screen with the current intent ("deviceId"), or the row alone. */
    private View row(int id, int title, final Class<?> screen) {
        View row = findViewById(id);
        ((TextView) row.findViewById(com.velravik.cloud.R.id.title)).setText(title);
        // With a null screen the row only gets its title and no listener, so the caller can attach
        // its own.
        if (screen != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.startActivityByIntent(DeviceDetailActivity.this, screen, getCurrentIntent());
                }
            });
        }
        return row;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_storage) {
            showProgress(this);
            // Reads the device detail on the current channel under a progress cover. On success
            // the details go to the SD info screen; on failure the cover is removed and the error
            // code becomes a toast.
            mDevice.getConnection().getDeviceDetail(0, mDeviceChannel, new DeviceResultHandler() {
                @Override
                public void onSuccess(DeviceResult result) {
                    hideProgress(mCover);
                    NewDeviceSdInfoActivity.startActivity(DeviceDetailActivity.this, mDeviceId,
                            ((GetDeviceDetailsResult) result).getDeviceDetails());
                }

                @Override
                public void onFailure(DeviceResult result, int errorCode) {
                    hideProgress(mCover);
                    ToastUtil.showToast(ErrorCode.getDeviceErrorString(errorCode));
                }
            });
        } else if (v.getId() == R.id.setting_firmware) {
            // Disabled so further taps do not start a second upgrade; only a failed-state
            // RomUpdate enables it again.
            mFirmware.setEnabled(false);
            // Uses the RomCheckInfo the check result stored; the row is only visible after that
            // result has set it.
            ServiceUtils.updateRom(this, mDevice.getRomCheckInfo());
        }
        // The base class still sees every click, after the branches above.
        super.onClick(v);
    }

    public void onEventMainThread(CheckDeviceRomVersionResult result) {
        for (RomCheckInfo info : result.getRomCheckInfoList()) {
            // Only this device's entry is kept on mDevice. The row is shown only when that entry
            // reports an update, with the newest version as its value.
            if (info.getDeviceId().equals(mDeviceId)) {
                mDevice.setRomCheckInfo(info);
                if (info.isHasUpdate()) {
                    mFirmware.setVisibility(View.VISIBLE);
                    ((TextView) mFirmware.findViewById(R.id.value)).setText(info.getNewestRomVersion());
                }
            }
        }
    }

    public void onEventMainThread(RomUpdate update) {
        // RomUpdate events may be for any device; those for others are ignored.
        if (!update.getDeviceId().equals(mDeviceId)) {
            return;
        }
        TextView state = (TextView) mFirmware.findViewById(R.id.value);
        // On success the stored check info moves to the newest version and is marked up to date,
        // the shown version follows, and the row hides. The states are tested in this order, and a
        // state in none of the lists changes nothing.
        if (update.getRomUpdateState() == RomUpgradeUtils.SUCCESS_STATE) {
            RomCheckInfo info = mDevice.getRomCheckInfo();
            info.setCurrentRomVersion(info.getNewestRomVersion());
            info.setHasUpdate(false);
            mDevice.setApiVersion(info.getNewestRomVersion());
            mVersion.setText(getString(R.string.firmware_version, mDevice.getApiVersion()));
            mFirmware.setVisibility(View.GONE);
        } else if (RomUpgradeUtils.FAILED_STATE_LIST.contains(update.getRomUpdateState())) {
            state.setText(R.string.firmware_upgrade_failed);
            mFirmware.setEnabled(true);
        } else if (RomUpgradeUtils.DOWNLOADING_STATE_LIST.contains(update.getRomUpdateState())) {
            state.setText(getString(R.string.firmware_downloading, percent(update)));
        } else if (RomUpgradeUtils.UPLOADING_STATE_LIST.contains(update.getRomUpdateState())) {
            state.setText(getString(R.string.firmware_uploading, percent(update)));
        } else if (RomUpgradeUtils.UPDATING_STATE_LIST.contains(update.getRomUpdateState())) {
            state.setText(R.string.firmware_updating);
        }
    }

    private static int percent(RomUpdate update) {
        // Percent of bytes received, cut to a whole number; a total of zero or less gives 0
        // instead of dividing by zero. For example, 3,000 of 12,000 gives 25.
        return update.getTotalSize() <= 0 ? 0 : (int) (update.getReceivedSize() * 100 / update.getTotalSize());
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate for an owned device.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
