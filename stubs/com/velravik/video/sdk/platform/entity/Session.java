/*
 * Stand-in for the maker's SDK platform session (com.velravik.video.sdk.platform.entity.Session):
 * the platform server's calls, answered from the stand-in world (standin.json, see StandIn) on the
 * main looper. Failures come back with the codes of ERR_*, which the app's error tables name.
 */
package com.velravik.video.sdk.platform.entity;

import android.net.Uri;

import com.velravik.video.comm.constant.PushMsgType;
import com.velravik.video.comm.entity.PushMsg;
import com.velravik.video.sdk.StandIn;
import com.velravik.video.sdk.cloud.storage.Billing;
import com.velravik.video.sdk.cloud.storage.constant.CloudState;
import com.velravik.video.sdk.cloud.storage.entity.CloudInfo;
import com.velravik.video.sdk.cloud.storage.entity.CloudStateInfo;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.ProductType;
import com.velravik.video.sdk.platform.constant.ShareType;
import com.velravik.video.sdk.platform.constant.SystemMsgType;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.CheckDeviceRomVersionResult;
import com.velravik.video.sdk.platform.result.GetAlarmMsgListResult;
import com.velravik.video.sdk.platform.result.GetDeviceAddStateResult;
import com.velravik.video.sdk.platform.result.GetDeviceDetailInfoResult;
import com.velravik.video.sdk.platform.result.GetDeviceListResult;
import com.velravik.video.sdk.platform.result.GetUserInfoResult;
import com.velravik.video.sdk.platform.result.GetUserInfosResult;
import com.velravik.video.sdk.platform.result.GetDeviceOtherInfoResult;
import com.velravik.video.sdk.platform.result.GetSystemMsgListResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class Session {

    public static final int ERR_ACCOUNT_NOT_EXIST = 2001;
    public static final int ERR_WRONG_PASSWORD = 2002;
    public static final int ERR_NOT_SIGNED_IN = 2003;
    public static final int ERR_NO_DEVICE = 2004;
    public static final int ERR_NOT_OWNER = 2005;
    public static final int ERR_NO_MESSAGE = 2301;

    private static final String DEFAULT_VERSION = "1.0.0";
    private static final Session SESSION = new Session();

    private String account;
    private String token;

    public static Session getSession() {
        return SESSION;
    }

    /** Signs in: the account's session in the world becomes this client's. */
    public void login(int msgId, String account, String password, PlatformResultHandler handler) {
        PlatformResult result = new PlatformResult(PlatformCmd.login);
        JSONObject entry = StandIn.find("accounts", "account", account);
        if (entry == null) {
            fail(handler, result, ERR_ACCOUNT_NOT_EXIST);
            return;
        }
        if (!entry.optString("password").equals(password)) {
            fail(handler, result, ERR_WRONG_PASSWORD);
            return;
        }
        this.account = account;
        this.token = UUID.randomUUID().toString();
        put(entry, "session", token);
        StandIn.save();
        succeed(handler, result);
    }

    /** The signed-in account's devices: its own, and those others share with it. */
    public void getDeviceList(int msgId, PlatformResultHandler handler) {
        if (account == null) {
            fail(handler, new PlatformResult(PlatformCmd.getDeviceList), ERR_NOT_SIGNED_IN);
            return;
        }
        List<Device> list = new ArrayList<>();
        JSONArray devices = StandIn.list("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject entry = devices.optJSONObject(i);
            String owner = entry.optString("owner");
            JSONArray sharedWith = entry.optJSONArray("sharedWith");
            boolean shared = sharedWith != null && sharedWith.length() > 0;
            GetType getType;
            if (owner.equals(account)) {
                getType = shared ? GetType.SHARE_WITH_OTHERS : GetType.MY_DEVICE;
            } else if (contains(sharedWith, account)) {
                getType = GetType.SHARE_WITH_ME;
            } else {
                continue;
            }
            list.add(device(entry, getType, shared));
        }
        succeed(handler, new GetDeviceListResult(list));
    }

    private static boolean contains(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static Device device(JSONObject entry, GetType getType, boolean shared) {
        Device device = new Device();
        DeviceType type = DeviceType.valueOf(entry.optString("type", DeviceType.IPC.name()));
        device.setDeviceId(entry.optString("id"));
        device.setSn(entry.optString("id"));
        device.setAlias(entry.optString("alias"));
        device.setDeviceType(type);
        device.setChannelNum(entry.optInt("channels", type.getNum()));
        device.setOnlineType(entry.optBoolean("online") ? OnlineType.ONLINE : OnlineType.OFFLINE);
        device.setGetType(getType);
        device.setShareType(shared ? ShareType.PRIVATE : ShareType.NONE);
        String owner = entry.optString("owner");
        JSONObject ownerEntry = StandIn.find("accounts", "account", owner);
        device.setOwnerAccount(owner);
        device.setOwnerAlias(ownerEntry == null ? owner : ownerEntry.optString("nickname", owner));
        device.setProductType(type == DeviceType.IPC || type == DeviceType.DOOR_BELL ? ProductType.CAMERA
                : ProductType.RECORDER);
        device.setApiVersion(entry.optString("version", DEFAULT_VERSION));
        // Cloud storage is bought: the billing stand-in answers what was paid for the device.
        CloudInfo service = Billing.serviceOf(device.getDeviceId());
        device.setCloudInfo(service);
        device.setCloudStateInfo(new CloudStateInfo(service == null ? CloudState.NOT_OPEN : CloudState.OPENED));
        return device;
    }

    public void getDeviceDetailInfo(int msgId, String deviceId, PlatformResultHandler handler) {
        JSONObject entry = StandIn.find("devices", "id", deviceId);
        if (entry == null) {
            fail(handler, new PlatformResult(PlatformCmd.getDeviceDetailInfo), ERR_NO_DEVICE);
            return;
        }
        succeed(handler, new GetDeviceDetailInfoResult(new DeviceDetailInfo(entry.optString("alias"),
                entry.optString("owner"))));
    }

    /** Renames a device; only its owner may. */
    public void setDeviceAlias(int msgId, String deviceId, String alias, PlatformResultHandler handler) {
        PlatformResult result = new PlatformResult(PlatformCmd.setDeviceAlias);
        JSONObject entry = StandIn.find("devices", "id", deviceId);
        if (entry == null) {
            fail(handler, result, ERR_NO_DEVICE);
        } else if (account == null || !account.equals(entry.optString("owner"))) {
            fail(handler, result, ERR_NOT_OWNER);
        } else {
            put(entry, "alias", alias);
            StandIn.save();
            succeed(handler, result);
        }
    }

    /**
     * Each device's firmware against the newest one ("newestVersion"). A newer one is offered as a
     * file the stand-in server keeps, "romSize" bytes long.
     */
    public void checkDeviceRomVersion(int msgId, List<String> deviceIds, PlatformResultHandler handler) {
        List<RomCheckInfo> infos = new ArrayList<>();
        for (String id : deviceIds) {
            JSONObject entry = StandIn.find("devices", "id", id);
            if (entry == null) {
                continue;
            }
            String current = entry.optString("version", DEFAULT_VERSION);
            String newest = entry.optString("newestVersion", current);
            boolean hasUpdate = !newest.equals(current);
            infos.add(new RomCheckInfo(id, current, newest, hasUpdate,
                    hasUpdate ? romFile(newest, entry.optInt("romSize", 256 * 1024)) : null));
        }
        succeed(handler, new CheckDeviceRomVersionResult(infos));
    }

    private static String romFile(String version, int size) {
        File file = new File(StandIn.file().getParentFile(), "standin_roms/" + version + ".bin");
        if (file.length() != size) {
            file.getParentFile().mkdirs();
            byte[] data = new byte[size];
            byte[] name = version.getBytes();
            for (int i = 0; i < size; i++) {
                data[i] = name[i % name.length];
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return Uri.fromFile(file).toString();
    }

    /** The public profile of an account: its nickname ("nickname"), photo ("photoUrl") and phone. */
    public static void getUserInfo(int msgId, String account, PlatformResultHandler handler) {
        JSONObject entry = StandIn.find("accounts", "account", account);
        if (entry == null) {
            fail(handler, new PlatformResult(PlatformCmd.getUserInfo), ERR_ACCOUNT_NOT_EXIST);
            return;
        }
        succeed(handler, new GetUserInfoResult(userInfo(entry)));
    }

    /** The profiles of the accounts that exist, in the order asked. */
    public static void getUserInfos(int msgId, List<String> accounts, Object unused, PlatformResultHandler handler) {
        ArrayList<UserInfo> infos = new ArrayList<>();
        for (String account : accounts) {
            JSONObject entry = StandIn.find("accounts", "account", account);
            if (entry != null) {
                infos.add(userInfo(entry));
            }
        }
        succeed(handler, new GetUserInfosResult(infos));
    }

    private static UserInfo userInfo(JSONObject entry) {
        return new UserInfo(entry.optString("account"), entry.optString("nickname"), entry.optString("photoUrl"),
                entry.optString("phone"));
    }

    public void getDeviceAddState(int msgId, List<String> deviceIds, PlatformResultHandler handler) {
        List<DeviceAddState> states = new ArrayList<>();
        for (String id : deviceIds) {
            JSONObject device = StandIn.find("devices", "id", id);
            if (device == null) {
                continue;
            }
            String owner = device.optString("owner");
            AddType addType = owner.isEmpty() ? AddType.NO_ADDED
                    : owner.equals(account) ? AddType.ADDED_BY_ME : AddType.ADDED_BY_OTHER;
            states.add(new DeviceAddState(id, owner, addType,
                    device.optBoolean("online") ? OnlineType.ONLINE : OnlineType.OFFLINE));
        }
        succeed(handler, new GetDeviceAddStateResult(states));
    }

    public void getDeviceOtherInfo(int msgId, List<String> deviceIds, PlatformResultHandler handler) {
        List<DeviceOtherInfo> infos = new ArrayList<>();
        for (String id : deviceIds) {
            JSONObject device = StandIn.find("devices", "id", id);
            if (device != null) {
                infos.add(new DeviceOtherInfo(id, device.optString("productCode"), device.optString("facName"),
                        device.optString("photoPath")));
            }
        }
        succeed(handler, new GetDeviceOtherInfoResult(infos));
    }

    /** The signed-in account's country ("country" of its entry), or "" when it has none. */
    public String getCountry() {
        JSONObject entry = account == null ? null : StandIn.find("accounts", "account", account);
        return entry == null ? "" : entry.optString("country");
    }

    /*
     * Messages: each device's alarms ("alarms": id, time, type, record, read) and each account's
     * system messages ("systemMsgs": id, type, device, from, time, read), newest first, a page at a
     * time (pages count from 1).
     */

    /** The alarms of a device the account holds or is shared. */
    public void getAlarmMsgList(int msgId, String deviceId, int page, int size, PlatformResultHandler handler) {
        JSONObject device = StandIn.find("devices", "id", deviceId);
        PlatformResult failed = new PlatformResult(PlatformCmd.getAlarmMsgList, msgId);
        if (account == null) {
            fail(handler, failed, ERR_NOT_SIGNED_IN);
        } else if (device == null) {
            fail(handler, failed, ERR_NO_DEVICE);
        } else if (!account.equals(device.optString("owner")) && !contains(device.optJSONArray("sharedWith"), account)) {
            fail(handler, failed, ERR_NOT_OWNER);
        } else {
            List<PushMsg> alarms = new ArrayList<>();
            JSONArray list = device.optJSONArray("alarms");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject alarm = list.optJSONObject(i);
                alarms.add(new PushMsg(alarm.optString("id"), deviceId, PushMsgType.valueOf(alarm.optString("type")),
                        StandIn.time(alarm.optString("time")), alarm.optString("title"), alarm.optString("body"),
                        alarm.optBoolean("record"), "", alarm.optBoolean("read")));
            }
            Collections.sort(alarms, new Comparator<PushMsg>() {
                @Override
                public int compare(PushMsg a, PushMsg b) {
                    return Long.compare(Long.parseLong(b.getCreateTime()), Long.parseLong(a.getCreateTime()));
                }
            });
            succeed(handler, new GetAlarmMsgListResult(page(alarms, page, size)));
        }
    }

    /** The signed-in account's system messages: devices shared with it, and shares ended. */
    public void getSystemMsgList(int msgId, Object unused, int page, int size, PlatformResultHandler handler) {
        JSONObject entry = account == null ? null : StandIn.find("accounts", "account", account);
        if (entry == null) {
            fail(handler, new PlatformResult(PlatformCmd.getSystemMsgList, msgId), ERR_NOT_SIGNED_IN);
            return;
        }
        List<SystemMsg> messages = new ArrayList<>();
        JSONArray list = entry.optJSONArray("systemMsgs");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject message = list.optJSONObject(i);
            String deviceId = message.optString("device");
            JSONObject device = StandIn.find("devices", "id", deviceId);
            String alias = device == null || device.optString("alias").isEmpty() ? deviceId : device.optString("alias");
            messages.add(new SystemMsg(message.optString("id"), SystemMsgType.valueOf(message.optString("type")), deviceId,
                    StandIn.time(message.optString("time")), new ShareMsg(alias, message.optString("from")),
                    message.optBoolean("read")));
        }
        Collections.sort(messages, new Comparator<SystemMsg>() {
            @Override
            public int compare(SystemMsg a, SystemMsg b) {
                return Long.compare(b.getCreateTime(), a.getCreateTime());
            }
        });
        succeed(handler, new GetSystemMsgListResult(page(messages, page, size)));
    }

    /** Marks one of the account's system messages, or an alarm of a device, read. */
    public void setPushMsgRead(int msgId, String pushMsgId, PlatformResultHandler handler) {
        JSONObject entry = account == null ? null : StandIn.find("accounts", "account", account);
        JSONObject message = entry == null ? null : find(entry.optJSONArray("systemMsgs"), pushMsgId);
        JSONArray devices = StandIn.list("devices");
        for (int i = 0; message == null && i < devices.length(); i++) {
            message = find(devices.optJSONObject(i).optJSONArray("alarms"), pushMsgId);
        }
        PlatformResult result = new PlatformResult(PlatformCmd.setPushMsgRead, msgId);
        if (message == null) {
            fail(handler, result, ERR_NO_MESSAGE);
            return;
        }
        put(message, "read", true);
        StandIn.save();
        succeed(handler, result);
    }

    private static JSONObject find(JSONArray list, String id) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optString("id").equals(id)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static void put(JSONObject entry, String field, Object value) {
        try {
            entry.put(field, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void succeed(final PlatformResultHandler handler, final PlatformResult result) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(result);
            }
        });
    }

    private static void fail(final PlatformResultHandler handler, final PlatformResult result, final int code) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                handler.onCommandExecFailure(result, code);
            }
        });
    }
}
