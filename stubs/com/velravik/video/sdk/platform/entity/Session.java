/*
 * Stand-in for the maker's SDK platform session (com.velravik.video.sdk.platform.entity.Session):
 * the platform server's calls, answered from the stand-in world (standin.json, see StandIn) on the
 * main looper. Failures come back with the codes of ERR_*, which the app's error tables name.
 */
package com.velravik.video.sdk.platform.entity;

import com.velravik.video.sdk.StandIn;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceAddStateResult;
import com.velravik.video.sdk.platform.result.GetDeviceOtherInfoResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

    public static final int ERR_ACCOUNT_NOT_EXIST = 2001;
    public static final int ERR_WRONG_PASSWORD = 2002;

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
