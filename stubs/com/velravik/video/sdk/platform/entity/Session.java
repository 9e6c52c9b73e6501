/*
 * Stand-in for the maker's SDK platform session (com.velravik.video.sdk.platform.entity.Session):
 * the platform server's calls, answered from the stand-in world (standin.json, see StandIn) on the
 * main looper. Failures come back with the codes of ERR_*, which the app's error tables name.
 */
package com.velravik.video.sdk.platform.entity;

import static com.velravik.video.sdk.StandIn.fail;
import static com.velravik.video.sdk.StandIn.succeed;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.velravik.video.comm.constant.PushMsgType;
import com.velravik.video.comm.entity.PushMsg;

import com.velravik.video.comm.entity.AppType;
import com.velravik.video.danapush.DanaPushManager;
import com.velravik.video.sdk.StandIn;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.cloud.storage.Billing;
import com.velravik.video.sdk.cloud.storage.constant.CloudState;
import com.velravik.video.sdk.cloud.storage.entity.CloudInfo;
import com.velravik.video.sdk.cloud.storage.entity.CloudStateInfo;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.ClientType;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.ProductType;
import com.velravik.video.sdk.platform.constant.SessionState;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.constant.ShareType;
import com.velravik.video.sdk.platform.constant.SystemMsgType;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.constant.VerifyType;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.CheckDeviceRomVersionResult;
import com.velravik.video.sdk.platform.result.GetClientVersionInfoResult;
import com.velravik.video.sdk.platform.result.GetAlarmMsgListResult;
import com.velravik.video.sdk.platform.result.GetAppManualUrlResult;
import com.velravik.video.sdk.platform.result.GetCountryCodesResult;
import com.velravik.video.sdk.platform.result.GetDeviceAddStateResult;
import com.velravik.video.sdk.platform.result.GetDeviceDetailInfoResult;
import com.velravik.video.sdk.platform.result.GetDeviceListResult;
import com.velravik.video.sdk.platform.result.GetDeviceShareListResult;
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
import java.util.HashSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Session {

    public static final int ERR_ACCOUNT_NOT_EXIST = 2001;
    public static final int ERR_WRONG_PASSWORD = 2002;
    public static final int ERR_NOT_SIGNED_IN = 2003;
    public static final int ERR_NO_DEVICE = 2004;
    public static final int ERR_NOT_OWNER = 2005;
    public static final int ERR_ADDED_BY_OTHER = 2006;
    public static final int ERR_ADDED_BY_ME = 2007;
    public static final int ERR_NO_CLIENT = 2008;
    public static final int ERR_SHARE_TO_SELF = 2100;
    public static final int ERR_ALREADY_SHARED = 2101;
    public static final int ERR_NOT_SHARED = 2102;
    public static final int ERR_NO_PUBLIC_SHARE = 2103;
    public static final int ERR_NO_MESSAGE = 2301;

    public static final String ACTION_SESSION_ERROR = "com.velravik.video.sdk.action.ACTION_SESSION_ERROR";
    public static final String EXTRA_SESSION_STATE = "com.velravik.video.sdk.extra.EXTRA_SESSION_STATE";
    /** How often the signed-in client asks the platform after its session and new messages. */
    public static final long HEARTBEAT_MILLIS = 5000;

    private static final String DEFAULT_VERSION = "1.0.0";
    private static final Session SESSION = new Session();

    private String account;
    private String token;
    /** The alarms there were at sign-in or at the last heartbeat: later ones are new. */
    private final Set<String> knownAlarms = new HashSet<>();
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            beat();
        }
    };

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
        knownAlarms.clear();
        newAlarms();
        StandIn.postDelayed(heartbeat, HEARTBEAT_MILLIS);
        succeed(handler, result);
    }

    /**
     * The client's heartbeat: a session that another sign-in has replaced in the world ends with
     * ACTION_SESSION_ERROR (FORCEDOFF); alarms that came since go to the push service.
     */
    private void beat() {
        if (account == null) {
            return;
        }
        JSONObject entry = StandIn.find("accounts", "account", account);
        if (entry == null || !token.equals(entry.optString("session"))) {
            account = null;
            token = null;
            Velravik.getContext().sendBroadcast(new Intent(ACTION_SESSION_ERROR)
                    .putExtra(EXTRA_SESSION_STATE, SessionState.FORCEDOFF));
            return;
        }
        DanaPushManager push = DanaPushManager.getInstance(account);
        for (PushMsg alarm : newAlarms()) {
            push.deliver(alarm);
        }
        StandIn.postDelayed(heartbeat, HEARTBEAT_MILLIS);
    }

    private List<PushMsg> newAlarms() {
        List<PushMsg> fresh = new ArrayList<>();
        JSONArray devices = StandIn.list("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            JSONArray alarms = device.optJSONArray("alarms");
            for (int j = 0; alarms != null && j < alarms.length(); j++) {
                if (knownAlarms.add(alarms.optJSONObject(j).optString("id"))) {
                    fresh.add(alarm(alarms.optJSONObject(j), device.optString("id")));
                }
            }
        }
        return fresh;
    }

    private static PushMsg alarm(JSONObject alarm, String deviceId) {
        return new PushMsg(alarm.optString("id"), deviceId, PushMsgType.valueOf(alarm.optString("type")),
                StandIn.time(alarm.optString("time")), alarm.optString("title"), alarm.optString("body"),
                alarm.optBoolean("record"), "", alarm.optBoolean("read"));
    }

    /**
     * The newest app client of the kind ("clients": per kind, `versionCode`, `versionName`, `url`,
     * `description`), when it is newer than the version the caller names (0 names none).
     */
    public static void getClientVersionInfo(int versionCode, String pushToken, ClientType type,
                                            PlatformResultHandler handler) {
        JSONObject client = StandIn.state().optJSONObject("clients") == null ? null
                : StandIn.state().optJSONObject("clients").optJSONObject(type.name());
        if (client == null || client.optInt("versionCode") <= versionCode) {
            fail(handler, new PlatformResult(PlatformCmd.getClientVersionInfo), ERR_NO_CLIENT);
            return;
        }
        succeed(handler, new GetClientVersionInfoResult(new ClientUpdateInfo(client.optInt("versionCode"),
                client.optString("versionName"), client.optString("url"), client.optString("description"))));
    }

    /** Ends the signed-in account's session. */
    public void logout(int msgId, PlatformResultHandler handler) {
        JSONObject entry = account == null ? null : StandIn.find("accounts", "account", account);
        if (entry != null && token.equals(entry.optString("session"))) {
            put(entry, "session", "");
            StandIn.save();
        }
        account = null;
        token = null;
        succeed(handler, new PlatformResult(PlatformCmd.logout));
    }

    /** The signed-in account's country ("country"), or the phone's. */
    public String getCountry() {
        JSONObject entry = account == null ? null : StandIn.find("accounts", "account", account);
        return entry != null && entry.has("country") ? entry.optString("country") : Locale.getDefault().getCountry();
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
            } else if (indexOf(sharedWith, account) >= 0) {
                getType = GetType.SHARE_WITH_ME;
            } else {
                continue;
            }
            list.add(device(entry, getType, shared));
        }
        succeed(handler, new GetDeviceListResult(list));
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

    /** Adds a device that no account holds to the signed-in account, under the given name. */
    public void addDevice(int msgId, String deviceId, String alias, PlatformResultHandler handler) {
        PlatformResult result = new PlatformResult(PlatformCmd.addDevice);
        JSONObject entry = StandIn.find("devices", "id", deviceId);
        if (account == null) {
            fail(handler, result, ERR_NOT_SIGNED_IN);
        } else if (entry == null) {
            fail(handler, result, ERR_NO_DEVICE);
        } else if (!entry.optString("owner").isEmpty()) {
            fail(handler, result, account.equals(entry.optString("owner")) ? ERR_ADDED_BY_ME : ERR_ADDED_BY_OTHER);
        } else {
            put(entry, "owner", account);
            put(entry, "alias", alias);
            StandIn.save();
            succeed(handler, result);
        }
    }

    /**
     * Each device's firmware against the newest one ("newestVersion"). Only a newer one is offered,
     * as a file the stand-in server keeps, "romSize" bytes long.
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
            boolean hasUpdate = newer(newest, current);
            infos.add(new RomCheckInfo(id, current, newest, hasUpdate,
                    hasUpdate ? romFile(newest, entry.optInt("romSize", 256 * 1024)) : null));
        }
        succeed(handler, new CheckDeviceRomVersionResult(infos));
    }

    /** Whether the dotted version is newer, compared number by number ("4.2.10" is newer than "4.2.9"). */
    private static boolean newer(String version, String than) {
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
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

    // Accounts: verification codes, register and passwords, nickname, country codes, app manual.

    public static final int ERR_ACCOUNT_EXISTS = 2201;
    public static final int ERR_WRONG_VERIFY_CODE = 2202;
    public static final int ERR_NO_APP_MANUAL = 2203;

    private static final String APP_MANUAL = "app_manual/index.html";
    private static final Random RANDOM = new Random();

    /**
     * "Sends" a code to a new account (register) or an existing one (find the password): the code
     * is written to the log and kept in "verifyCodes", where a later request for the same replaces it.
     */
    public static void getVerificationCode(short msgId, String user, String phoneCode, UserType userType,
                                           VerifyType verifyType, PlatformResultHandler handler) {
        PlatformResult result = new PlatformResult(PlatformCmd.getVerificationCode);
        int error = accountError(user, verifyType);
        if (error != 0) {
            fail(handler, result, error);
            return;
        }
        JSONObject sent = codeEntry(user, verifyType);
        if (sent == null) {
            sent = new JSONObject();
            StandIn.list("verifyCodes").put(sent);
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        put(sent, "account", user);
        put(sent, "type", verifyType.name());
        put(sent, "code", code);
        put(sent, "userType", userType.name());
        put(sent, "phoneCode", phoneCode == null ? "" : phoneCode);
        StandIn.save();
        Log.i("StandIn", "verification code for " + user + ": " + code);
        succeed(handler, result);
    }

    /** Compares a code with the one last sent to the account for that purpose. */
    public static void checkVerificationCode(short msgId, String user, VerifyType verifyType, String code,
                                             PlatformResultHandler handler) {
        PlatformResult result = new PlatformResult(PlatformCmd.checkVerificationCode);
        if (codeMatches(user, verifyType, code)) {
            succeed(handler, result);
        } else {
            fail(handler, result, ERR_WRONG_VERIFY_CODE);
        }
    }

    /** The phone form: the number names the code; its phone code (the app sends it empty) is not compared. */
    public static void checkVerificationCode(short msgId, String user, String phoneCode, VerifyType verifyType,
                                             String code, PlatformResultHandler handler) {
        checkVerificationCode(msgId, user, verifyType, code, handler);
    }

    /**
     * With the code sent for the purpose, sets the password: registering makes the account, finding
     * the password replaces it. The code is used up.
     */
    public static void setPassword(short msgId, String user, VerifyType verifyType, String code, String password,
                                   PlatformResultHandler handler) {
        PlatformResult result = new PlatformResult(PlatformCmd.setPassword);
        int error = accountError(user, verifyType);
        if (error == 0 && !codeMatches(user, verifyType, code)) {
            error = ERR_WRONG_VERIFY_CODE;
        }
        if (error != 0) {
            fail(handler, result, error);
            return;
        }
        JSONObject sent = codeEntry(user, verifyType);
        JSONObject entry = StandIn.find("accounts", "account", user);
        if (entry == null) {
            entry = new JSONObject();
            put(entry, "account", user);
            if (UserType.PHONE.name().equals(sent.optString("userType"))) {
                put(entry, "phone", user);
                put(entry, "phoneCode", sent.optString("phoneCode"));
            }
            StandIn.list("accounts").put(entry);
        }
        put(entry, "password", password);
        JSONArray codes = StandIn.list("verifyCodes");
        for (int i = 0; i < codes.length(); i++) {
            if (codes.opt(i) == sent) {
                codes.remove(i);
                break;
            }
        }
        StandIn.save();
        succeed(handler, result);
    }

    /** Changes the signed-in account's password, given the present one. */
    public void modifyPassword(int msgId, String oldPassword, String newPassword, PlatformResultHandler handler) {
        PlatformResult result = new PlatformResult(PlatformCmd.modifyPassword);
        JSONObject entry = account == null ? null : StandIn.find("accounts", "account", account);
        if (entry == null) {
            fail(handler, result, ERR_NOT_SIGNED_IN);
        } else if (!entry.optString("password").equals(oldPassword)) {
            fail(handler, result, ERR_WRONG_PASSWORD);
        } else {
            put(entry, "password", newPassword);
            StandIn.save();
            succeed(handler, result);
        }
    }

    /** Sets the signed-in account's nickname. */
    public void modifyUserAlias(int msgId, String alias, PlatformResultHandler handler) {
        PlatformResult result = new PlatformResult(PlatformCmd.modifyUserAlias);
        JSONObject entry = account == null ? null : StandIn.find("accounts", "account", account);
        if (entry == null) {
            fail(handler, result, ERR_NOT_SIGNED_IN);
        } else {
            put(entry, "nickname", alias);
            StandIn.save();
            succeed(handler, result);
        }
    }

    /** The countries and their phone codes that the platform serves ("countryCodes"). */
    public static void getCountryCodes(int msgId, PlatformResultHandler handler) {
        List<CountryCode> list = new ArrayList<>();
        JSONArray codes = StandIn.list("countryCodes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject entry = codes.optJSONObject(i);
            list.add(new CountryCode(entry.optString("country"), entry.optString("phone"), "", false));
        }
        succeed(handler, new GetCountryCodesResult(list));
    }

    /** The app's manual: the page that ships with the app, when it holds one. */
    public void getAppManualUrl(int msgId, AppType appType, String version, PlatformResultHandler handler) {
        try {
            Velravik.getContext().getAssets().open(APP_MANUAL).close();
            succeed(handler, new GetAppManualUrlResult("file:///android_asset/" + APP_MANUAL));
        } catch (IOException e) {
            fail(handler, new PlatformResult(PlatformCmd.getAppManualUrl), ERR_NO_APP_MANUAL);
        }
    }

    /** Registering needs a new account, finding the password an existing one: 0 when it fits. */
    private static int accountError(String user, VerifyType verifyType) {
        boolean exists = StandIn.find("accounts", "account", user) != null;
        if (verifyType == VerifyType.USER_REGIST_VERIFY) {
            return exists ? ERR_ACCOUNT_EXISTS : 0;
        }
        return exists ? 0 : ERR_ACCOUNT_NOT_EXIST;
    }

    private static JSONObject codeEntry(String user, VerifyType verifyType) {
        JSONArray codes = StandIn.list("verifyCodes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject entry = codes.optJSONObject(i);
            if (entry.optString("account").equals(user) && entry.optString("type").equals(verifyType.name())) {
                return entry;
            }
        }
        return null;
    }

    private static boolean codeMatches(String user, VerifyType verifyType, String code) {
        JSONObject sent = codeEntry(user, verifyType);
        return sent != null && sent.optString("code").equals(code);
    }

    /**
     * Shares the signed-in account's device with an account, or stops sharing it. Shares are the
     * accounts in the device's "sharedWith" list; the stand-in platform offers no public share.
     */
    public void shareDevice(int msgId, String deviceId, ShareActionType action, String toAccount,
                            PlatformResultHandler handler) {
        PlatformResult result = new PlatformResult(PlatformCmd.shareDevice, msgId);
        JSONObject entry = ownDevice(deviceId, result, handler);
        if (entry == null) {
            return;
        }
        JSONArray sharedWith = entry.optJSONArray("sharedWith");
        int index = indexOf(sharedWith, toAccount);
        switch (action) {
            case ADD_PRIVATE_SHARE:
                if (StandIn.find("accounts", "account", toAccount) == null) {
                    fail(handler, result, ERR_ACCOUNT_NOT_EXIST);
                    return;
                } else if (account.equals(toAccount)) {
                    fail(handler, result, ERR_SHARE_TO_SELF);
                    return;
                } else if (index >= 0) {
                    fail(handler, result, ERR_ALREADY_SHARED);
                    return;
                }
                put(entry, "sharedWith", (sharedWith == null ? new JSONArray() : sharedWith).put(toAccount));
                break;
            case CANCEL_SHARE:
                if (index < 0) {
                    fail(handler, result, ERR_NOT_SHARED);
                    return;
                }
                sharedWith.remove(index);
                break;
            case CANCEL_ALL_SHARE:
                put(entry, "sharedWith", new JSONArray());
                break;
            default:
                fail(handler, result, ERR_NO_PUBLIC_SHARE);
                return;
        }
        StandIn.save();
        succeed(handler, result);
    }

    /** The signed-in account stops receiving a device that is shared with it. */
    public void deleteDeviceShare(int msgId, String deviceId, PlatformResultHandler handler) {
        PlatformResult result = new PlatformResult(PlatformCmd.deleteDeviceShare, msgId);
        JSONObject entry = StandIn.find("devices", "id", deviceId);
        int index = entry == null ? -1 : indexOf(entry.optJSONArray("sharedWith"), account);
        if (account == null) {
            fail(handler, result, ERR_NOT_SIGNED_IN);
        } else if (entry == null) {
            fail(handler, result, ERR_NO_DEVICE);
        } else if (index < 0) {
            fail(handler, result, ERR_NOT_SHARED);
        } else {
            entry.optJSONArray("sharedWith").remove(index);
            StandIn.save();
            succeed(handler, result);
        }
    }

    /** One page (from 1) of the accounts that the signed-in account's device is shared with. */
    public void getDeviceShareList(int msgId, String deviceId, int page, int size, PlatformResultHandler handler) {
        PlatformResult result = new PlatformResult(PlatformCmd.getDeviceShareList, msgId);
        JSONObject entry = ownDevice(deviceId, result, handler);
        if (entry == null) {
            return;
        }
        JSONArray sharedWith = entry.optJSONArray("sharedWith");
        List<String> accounts = new ArrayList<>();
        for (int i = (page - 1) * size; sharedWith != null && i < sharedWith.length() && i < page * size; i++) {
            accounts.add(sharedWith.optString(i));
        }
        succeed(handler, new GetDeviceShareListResult(msgId, deviceId, accounts));
    }

    /** The device's entry when the signed-in account owns it; otherwise the failure is answered. */
    private JSONObject ownDevice(String deviceId, PlatformResult result, PlatformResultHandler handler) {
        JSONObject entry = StandIn.find("devices", "id", deviceId);
        if (account == null) {
            fail(handler, result, ERR_NOT_SIGNED_IN);
        } else if (entry == null) {
            fail(handler, result, ERR_NO_DEVICE);
        } else if (!account.equals(entry.optString("owner"))) {
            fail(handler, result, ERR_NOT_OWNER);
        } else {
            return entry;
        }
        return null;
    }

    private static int indexOf(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optString(i).equals(value)) {
                return i;
            }
        }
        return -1;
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
        } else if (!account.equals(device.optString("owner")) && indexOf(device.optJSONArray("sharedWith"), account) < 0) {
            fail(handler, failed, ERR_NOT_OWNER);
        } else {
            List<PushMsg> alarms = new ArrayList<>();
            JSONArray list = device.optJSONArray("alarms");
            for (int i = 0; list != null && i < list.length(); i++) {
                alarms.add(alarm(list.optJSONObject(i), deviceId));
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
}
