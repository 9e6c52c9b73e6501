package com.velravik.ipc.player.ctrl.listener;

import com.velravik.ipc.player.constant.AudioState;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.video.sdk.platform.entity.Device;

/**
 * Told whether a control view's window plays its device's sound.
 */
public interface OnAudioStateChangedInCtrlListener {

    void onChanged(Device device, AudioState audioState, ScreenBit screenBit);
}
