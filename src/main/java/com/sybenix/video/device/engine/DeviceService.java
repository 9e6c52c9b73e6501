/*
 * Holds one process-wide instance. Most methods hand their arguments to the SDK Session or to a
 * device Connection. Local discovery is a chain of callbacks. LanSearch finds ids, the session
 * reports their add states, and then their other info. putLocalDevices merges both into the
 * caller's map, stamps a version and posts the map. Static helpers build snapshot paths and timer
 * text.
 */
package com.sybenix.video.device.engine;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.entities.SuperDevice;
import com.sybenix.video.util.QuietResultHandler;
import com.velravik.video.sdk.device.LanSearch;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.device.entity.AirLink;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.entity.TimeInfo;
import com.velravik.video.sdk.device.entity.WifiInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.entity.DeviceAddState;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.platform.entity.DeviceOtherInfo;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceAddStateResult;
import com.velravik.video.sdk.platform.result.GetDeviceOtherInfoResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The app's calls to the SDK about devices.
 */
public class DeviceService {

    private static DeviceService sInstance;

    private final Context mContext;

    private DeviceService(Context context) {
        // Only the application context is kept, so the long-lived instance holds no activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two first callers on different threads cannot build two instances; the
     * context of the first call is the one kept.
     */
    public static synchronized DeviceService getDeviceService(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceService(context);
        }
        return sInstance;
    }

    /**
     * Searches the LAN, then asks the platform who holds each device found and what it is. The map
     * is brought up to date (devices no longer found leave it) and posted on EventBus.
     */
    public void getLocalDeviceList(final Map<String, SuperDevice> superDeviceMap) {
        LanSearch.search(new LanSearch.OnSearchListener() {
            @Override
            public void onFound(final List<String> deviceIds) {
                // The later steps run only from success callbacks, so a failed lookup at either
                // stage leaves the map untouched and posts nothing.
                Session.getSession().getDeviceAddState(0, deviceIds, new QuietResultHandler() {
                    @Override
                    public void onSuccess(PlatformResult result) {
                        final List<DeviceAddState> states = ((GetDeviceAddStateResult) result).getDeviceState();
                        getDeviceOtherInfo(deviceIds, new QuietResultHandler() {
                            @Override
                            public void onSuccess(PlatformResult result) {
                                putLocalDevices(superDeviceMap, states,
                                        ((GetDeviceOtherInfoResult) result).getDeviceOtherInfos());
                            }
                        });
                    }
                });
            }
        });
    }

    private void putLocalDevices(Map<String, SuperDevice> superDeviceMap, List<DeviceAddState> states,
                                 List<DeviceOtherInfo> infos) {
        // Every device in this reply gets the same new version, so any entry still holding an
        // older one was not found in this search.
        long version = VelravikApplication.superDeviceUpdateVersion.incrementAndGet();
        for (DeviceAddState state : states) {
            SuperDevice device = superDeviceMap.get(state.getDeviceId());
            if (device == null) {
                // A device seen for the first time gets a new entry keyed by its id; an existing
                // one is updated in place.
                device = new SuperDevice(state.getDeviceId());
                superDeviceMap.put(state.getDeviceId(), device);
            }
            device.setDeviceAddState(state);
            device.setDeviceUpdateVersion(version);
            // Other info is matched by device id. With no match the device keeps any info it had;
            // with several matches the last one wins.
            for (DeviceOtherInfo info : infos) {
                if (info.getDeviceId().equals(state.getDeviceId())) {
                    device.setDeviceOtherInfo(info);
                }
            }
        }
        VelravikApplication.syncSurperDeviceVersion();
        // The whole map is the event, posted after the version sync.
        EventBus.getDefault().post(superDeviceMap);
    }

    public void getDeviceOtherInfo(List<String> deviceIds, PlatformResultHandler handler) {
        Session.getSession().getDeviceOtherInfo(0, deviceIds, handler);
    }

    /** The name of the Wi-Fi the phone is on, without quotes, or null when it is on none. */
    public String getWifiName() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
        // A network id of -1 means no configured network is connected, which also returns null.
        if (info == null || info.getSSID() == null || info.getNetworkId() == -1) {
            return null;
        }
        // Every double quote is removed, not just the surrounding pair, so a name containing one
        // loses it too.
        return info.getSSID().replace("\"", "");
    }

    public void addDevice(String deviceId, String alias, PlatformResultHandler handler) {
        Session.getSession().addDevice(0, deviceId, alias, handler);
    }

    public void getDeviceAddState(ArrayList<String> deviceIds, PlatformResultHandler handler) {
        Session.getSession().getDeviceAddState(0, deviceIds, handler);
    }

    /** Sends the Wi-Fi name and password to the devices waiting for a network. */
    public void startAirLink(String deviceId, String ssid, String password, WifiEnctype enctype, long durationMillis,
                             AirLink.OnReceiveAirLinkListener listener) {
        AirLink.start(ssid, password, enctype, durationMillis, listener);
    }

    public void getTimeInfo(Connection connection, int channel, DeviceResultHandler handler) {
        connection.getTimeInfo(0, channel, handler);
    }

    public void setTimeInfo(Connection connection, int channel, TimeInfo timeInfo, DeviceResultHandler handler) {
        connection.setTimeInfo(0, channel, timeInfo, handler);
    }

    public void getWifiInfo(Connection connection, int channel, DeviceResultHandler handler) {
        connection.getWifiInfo(0, channel, handler);
    }

    public void getWifiList(Connection connection, int channel, DeviceResultHandler handler) {
        connection.getWifiList(0, channel, handler);
    }

    public void setWifiInfo(Connection connection, int channel, WifiInfo wifiInfo, DeviceResultHandler handler) {
        connection.setWifiInfo(0, channel, wifiInfo, handler);
    }

    /** A new snapshot of the device in the folder: alias_chNN_yyyyMMdd_HHmmss.png. */
    public static String getSavedScreenShotPath(File dir, Device device) {
        // For alias "Door" on channel 3 this gives Door_ch03_, then the local date and time, then
        // .png. Channels above 99 print more than two digits, and the alias goes into the name as
        // it is. Locale.US keeps the digits ASCII whatever the phone's locale.
        return new File(dir, device.getAlias() + String.format(Locale.US, "_ch%02d_", device.getChannelNum())
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png").getPath();
    }

    /** Seconds as hh:mm:ss, such as 01:02:05 for 3725. */
    public String formatTimerTime(int seconds) {
        // Hours do not wrap at 24: 90061 gives 90061/3600 = 25, a remainder of 61 gives 1 minute
        // and 1 second, so the result is 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
