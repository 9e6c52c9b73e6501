package com.sybenix.video.util;

import android.content.Context;

import com.sybenix.video.VelravikApplication;
import com.sybenix.video.cloud.Cloud;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.device.entities.RomUpdate;
import com.sybenix.video.device.entities.ShareWithOthers;
import com.velravik.rom.update.domain.RomUpdateInfo;
import com.velravik.rom.update.manager.RomUpdateManager;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.entity.RomCheckInfo;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceListResult;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Refreshes the app's shared caches from the SDK; each refresh is posted on EventBus.
 */
public class ServiceUtils {

    /** The devices seen on the LAN, into {@link VelravikApplication#superDeviceMap}. */
    public static void searchDevice(Context context) {
        DeviceService.getDeviceService(context).getLocalDeviceList(VelravikApplication.superDeviceMap);
    }

    /** The same search, from the main screen that says how the account signed in; the search needs it not. */
    public static void searchDevice(Context context, int loginType) {
        searchDevice(context);
    }

    /**
     * The account's devices, own and shared with it, into {@link VelravikApplication#preLoadDevice};
     * devices the platform no longer lists leave it. The list is posted as a {@code List<Device>};
     * the shared ones also go into the share lists, as {@link #updateShare} does.
     */
    public static void updateDeviceList(Context context) {
        updateDeviceList(context, null);
    }

    /** The same, then {@code then} runs (when given), whether the list came or not. */
    public static void updateDeviceList(Context context, final Runnable then) {
        Session.getSession().getDeviceList(0, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                List<Device> devices = devices(result);
                VelravikApplication.deviceUpdateVersion.incrementAndGet();
                VelravikApplication.mContext.addAllDevice(devices);
                VelravikApplication.syncDeviceVersion();
                VelravikApplication.groupDeviceByCloudState();
                EventBus.getDefault().post(new ArrayList<>(VelravikApplication.preLoadDevice));
                setShareLists(devices);
                done();
            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errorCode) {
                done();
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException e) {
                done();
            }

            private void done() {
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    /** The account's shared devices, into the share lists of {@link VelravikApplication}. */
    public static void updateShare(Context context) {
        Session.getSession().getDeviceList(0, new QuietResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                setShareLists(devices(result));
            }
        });
    }

    /** The cloud service of the account's devices, asked again; then a {@link Cloud} is posted. */
    public static void updateCloud(Context context) {
        Session.getSession().getDeviceList(0, new QuietResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                for (com.velravik.video.sdk.platform.entity.Device record
                        : ((GetDeviceListResult) result).getDeviceList()) {
                    Device device = VelravikApplication.getDevice(record.getDeviceId());
                    if (device != null) {
                        device.setCloudInfo(record.getCloudInfo());
                        device.setCloudStateInfo(record.getCloudStateInfo());
                    }
                }
                VelravikApplication.groupDeviceByCloudState();
                EventBus.getDefault().post(new Cloud());
            }
        });
    }

    private static List<Device> devices(PlatformResult result) {
        List<Device> devices = new ArrayList<>();
        for (com.velravik.video.sdk.platform.entity.Device record : ((GetDeviceListResult) result).getDeviceList()) {
            devices.add(new Device(record));
        }
        return devices;
    }

    /**
     * shareWithMeDevice gets the devices others share with the account; shareWithOthersDevice, the
     * list the share manager shows, every device in a share: those and the account's own shared
     * ones. Posted as a {@link ShareWithOthers}.
     */
    private static void setShareLists(List<Device> devices) {
        List<Device> withMe = VelravikApplication.mContext.shareWithMeDevice;
        List<Device> shared = VelravikApplication.mContext.shareWithOthersDevice;
        withMe.clear();
        shared.clear();
        for (Device device : devices) {
            if (device.getGetType() == GetType.SHARE_WITH_ME) {
                withMe.add(device);
            }
            if (device.getGetType() != GetType.MY_DEVICE) {
                shared.add(device);
            }
        }
        EventBus.getDefault().post(new ShareWithOthers());
    }

    /** Asks which of the devices have newer firmware; the answer is posted as it comes. */
    public static void checkDeviceRomVersion(Context context, ArrayList<String> deviceIds) {
        Session.getSession().checkDeviceRomVersion(0, deviceIds, new QuietResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                EventBus.getDefault().post(result);
            }
        });
    }

    /** Updates the device's firmware; each step is posted as a {@link RomUpdate}. */
    public static void updateRom(Context context, RomCheckInfo romCheckInfo) {
        Device device = VelravikApplication.getDevice(romCheckInfo.getDeviceId());
        VelravikApplication.mContext.mUpdateManager.update(romCheckInfo, device.getConnection(),
                new RomUpdateManager.OnRomUpdateListener() {
                    @Override
                    public void onRomUpdate(RomUpdateInfo info) {
                        EventBus.getDefault().post(new RomUpdate(info));
                    }
                });
    }
}
