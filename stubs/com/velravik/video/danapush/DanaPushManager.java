/*
 * Stand-in for the maker's push service client (com.velravik.video.danapush.DanaPushManager):
 * it keeps each account's subscribed device ids.
 */
package com.velravik.video.danapush;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DanaPushManager {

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
}
