/*
 * Selects devices from the preloaded list in VelravikApplication.preLoadDevice by type group and
 * returns them either as the app's Device list or as a list typed to the SDK Device, which the app
 * Device extends. The same three groups (IPC, the seven regular DVR/NVR types and the two
 * irregular types) appear both in the list getters and in getDeviceClassification, so the two stay
 * consistent only if they are edited together. The sorting, ID, membership and thumbnail-path
 * helpers work on lists such as those the getters return. None of these helpers copies a device,
 * and the getters never sort.
 */
package com.sybenix.video.pad;

import android.content.Context;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers over the devices preloaded in VelravikApplication, in two parallel forms: the app's Device
 * and the SDK Device it extends.
 */
public class DeviceUtils {

    /**
     * Sorts in place, so the caller's own list is reordered. An ONLINE device goes before an
     * OFFLINE one, and any other pair of online states falls through to the next test. Next,
     * devices with isMyDevice true go first, and last the device IDs are compared ignoring case,
     * so both IDs must be non-null. Example: {offline, mine, "a1"} against {online, not mine,
     * "b2"} puts b2 first; two online devices "Cam2" and "cam1", neither mine, put cam1 first.
     */
    public static void sortWrapDeviceList(List<Device> deviceList) {
        if (hasElement(deviceList)) {
            // 按分组内在线在前顺序排列
            Collections.sort(deviceList, new Comparator<Device>() {
                @Override
                public int compare(Device lhs, Device rhs) {
                    return (lhs.getOnlineType() == OnlineType.ONLINE
                            && rhs.getOnlineType() == OnlineType.OFFLINE) ? -1
                            : (lhs.getOnlineType() == OnlineType.OFFLINE
                            && rhs.getOnlineType() == OnlineType.ONLINE) ? 1
                            : (lhs.isMyDevice() && !rhs.isMyDevice()) ? -1
                            : (!lhs.isMyDevice() && rhs.isMyDevice()) ? 1
                            : lhs.getDeviceId().compareToIgnoreCase(rhs.getDeviceId());
                }
            });
        }
    }

    /**
     * Uses the same ordering as sortWrapDeviceList, over SDK devices, so the two comparators must
     * change together to keep both forms of a list in the same order.
     */
    public static void sortSdkDeviceList(List<com.velravik.video.sdk.platform.entity.Device> deviceList) {
        if (hasElement(deviceList)) {
            // 按分组内在线在前顺序排列
            Collections.sort(deviceList, new Comparator<com.velravik.video.sdk.platform.entity.Device>() {
                @Override
                public int compare(com.velravik.video.sdk.platform.entity.Device lhs, com.velravik.video.sdk.platform.entity.Device rhs) {
                    return (lhs.getOnlineType() == OnlineType.ONLINE
                            && rhs.getOnlineType() == OnlineType.OFFLINE) ? -1
                            : (lhs.getOnlineType() == OnlineType.OFFLINE
                            && rhs.getOnlineType() == OnlineType.ONLINE) ? 1
                            : (lhs.isMyDevice() && !rhs.isMyDevice()) ? -1
                            : (!lhs.isMyDevice() && rhs.isMyDevice()) ? 1
                            : lhs.getDeviceId().compareToIgnoreCase(rhs.getDeviceId());
                }
            });
        }
    }

    /**
     * 获取所有设备<设备ID，封面路径>键值对
     */
    public static Map<String, String> getDeviceThumbPaths(Context context, List<com.velravik.video.sdk.platform.entity.Device> deviceList) {
        // A null or empty list gives null rather than an empty map, so callers must check for
        // null.
        if (!hasElement(deviceList)) {
            return null;
        } else {
            // The account name is read once and used for every path, so all thumbnail paths are
            // built under the current account.
            String account = GlobalPrefs.getPreferences(context).getCurrentAccName();
            Map<String, String> deviceId2ThumbPath = new HashMap<>();
            for (com.velravik.video.sdk.platform.entity.Device device : deviceList) {
                // Keys are case-sensitive here, unlike in containsDevice; a repeated ID just
                // overwrites its entry with the same path.
                deviceId2ThumbPath.put(
                        device.getDeviceId(),
                        FileUtils.getDeviceThumbAbsolutePath(account, device.getDeviceId())
                );
            }
            return deviceId2ThumbPath;
        }
    }

    /**
     * 获取所有IPC
     */
    public static List<Device> getWrapIpcList() {
        // The result is unsorted and keeps the order of preLoadDevice.
        return getWrapDeviceList(Arrays.asList(DeviceType.IPC));
    }
    public static List<com.velravik.video.sdk.platform.entity.Device> getSdkIpcList() {
        return getSdkDeviceList(Arrays.asList(DeviceType.IPC));
    }

    /**
     * 获取所有NVR_DVR
     */
    public static List<Device> getWrapDvrNvrList() {
        // Covers only the seven regular DVR/NVR types; the irregular ones come from
        // getWrapIrregularList, and both groups together from getWrapAllDvrNvrList.
        return getWrapDeviceList(Arrays.asList(
                        DeviceType.DVR,
                        DeviceType.DVR_1,
                        DeviceType.DVR_2,
                        DeviceType.NVR,
                        DeviceType.NVR_1,
                        DeviceType.NVR_2,
                        DeviceType.NVR_DANA
                )
        );
    }
    public static List<com.velravik.video.sdk.platform.entity.Device> getSdkDvrNvrList() {
        return getSdkDeviceList(Arrays.asList(
                        DeviceType.DVR,
                        DeviceType.DVR_1,
                        DeviceType.DVR_2,
                        DeviceType.NVR,
                        DeviceType.NVR_1,
                        DeviceType.NVR_2,
                        DeviceType.NVR_DANA
                )
        );
    }

    /**
     * 获取所有NVR_DVR_IRREGULAR
     */
    public static List<Device> getWrapIrregularList() {
        return getWrapDeviceList(Arrays.asList(
                DeviceType.DVR_IRREGULAR,
                DeviceType.NVR_IRREGULAR
        ));
    }
    public static List<com.velravik.video.sdk.platform.entity.Device> getSdkIrregularList() {
        return getSdkDeviceList(Arrays.asList(
                DeviceType.DVR_IRREGULAR,
                DeviceType.NVR_IRREGULAR
        ));
    }

    /**
     * 获取所有DVR或NVR
     */
    public static List<Device> getWrapAllDvrNvrList() {
        return getWrapDeviceList(
                Arrays.asList(
                        DeviceType.DVR,
                        DeviceType.DVR_1,
                        DeviceType.DVR_2,
                        DeviceType.NVR,
                        DeviceType.NVR_1,
                        DeviceType.NVR_2,
                        DeviceType.NVR_DANA,
                        DeviceType.DVR_IRREGULAR,
                        DeviceType.NVR_IRREGULAR
                )
        );
    }
    public static List<com.velravik.video.sdk.platform.entity.Device> getSdkAllDvrNvrList() {
        return getSdkDeviceList(
                Arrays.asList(
                        DeviceType.DVR,
                        DeviceType.DVR_1,
                        DeviceType.DVR_2,
                        DeviceType.NVR,
                        DeviceType.NVR_1,
                        DeviceType.NVR_2,
                        DeviceType.NVR_DANA,
                        DeviceType.DVR_IRREGULAR,
                        DeviceType.NVR_IRREGULAR
                )
        );
    }

    /**
     * 从预装入的设备中筛选出指定类型的设备
     */
    public static List<Device> getWrapDeviceList(List<DeviceType> deviceTypeList) {
        // Builds a new list on every call and never returns null. It holds the same Device objects
        // as preLoadDevice, so a change to an element is also seen through the preloaded list.
        List<Device> deviceList = new ArrayList<>();

        if (hasElement(VelravikApplication.preLoadDevice)) {
            for (Device device : VelravikApplication.preLoadDevice) {
                // Null entries are skipped and the order follows preLoadDevice; an empty type list
                // matches nothing and gives an empty result.
                if (device != null && deviceTypeList.contains(device.getDeviceType())) {
                    deviceList.add(device);
                }
            }
        }
        return deviceList;
    }
    public static List<com.velravik.video.sdk.platform.entity.Device> getSdkDeviceList(List<DeviceType> deviceTypeList) {
        List<com.velravik.video.sdk.platform.entity.Device> deviceList = new ArrayList<>();

        if (hasElement(VelravikApplication.preLoadDevice)) {
            // Iterates as the app Device and adds to the SDK-typed list, which compiles because
            // the app Device extends it; the elements are the same objects, not converted copies.
            for (Device device : VelravikApplication.preLoadDevice) {
                if (device != null && deviceTypeList.contains(device.getDeviceType())) {
                    deviceList.add(device);
                }
            }
        }
        return deviceList;
    }

    /**
     * Uses the same three groups as the list getters. A type in none of them, or a null type,
     * returns null instead of a default, so callers must handle null. The lists are rebuilt on
     * each call. Example: NVR_1 is not in ipcList but is in dvrNvrList, so it gives
     * NORMAL_DVR_NVR; NVR_IRREGULAR falls through to IRREGULAR_DVR_NVR.
     */
    public static DeviceClassification getDeviceClassification(DeviceType deviceType) {
        List<DeviceType> ipcList = Arrays.asList(
                DeviceType.IPC
        );
        List<DeviceType> dvrNvrList = Arrays.asList(
                DeviceType.DVR,
                DeviceType.DVR_1,
                DeviceType.DVR_2,
                DeviceType.NVR,
                DeviceType.NVR_1,
                DeviceType.NVR_2,
                DeviceType.NVR_DANA
        );
        List<DeviceType> irregularList = Arrays.asList(
                DeviceType.DVR_IRREGULAR,
                DeviceType.NVR_IRREGULAR
        );

        return ipcList.contains(deviceType) ? DeviceClassification.IPC
                : dvrNvrList.contains(deviceType) ? DeviceClassification.NORMAL_DVR_NVR
                : irregularList.contains(deviceType) ? DeviceClassification.IRREGULAR_DVR_NVR
                : null;
    }

    /**
     * Matches by device ID ignoring case, not by object identity, so "AB12" in the list matches a
     * device with ID "ab12". It returns false for a null or empty list or a null device, and list
     * elements and their IDs must be non-null.
     */
    public static boolean containsDevice(List<Device> deviceList, Device device) {
        if (deviceList == null || deviceList.size() == 0 || device == null) {
            return false;
        }
        for (Device listDevice : deviceList) {
            if (listDevice.getDeviceId().equalsIgnoreCase(device.getDeviceId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The wildcard accepts lists of either Device type. Order and duplicates are kept, and a null
     * or empty input gives a new empty list, never null.
     */
    public static List<String> getDeviceIdList(List<? extends com.velravik.video.sdk.platform.entity.Device> deviceList) {
        List<String> deviceIdList = new ArrayList<>();
        if (hasElement(deviceList)) {
            for (com.velravik.video.sdk.platform.entity.Device device : deviceList) {
                deviceIdList.add(device.getDeviceId());
            }
        }
        return deviceIdList;
    }

    /**
     * True only for a non-null list with at least one element; most of the guards in this class
     * use it.
     */
    public static boolean hasElement(List<?> list) {
        return list != null && list.size() != 0;
    }
}
