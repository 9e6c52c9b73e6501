package com.velravik.ipc.player.listener;

import com.velravik.ipc.player.constant.ConnState;
import com.velravik.video.sdk.platform.entity.Device;

/**
 * Told where a player's connection is.
 */
public interface OnConnStateChangedListener {

    void connect(Device device, ConnState connState);
}
