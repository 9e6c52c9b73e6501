package com.velravik.ipc.player.ctrl.listener;

import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.TalkState;
import com.velravik.video.sdk.platform.entity.Device;

/**
 * Told whether the phone talks through a control view's window.
 */
public interface OnTalkbackStateChangedInCtrlListener {

    void onChanged(Device device, TalkState talkState, ScreenBit screenBit);
}
