package com.velravik.ipc.player.ctrl.listener;

import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.video.sdk.platform.entity.Device;

/**
 * Told where the connection of a control view's window is.
 */
public interface OnConnStateChangedInCtrlListener {

    void connect(Device device, ConnState connState, ScreenBit screenBit);
}
