/*
 * Stand-in for the maker's push service client (com.velravik.video.danapush.DanaPushManager):
 * it keeps each account's subscribed device ids, and delivers a message of a subscribed device
 * as the SDK's broadcast ACTION_PUSH with EXTRA_PUSH_MSG.
 */
package com.velravik.video.danapush;

import android.content.Intent;

import com.velravik.video.comm.entity.PushMsg;
import com.velravik.video.sdk.Velravik;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DanaPushManager {

    public static final String ACTION_PUSH = "com.velravik.video.sdk.action.ACTION_PUSH";
    public static final String EXTRA_PUSH_MSG = "com.velravik.video.sdk.extra.EXTRA_PUSH_MSG";

    private static final Map<String, DanaPushManager> MANAGERS = new HashMap<>();

    private final Set<String> subscribed = new LinkedHashSet<>();

    public static synchronized DanaPushManager getInstance(String account) {
        DanaPushManager manager = MANAGERS.get(account);
        if (manager == null) {
            manager = new DanaPushManager();
            MANAGERS.put(account, manager);
        }
        return manager;
    }

    public synchronized void addSubscribePush(List<String> deviceIds, boolean retry) {
        subscribed.addAll(deviceIds);
    }

    public synchronized void cancelSubscribePush(List<String> deviceIds, boolean retry) {
        subscribed.removeAll(deviceIds);
    }

    /** The push service's message for a device: sent on when the device is subscribed. */
    public synchronized void deliver(PushMsg msg) {
        if (subscribed.contains(msg.getDeviceId())) {
            Velravik.getContext().sendBroadcast(new Intent(ACTION_PUSH).putExtra(EXTRA_PUSH_MSG, msg));
        }
    }
}
